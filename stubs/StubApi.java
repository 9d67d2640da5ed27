// Stand-in for the app's backend, not the real server (see StubServer). Used by tests and the start command only.
package stubs;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, NOT the real server: the state and the endpoints of
 * StubServer (which adds HTTP). Everything lives in memory as JSONObject rows in the public
 * tables below; reference data comes from stubs/data.json. Each endpoint is routed in
 * {@link #route}; the answer is always a JSON object with "status" (1 ok, -1 error with
 * "message", 401 no or bad token, 205 no data) as ../shared/spec/api.md says.
 *
 * Rows (internal keys besides what is served):
 *   users:  api_token, password, sms_code, code_for_reset, reset_ok, available, available_premium,
 *           count_advertising, count_premium, balance_type ("static" | "normal"), expire_at
 *   ads:    user_id, status ("accepted" is listed), expire_at ("yyyy-MM-dd HH:mm"; set it in the
 *           past to expire an ad), other_image1..10, amenities (comma-separated ids)
 *   likes {advertising_id, device_token}, wishes {user_id, advertising_id}, comments, bookings
 *   (user_id = ad owner, booker_id), notifications {user_id, type, title_*, message_*},
 *   payments {user_id, package_id, type, count, status "unpaid" | "paid"}, visits.
 *
 * Decisions where the spec leaves a choice:
 * - POST /user/advertising/archive adds to the wish list; when the ad is already there and the
 *   request has no "language" key (the Details heart, which uses it as a toggle) it removes it.
 * - Posting an ad spends one credit of its advertising_type (normal: available, premium:
 *   available_premium); repost_ads spends one too. New users have no credit.
 * - buyPackageOrCredit records an unpaid payment and answers paymentDetails with the URL of the
 *   payment page pay/<id>; that page never pays. Only test code may call markPaid(id).
 *
 * The four endpoints that are not in the app's sources (callers: Fragments.Visit_Reservation,
 * Activities.Edit_Profile via ApiFormData, SubClass.languageAPI, Activities.GetVerify):
 *   GET  user/visitReservations?page=&api_token=&language=   bookings made by others on my ads:
 *        the /user/myBooking item plus user_name, user_phone (the booker's account) and name,
 *        mobile, email, message (the booking form)
 *   POST user/updateProfile   multipart: name, email, mobile, profile_photo file (api_token part or
 *        Authorization) -> data = User with image_profile "uploads/users/<id>.jpg"
 *   POST user/changeLanguage  JSON {api_token, language "en" | "ar"} -> {status 1, message}
 *   POST user/uploadLicence   multipart: api_token, file part "licence" -> data = User; its
 *        licence is the stored path and its verification is pending: "verified" (individual) or
 *        "verified_office" (company) becomes "2" ("0" none, "1" verified; "1" only by test code).
 */
public class StubApi {
    static final int PER_PAGE = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String[] SLOTS = {"main_image", "video", "floor_plan", "other_image1", "other_image2",
            "other_image3", "other_image4", "other_image5", "other_image6", "other_image7", "other_image8",
            "other_image9", "other_image10"};
    static final String[] COUNTS = {"number_of_rooms", "number_of_bathrooms", "number_of_master_rooms",
            "number_of_miad_rooms", "number_of_parking", "number_of_balcony"};
    /** Request key -> ad key, for the plain text fields of create and update. */
    static final String[][] FIELDS = {{"title_en", "title_en"}, {"title_ar", "title_ar"}, {"venue_type", "venue_type"},
            {"description", "description"}, {"price", "price"}, {"surface", "surface"}, {"number_of_floors", "number_of_floor"},
            {"user_phone", "phone_number"}, {"latitude", "location_lat"}, {"longitude", "location_long"},
            {"gym", "gym"}, {"furnished", "furnished"}, {"pool", "pool"}};
    static final String[] USER_KEYS = {"id", "name", "email", "mobile", "company_name", "package_id", "verified",
            "verified_office", "image_profile", "licence", "type", "type_usage", "is_enable", "api_token",
            "device_token", "package_expire_at", "country_id", "sms_verified", "lang", "created_at"};

    /** Reference data, as read from stubs/data.json. */
    public final JSONObject data;
    public final List<JSONObject> users = new ArrayList<>(), ads = new ArrayList<>(), likes = new ArrayList<>(),
            wishes = new ArrayList<>(), comments = new ArrayList<>(), bookings = new ArrayList<>(),
            notifications = new ArrayList<>(), payments = new ArrayList<>(), visits = new ArrayList<>();
    /** Uploaded files by the relative path the server returned for them. */
    public final Map<String, byte[]> media = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, JSONObject> cities = new HashMap<>(), areas = new HashMap<>();
    final Map<Object, Integer> ids = new IdentityHashMap<>();
    final SecureRandom rnd = new SecureRandom();
    String base = "http://127.0.0.1/";

    interface Ser {
        JSONObject of(JSONObject row) throws Exception;
    }

    StubApi(JSONObject data) throws JSONException {
        this.data = data;
        for (JSONObject c : each(data.getJSONArray("cities"))) {
            stamp(c);
            cities.put(c.getString("id"), c);
            for (JSONObject a : each(c.getJSONArray("areas"))) {
                a.put("city_id", c.getInt("id"));
                stamp(a);
                areas.put(a.getString("id"), a);
            }
        }
        for (String k : new String[]{"packages", "static_packages"})
            for (JSONObject p : each(data.getJSONArray(k))) {
                p.put("is_enable", p.optInt("is_enable", 1));
                p.put("created_at", p.optString("created_at", "2024-01-01 00:00:00"));
            }
    }

    // ---------------------------------------------------------------- test API

    /** The last SMS code sent to this mobile (registration or reset), or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** The user row with this mobile, or null. */
    public synchronized JSONObject user(String mobile) {
        return find(users, "mobile", mobile);
    }

    /** Id of the latest payment recorded by buyPackageOrCredit, or 0. */
    public synchronized int lastPaymentId() {
        return payments.isEmpty() ? 0 : payments.get(payments.size() - 1).optInt("id");
    }

    /** Test code only: the payment is paid, which credits the buyer as its package says. */
    public synchronized boolean markPaid(int paymentId) {
        try {
            JSONObject pay = find(payments, "id", paymentId);
            if (pay == null || pay.getString("status").equals("paid")) return false;
            JSONObject u = find(users, "id", pay.get("user_id")), pk = pack(pay.getString("type"), pay.getString("package_id"));
            int n = pay.getInt("count");
            pay.put("status", "paid").put("pay_id", "PAY" + paymentId);
            add(u, "available", n * pk.getInt("count_advertising"));
            add(u, "available_premium", n * pk.getInt("count_premium"));
            add(u, "count_advertising", n * pk.getInt("count_advertising"));
            add(u, "count_premium", n * pk.getInt("count_premium"));
            if (pay.getString("type").equals("normal")) {
                String until = LocalDateTime.now().plusDays(pk.getInt("count_day")).format(TIME);
                u.put("balance_type", "normal").put("expire_at", until).put("package_id", pk.getString("id")).put("package_expire_at", until);
            }
            notify(u.getInt("id"), "payment", "Payment received", "تم استلام الدفع",
                    "Your payment for " + pk.getString("title_en") + " was received.", "تم استلام دفعتك لـ " + pk.getString("title_ar"));
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one request in-process, as the HTTP server would, e.g. call("GET", "api/a2/user/getBalance?api_token=..", null). */
    public synchronized JSONObject call(String method, String pathAndQuery, JSONObject body) {
        return answer(new StubRequest(method, pathAndQuery, "application/json", null,
                body == null ? null : body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    JSONObject answer(StubRequest r) {
        try {
            return route(r.path.replaceFirst("^api/a2/", ""), r);
        } catch (Exception e) {
            e.printStackTrace();
            return res(-1, "Server error: " + e);
        }
    }

    // ---------------------------------------------------------------- routing

    JSONObject route(String p, StubRequest r) throws Exception {
        String[] seg = p.split("/");
        switch (p) {
            case "settings": return settings();
            case "get-search-property": return ok(o("type", data.get("property_types"), "amenities", data.get("amenities")));
            case "cities": return ok(new JSONArray(where(each(data.getJSONArray("cities")), c -> r.p("country_id").isEmpty() || c.getString("country_id").equals(r.p("country_id")))));
            case "packages": return ok(o("packages", data.get("packages")));
            case "static-packages": return ok(o("packages", data.get("static_packages")));
            case "register": return register(r);
            case "login": return login(r);
            case "user/sendSmsCode": return sendCode(r, false);
            case "user/sendResetPasswordCode": return sendCode(r, true);
            case "user/verifyUserBySmsCode": return verify(r);
            case "user/resetPassword": return resetPassword(r);
            case "getListAdvertising": case "getListCompanyAdvertising": case "search-advertising": return listAds(r, p.startsWith("search"));
            case "getListCompanies": return companies(r);
            case "likeOrUnLike": return like(r);
            case "user/logVisitAdvertising":
                visits.add(o("advertising_id", r.i("advertising_id", 0), "user_id", r.i("user_id", 0), "device_token", r.p("device_token"), "created_at", now()));
                return res(1, "Visit logged");
        }
        if (seg.length == 2 && seg[0].equals("advertising")) return detail(r, seg[1]);
        if (seg.length == 2 && seg[0].equals("similarAdvertising")) return similar(r, seg[1]);
        if (seg.length == 2 && seg[0].equals("listComments")) {
            return ok(page(where(comments, c -> c.getString("advertising_id").equals(seg[1])), r.i("page", 1), this::commentJson));
        }
        if (!p.startsWith("user/")) return res(404, "No such endpoint: " + p);
        JSONObject u = r.token().isEmpty() ? null : find(users, "api_token", r.token());
        if (u == null) return p.equals("user/notifications") ? res(205, "No notifications") : res(401, "Unauthenticated");
        int uid = u.getInt("id");
        switch (p) {
            case "user/changePassword": return changePassword(r, u);
            case "user/updateDeviceToken":
                u.put("device_token", r.p("device_token"));
                return res(1, "Device token saved");
            case "user/getBalance": case "user/getCountBooking": return ok(balance(u));
            case "user/buyPackageOrCredit": return buy(r, u);
            case "user/payments": {
                List<JSONObject> rows = newest(where(payments, x -> x.getInt("user_id") == uid));
                return rows.isEmpty() ? res(205, "No payments") : ok(page(rows, r.i("page", 1), x -> x));
            }
            case "user/notifications": {
                List<JSONObject> rows = newest(where(notifications, x -> x.getInt("user_id") == uid));
                return rows.isEmpty() ? res(205, "No notifications") : ok(page(rows, r.i("page", 1), x -> x));
            }
            case "user/advertising/archive": case "user/advertising/detachArchive": return wish(r, uid, p.endsWith("/archive"));
            case "user/getSavedAdvertising": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject w : newest(where(wishes, w -> w.getInt("user_id") == uid))) rows.add(find(ads, "id", w.get("advertising_id")));
                return ok(page(rows, r.i("page", 1), a -> adJson(a, r.p("device_token"), uid)));
            }
            case "user/comment": return comment(r, uid);
            case "user/relatedComments":
                return ok(page(newest(where(comments, c -> find(ads, "id", c.get("advertising_id")).getInt("user_id") == uid)), r.i("page", 1), c -> {
                    JSONObject ad = find(ads, "id", c.get("advertising_id"));
                    return commentJson(c).put("advertising", o("id", ad.get("id"), "title_en", ad.get("title_en"), "title_ar", ad.get("title_ar"), "main_image", ad.get("main_image")));
                }));
            case "user/isValidRegisterAdvertising":
                if (u.getInt("available") + u.getInt("available_premium") <= 0)
                    return res(-1, "You have no ad credit left. Buy a package to post ads.");
                return ok(o("count_normal_advertising", u.getInt("available"), "count_premium_advertising", u.getInt("available_premium")));
            case "user/advertising/create": return saveAd(r, u, null);
            case "user/advertising": {
                boolean expired = r.p("expire").equals("1");
                return ok(page(newest(where(ads, a -> a.getInt("user_id") == uid && expired(a) == expired)), r.i("page", 1), a -> adJson(a, r.p("device_token"), uid)));
            }
            case "user/setBooking": return setBooking(r, uid);
            case "user/myBooking": return ok(page(newest(where(bookings, b -> b.getInt("booker_id") == uid)), r.i("page", 1), this::bookingJson));
            case "user/visitReservations": return ok(page(newest(where(bookings, b -> b.getInt("user_id") == uid)), r.i("page", 1), b -> {
                JSONObject booker = find(users, "id", b.get("booker_id"));
                return bookingJson(b).put("user_name", booker.get("name")).put("user_phone", booker.get("mobile"));
            }));
            case "user/updateProfile": return updateProfile(r, u);
            case "user/changeLanguage":
                u.put("lang", r.p("language").equals("ar") ? "ar" : "en");
                return res(1, "Language changed");
            case "user/uploadLicence": {
                String path = save(r, "licence", "licences/" + uid);
                if (path == null) return res(-1, "Attach a photo of the licence");
                u.put("licence", path).put(u.getString("type_usage").equals("company") ? "verified_office" : "verified", "2");
                return ok(userJson(u)).put("message", "Licence received, verification is pending");
            }
        }
        // The rest act on one booking or one of the caller's ads.
        if (p.endsWith("Booking")) {
            JSONObject b = find(bookings, "id", r.p(p.equals("user/deleteBooking") ? "advertising_id" : "id"));
            if (b == null) return res(-1, "Booking not found");
            return booking(p, r, u, b);
        }
        JSONObject ad = find(ads, "id", r.p(r.has("advertising_id") ? "advertising_id" : "id"));
        if (ad == null) return res(-1, "Ad not found");
        if (ad.getInt("user_id") != uid) return res(-1, "This is not your ad");
        switch (p) {
            case "user/advertising/update": return saveAd(r, u, ad);
            case "user/advertising/attachFileToAdvertising":
                for (String slot : SLOTS) {
                    String path = save(r, slot, "ads/" + ad.get("id"));
                    if (path != null) ad.put(slot, path);
                }
                return ok(adJson(ad, "", uid));
            case "user/removeAdvertisementAttachment":
                if (!Arrays.asList(SLOTS).contains(r.p("type"))) return res(-1, "Unknown attachment " + r.p("type"));
                ad.put(r.p("type"), JSONObject.NULL);
                return res(1, "Attachment removed");
            case "user/advertising/change_status":
                ad.put("status", r.p("status"));
                return res(1, "Status changed");
            case "user/advertising/delete":
                int id = ad.getInt("id");
                ads.remove(ad);
                for (List<JSONObject> t : List.of(likes, wishes, comments, bookings)) t.removeIf(x -> x.optInt("advertising_id") == id);
                return res(1, "Ad deleted");
            case "user/rented_status":
                ad.put("is_soldout", ad.getString("is_soldout").equals("1") ? "0" : "1");
                return res(1, ad.getString("is_soldout").equals("1") ? "Marked as rented" : "Marked as available");
            case "user/repost_ads": {
                String credit = ad.getString("advertising_type").equals("premium") ? "available_premium" : "available";
                if (u.getInt(credit) <= 0) return res(-1, "You have no ad credit left. Buy a package to repost.");
                add(u, credit, -1);
                ad.put("expire_at", LocalDateTime.now().plusDays(30).format(TIME));
                return res(1, "Ad posted again for 30 days");
            }
        }
        return res(404, "No such endpoint: " + p);
    }

    // ---------------------------------------------------------------- reference data and accounts

    JSONObject settings() throws Exception {
        JSONArray countries = new JSONArray();
        for (JSONObject c : each(data.getJSONArray("countries"))) {
            JSONObject j = new JSONObject(c.toString());
            j.remove("flag");
            countries.put(j.put("image", base + "flags/" + c.getString("iso") + ".png"));
        }
        return ok(o("venueTypes", data.get("property_types"), "countries", countries, "settings", data.get("settings"),
                "paymentTypes", data.get("paymentTypes"), "aboutus", data.get("aboutus"), "contact", data.get("contact"), "terms", data.get("terms")));
    }

    JSONObject register(StubRequest r) throws Exception {
        String mobile = r.p("mobile").trim();
        if (mobile.isEmpty() || r.p("password").isEmpty() || r.p("name").trim().isEmpty())
            return res(-1, "Name, mobile and password are required");
        if (find(users, "mobile", mobile) != null) return res(-1, "This mobile is already registered");
        String usage = r.p("type_usage").equals("company") ? "company" : "individual";
        JSONObject u = o("id", nextId(users), "name", r.p("name").trim(), "email", r.p("email").trim(), "mobile", mobile,
                "company_name", r.p("company_name").trim(), "package_id", null, "verified", "0", "verified_office", "0",
                "image_profile", null, "licence", null, "type", usage, "type_usage", usage, "is_enable", "1", "api_token", null,
                "device_token", r.p("device_token"), "package_expire_at", null, "country_id", r.p("country_id"), "sms_verified", 0,
                "lang", r.p("language").equals("ar") ? "ar" : "en", "created_at", now(), "password", r.p("password"),
                "available", 0, "available_premium", 0, "count_advertising", 0, "count_premium", 0, "balance_type", "static", "expire_at", "");
        users.add(u);
        return ok(userJson(u)).put("message", "Registered. Enter the code sent to your mobile.");
    }

    JSONObject login(StubRequest r) throws Exception {
        JSONObject u = find(users, "mobile", r.p("mobile").trim());
        if (u == null || !u.getString("password").equals(r.p("password"))) return res(-1, "Wrong mobile or password");
        if (!r.p("device_token").isEmpty()) u.put("device_token", r.p("device_token"));
        if (u.getInt("sms_verified") == 1) token(u);
        return ok(session(u));
    }

    JSONObject sendCode(StubRequest r, boolean reset) throws Exception {
        String mobile = r.p("mobile").trim();
        JSONObject u = find(users, "mobile", mobile);
        if (u == null) return res(-1, "This mobile is not registered");
        String code = String.valueOf(1000 + rnd.nextInt(9000));
        u.put("sms_code", code).put("code_for_reset", reset);
        sms.put(mobile, code);
        // No SMS is sent in this stub: the code is only printed to standard output and kept in sms
        // for lastSms, whereas the real backend sends it to the mobile as a text message.
        System.out.println("SMS to " + mobile + ": " + code);
        return res(1, "A code was sent to " + mobile);
    }

    JSONObject verify(StubRequest r) throws Exception {
        JSONObject u = find(users, "mobile", r.p("mobile").trim());
        if (u == null) return res(-1, "This mobile is not registered");
        if (u.optString("sms_code").isEmpty() || !u.optString("sms_code").equals(r.p("code").trim())) return res(-1, "Wrong code");
        u.remove("sms_code");
        u.put("sms_verified", 1).put("reset_ok", u.optBoolean("code_for_reset"));
        if (!r.p("device_token").isEmpty()) u.put("device_token", r.p("device_token"));
        token(u);
        return ok(session(u));
    }

    JSONObject resetPassword(StubRequest r) throws Exception {
        JSONObject u = find(users, "mobile", r.p("mobile").trim());
        if (u == null || !u.optBoolean("reset_ok")) return res(-1, "Enter the code sent to your mobile first");
        if (r.p("password").isEmpty()) return res(-1, "Enter a new password");
        u.put("password", r.p("password")).put("reset_ok", false);
        return res(1, "Password changed");
    }

    JSONObject changePassword(StubRequest r, JSONObject u) throws Exception {
        if (!u.getString("password").equals(r.p("old_password"))) return res(-1, "The old password is wrong");
        if (r.p("password").isEmpty()) return res(-1, "Enter a new password");
        if (r.has("password_confirmation") && !r.p("password_confirmation").equals(r.p("password"))) return res(-1, "The passwords do not match");
        u.put("password", r.p("password"));
        return res(1, "Password changed");
    }

    JSONObject updateProfile(StubRequest r, JSONObject u) throws Exception {
        String mobile = r.p("mobile").trim();
        JSONObject other = mobile.isEmpty() ? null : find(users, "mobile", mobile);
        if (other != null && other != u) return res(-1, "This mobile is already registered");
        for (String k : new String[]{"name", "email", "mobile"}) if (!r.p(k).trim().isEmpty()) u.put(k, r.p(k).trim());
        byte[] photo = r.files.get("profile_photo");
        if (photo != null && photo.length > 0) {
            String path = "uploads/users/" + u.get("id") + ".jpg";
            media.put(path, photo);
            u.put("image_profile", path);
        }
        return ok(userJson(u)).put("message", "Profile updated");
    }

    JSONObject session(JSONObject u) throws Exception {
        JSONObject c = find(each(data.getJSONArray("countries")), "id", u.get("country_id"));
        return o("user", userJson(u), "country_name_en", c == null ? "" : c.get("name_en"), "country_name_ar", c == null ? "" : c.get("name_ar"),
                "country_currency_en", c == null ? "" : c.get("currency_en"), "country_currency_ar", c == null ? "" : c.get("currency"));
    }

    void token(JSONObject u) throws JSONException {
        if (!u.optString("api_token").isEmpty() && !u.isNull("api_token")) return;
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder t = new StringBuilder();
        for (int k = 0; k < 40; k++) t.append(abc.charAt(rnd.nextInt(abc.length())));
        u.put("api_token", t.toString());
    }

    JSONObject balance(JSONObject u) throws Exception {
        int uid = u.getInt("id");
        JSONObject j = o("bookerCount", where(bookings, b -> b.getInt("booker_id") == uid).size(),
                "bookingCount", where(bookings, b -> b.getInt("user_id") == uid).size(), "user", userJson(u));
        for (String k : new String[]{"available", "available_premium", "count_advertising", "count_premium", "expire_at"}) j.put(k, u.get(k));
        return j.put("type", u.get("balance_type"));
    }

    JSONObject buy(StubRequest r, JSONObject u) throws Exception {
        String type = r.p("type").equals("normal") ? "normal" : "static";
        JSONObject pk = pack(type, r.p("package_id"));
        if (pk == null) return res(-1, "Choose a package");
        int count = type.equals("normal") ? 1 : Math.max(1, r.i("count", 1));
        String pt = r.p("payment_type").isEmpty() ? "Knet" : r.p("payment_type");
        int id = nextId(payments);
        payments.add(o("id", id, "user_id", u.get("id"), "package_id", pk.get("id"), "type", type, "count", count, "payment_type", pt,
                "price", new BigDecimal(pk.getString("price")).multiply(BigDecimal.valueOf(count)).toPlainString(), "status", "unpaid",
                "ref_id", "REF" + id, "pay_id", null, "description", pk.getString("title_en") + " x " + count, "created_at", now()));
        String url = base + "pay/" + id;
        return ok(o("payment_type", pt, "payment_id", id, "message", "Pay on the payment page",
                "paymentDetails", o("status", 200, "payUrl", url, "payurl", url, "invoice_id", id).toString()));
    }

    JSONObject pack(String type, String id) throws JSONException {
        return find(each(data.getJSONArray(type.equals("normal") ? "packages" : "static_packages")), "id", id);
    }

    // ---------------------------------------------------------------- ads

    JSONObject saveAd(StubRequest r, JSONObject u, JSONObject ad) throws Exception {
        boolean create = ad == null;
        String kind = r.has("advertising_type") ? (r.p("advertising_type").equalsIgnoreCase("premium") ? "premium" : "normal")
                : ad.getString("advertising_type");
        String credit = kind.equals("premium") ? "available_premium" : "available";
        boolean spend = create || !kind.equals(ad.getString("advertising_type"));
        if (spend && u.getInt(credit) <= 0)
            return res(-1, kind.equals("premium") ? "You have no premium ad credit left" : "You have no ad credit left");
        JSONObject area = areas.get(r.has("area_id") || create ? r.p("area_id") : ad.getString("area_id"));
        if (area == null) return res(-1, "Choose the area of the property");
        if (create) {
            ad = o("id", nextId(ads), "user_id", u.get("id"), "status", "accepted", "is_soldout", "0", "count_view", 0, "created_at", now(),
                    "expire_at", LocalDateTime.now().plusDays(30).format(TIME), "amenities", "");
            for (String[] f : FIELDS) ad.put(f[1], "");
            for (String k : COUNTS) ad.put(k, "");
            for (String k : SLOTS) ad.put(k, JSONObject.NULL);
            ad.put("furnished", "0").put("gym", "0").put("pool", "0");
        }
        for (String[] f : FIELDS) if (r.has(f[0])) ad.put(f[1], r.p(f[0]).trim());
        for (String k : COUNTS) if (r.has(k)) ad.put(k, r.p(k).trim().matches("\\d*") ? r.p(k).trim() : "no select");
        if (r.has("amenities")) ad.put("amenities", r.p("amenities").replaceAll("[\\[\\]\"\\s]", ""));
        if (r.has("type")) ad.put("type", r.p("type").trim().toLowerCase());
        if (r.has("ad_type")) ad.put("ad_type", r.p("ad_type").trim().equalsIgnoreCase("required") ? "required" : "rent");
        if (!r.p("country_id").isEmpty() || create) ad.put("country_id", r.p("country_id").isEmpty() ? u.getString("country_id") : r.p("country_id"));
        ad.put("area_id", area.getInt("id")).put("city_id", area.getInt("city_id")).put("advertising_type", kind);
        for (String slot : SLOTS) {
            String path = save(r, slot, "ads/" + ad.get("id"));
            if (path != null) ad.put(slot, path);
        }
        if (spend) add(u, credit, -1);
        if (create) ads.add(ad);
        return ok(o("advertising", adJson(ad, "", u.getInt("id")))).put("message", create ? "Ad posted" : "Ad updated");
    }

    JSONObject listAds(StubRequest r, boolean search) throws Exception {
        String venue = r.p("venue_type").trim();
        if (venue.isEmpty() && !r.p("venue_id").isEmpty()) {
            JSONObject t = find(each(data.getJSONArray("property_types")), "id", r.p("venue_id"));
            if (t != null) venue = t.getString("title_en");
        }
        String vt = venue, kw = r.p("keyword").trim().toLowerCase();
        List<String> wanted = new ArrayList<>();
        for (String s : r.p("property").replaceAll("[\\[\\]\"]", "").split(",")) if (!s.trim().isEmpty()) wanted.add(s.trim().toLowerCase());
        double min = dec(r.p("min_price"), -1), max = dec(r.p("max_price"), -1);
        List<JSONObject> rows = where(ads, a -> !expired(a) && a.getString("status").equals("accepted")
                && same(r.p("type"), a.getString("type")) && same(r.p("country_id"), a.getString("country_id"))
                && id(r.p("city_id"), a.getInt("city_id")) && id(r.p("area_id"), a.getInt("area_id"))
                && (r.p("company_id").isEmpty() || r.p("company_id").equals(a.getString("user_id")))
                && same(r.p("ad_type"), a.getString("ad_type")) && same(r.p("advertising_type"), a.getString("advertising_type"))
                && same(vt, a.getString("venue_type")) && rooms(r.p("number_of_rooms"), a.getString("number_of_rooms"))
                && rooms(r.p("number_of_bathrooms"), a.getString("number_of_bathrooms"))
                && (min < 0 || dec(a.getString("price"), 0) >= min) && (max <= 0 || dec(a.getString("price"), 0) <= max)
                && (kw.isEmpty() || (a.getString("title_en") + " " + a.getString("title_ar") + " " + a.getString("description")).toLowerCase().contains(kw))
                && amenityNames(a).containsAll(wanted));
        rows.sort((a, b) -> a.optString("advertising_type").equals(b.optString("advertising_type"))
                ? b.optInt("id") - a.optInt("id") : a.optString("advertising_type").equals("premium") ? -1 : 1);
        return ok(page(rows, r.i("page", 1), a -> adJson(a, r.p("device_token"), 0)));
    }

    JSONObject detail(StubRequest r, String id) throws Exception {
        JSONObject ad = find(ads, "id", id);
        if (ad == null) return res(-1, "This ad is no longer available");
        add(ad, "count_view", 1);
        JSONObject caller = r.token().isEmpty() ? null : find(users, "api_token", r.token());
        return ok(adJson(ad, r.p("device_token"), caller != null ? caller.getInt("id") : r.i("user_id", 0)));
    }

    JSONObject similar(StubRequest r, String id) throws Exception {
        JSONObject ad = find(ads, "id", id);
        if (ad == null) return res(-1, "This ad is no longer available");
        return ok(page(newest(where(ads, a -> a != ad && !expired(a) && a.getString("status").equals("accepted")
                && a.getString("type").equals(ad.getString("type")) && a.getInt("city_id") == ad.getInt("city_id"))),
                r.i("page", 1), a -> adJson(a, r.p("device_token"), 0)));
    }

    JSONObject like(StubRequest r) throws Exception {
        JSONObject ad = find(ads, "id", r.p("id"));
        if (ad == null) return res(-1, "This ad is no longer available");
        String device = r.p("device_token");
        likes.removeIf(l -> l.optInt("advertising_id") == ad.optInt("id") && l.optString("device_token").equals(device));
        if (r.i("like", 1) == 1) likes.add(o("advertising_id", ad.get("id"), "device_token", device, "created_at", now()));
        return ok(o("count_like", where(likes, l -> l.getInt("advertising_id") == ad.getInt("id")).size()));
    }

    JSONObject wish(StubRequest r, int uid, boolean add) throws Exception {
        JSONObject ad = find(ads, "id", r.p("advertising_id"));
        if (ad == null) return res(-1, "This ad is no longer available");
        boolean had = wishes.removeIf(w -> w.optInt("user_id") == uid && w.optInt("advertising_id") == ad.optInt("id"));
        if (add && !(had && !r.has("language"))) {
            wishes.add(o("user_id", uid, "advertising_id", ad.get("id"), "created_at", now()));
            return res(1, "Added to the wish list");
        }
        return res(1, "Removed from the wish list");
    }

    JSONObject comment(StubRequest r, int uid) throws Exception {
        JSONObject ad = find(ads, "id", r.p("id"));
        if (ad == null) return res(-1, "This ad is no longer available");
        if (r.p("comment").trim().isEmpty()) return res(-1, "Write a comment first");
        comments.add(o("id", nextId(comments), "advertising_id", ad.get("id"), "user_id", uid, "comment", r.p("comment").trim(),
                "comment_id", r.i("comment_id", 0), "created_at", now()));
        JSONObject owner = find(users, "id", ad.get("user_id"));
        if (owner.getInt("id") != uid)
            notify(owner.getInt("id"), "comment", "New comment", "تعليق جديد", "New comment on " + ad.getString("title_en"), "تعليق جديد على " + ad.getString("title_ar"));
        return ok(page(newest(where(comments, c -> c.getInt("advertising_id") == ad.getInt("id"))), 1, this::commentJson));
    }

    // ---------------------------------------------------------------- bookings

    JSONObject setBooking(StubRequest r, int uid) throws Exception {
        JSONObject ad = find(ads, "id", r.p("advertising_id"));
        if (ad == null) return res(-1, "This ad is no longer available");
        JSONObject b = o("id", nextId(bookings), "user_id", ad.get("user_id"), "booker_id", uid, "advertising_id", ad.get("id"),
                "status", "pending", "created_at", now());
        for (String k : new String[]{"name", "mobile", "email", "message", "date", "time"}) b.put(k, r.p(k));
        bookings.add(b);
        notify(ad.getInt("user_id"), "new_booking", "New Booking Request", "طلب حجز جديد",
                b.getString("name") + " asks to visit " + ad.getString("title_en") + " on " + b.getString("date") + " " + b.getString("time"),
                b.getString("name") + " يطلب زيارة " + ad.getString("title_ar") + " في " + b.getString("date") + " " + b.getString("time"));
        return ok(bookingJson(b)).put("message", "Booking sent");
    }

    JSONObject booking(String p, StubRequest r, JSONObject u, JSONObject b) throws Exception {
        int uid = u.getInt("id");
        JSONObject ad = find(ads, "id", b.get("advertising_id"));
        if (p.equals("user/acceptOrRejectBooking")) {
            if (b.getInt("user_id") != uid) return res(-1, "This booking is not on your ad");
            if (!r.p("status").matches("accept|reject")) return res(-1, "Unknown booking status");
            b.put("status", r.p("status"));
            boolean yes = r.p("status").equals("accept");
            notify(b.getInt("booker_id"), "booking_response", yes ? "Booking accepted" : "Booking rejected", yes ? "تم قبول الحجز" : "تم رفض الحجز",
                    "Your visit to " + ad.getString("title_en") + (yes ? " was accepted" : " was rejected"),
                    "زيارتك لـ " + ad.getString("title_ar") + (yes ? " قبلت" : " رفضت"));
            return res(1, yes ? "Booking accepted" : "Booking rejected");
        }
        if (b.getInt("booker_id") != uid) return res(-1, "This is not your booking");
        if (p.equals("user/deleteBooking")) {
            bookings.remove(b);
            return res(1, "Booking deleted");
        }
        if (!p.equals("user/updateBooking")) return res(404, "No such endpoint: " + p);
        if (!b.getString("status").equals("pending")) return res(-1, "Only a pending booking can be changed");
        for (String k : new String[]{"name", "mobile", "email", "message", "date", "time"}) if (r.has(k)) b.put(k, r.p(k));
        notify(b.getInt("user_id"), "new_booking", "Booking changed", "تم تعديل الحجز",
                b.getString("name") + " now asks to visit " + ad.getString("title_en") + " on " + b.getString("date") + " " + b.getString("time"),
                b.getString("name") + " يطلب الآن زيارة " + ad.getString("title_ar") + " في " + b.getString("date") + " " + b.getString("time"));
        return ok(bookingJson(b)).put("message", "Booking changed");
    }

    // ---------------------------------------------------------------- serializers

    JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject j = new JSONObject();
        for (String k : USER_KEYS) j.put(k, u.has(k) ? u.get(k) : JSONObject.NULL);
        return j;
    }

    /** Every ad shape of the spec (list item, my-ad item, detail) in one. */
    JSONObject adJson(JSONObject ad, String device, int uid) throws Exception {
        JSONObject j = new JSONObject(ad.toString()), other = new JSONObject();
        for (int k = 1; k <= 10; k++) other.put("other_image" + k, j.remove("other_image" + k));
        int id = ad.getInt("id");
        JSONObject area = areas.get(ad.getString("area_id")), city = cities.get(ad.getString("city_id")), u = find(users, "id", ad.get("user_id"));
        JSONArray am = new JSONArray();
        for (String a : ad.getString("amenities").split(",")) {
            JSONObject t = find(each(data.getJSONArray("amenities")), "id", a);
            if (t != null) am.put(o("id", t.getString("id"), "title_en", t.get("title_en"), "title_ar", t.get("title_ar")));
        }
        return j.put("other_image", other).put("amenities", am)
                .put("area", o("id", area.get("id"), "city_id", area.get("city_id"), "name_en", area.get("name_en"), "name_ar", area.get("name_ar"),
                        "latitude", area.get("latitude"), "longitude", area.get("longitude")))
                .put("city", o("id", city.get("id"), "name_en", city.get("name_en"), "name_ar", city.get("name_ar")))
                .put("user", o("id", u.get("id"), "name", u.get("name"), "mobile", u.get("mobile"), "email", u.get("email"),
                        "image_profile", u.get("image_profile"), "company_name", u.get("company_name"), "type_usage", u.get("type_usage")))
                .put("count_like", where(likes, l -> l.getInt("advertising_id") == id).size())
                .put("has_like", where(likes, l -> l.getInt("advertising_id") == id && l.getString("device_token").equals(device)).isEmpty() ? 0 : 1)
                .put("has_archive", where(wishes, w -> w.getInt("advertising_id") == id && w.getInt("user_id") == uid).isEmpty() ? 0 : 1);
    }

    JSONObject commentJson(JSONObject c) throws Exception {
        JSONObject u = find(users, "id", c.get("user_id"));
        return new JSONObject(c.toString()).put("user", o("id", u.get("id"), "name", u.get("name"), "image_profile", u.get("image_profile")));
    }

    JSONObject bookingJson(JSONObject b) throws Exception {
        JSONObject ad = find(ads, "id", b.get("advertising_id")), owner = find(users, "id", ad.get("user_id"));
        return new JSONObject(b.toString()).put("advertising", o("id", ad.get("id"), "user", o("id", owner.get("id"), "name", owner.get("name")),
                "title_en", ad.get("title_en"), "title_ar", ad.get("title_ar"), "description", ad.get("description"),
                "price", ad.get("price"), "created_at", ad.get("created_at"), "main_image", ad.get("main_image")));
    }

    JSONObject companies(StubRequest r) throws Exception {
        List<JSONObject> rows = where(users, u -> u.getString("type_usage").equals("company") && u.getInt("sms_verified") == 1
                && (r.p("country_id").isEmpty() || r.p("country_id").equals(u.getString("country_id"))));
        return ok(page(rows, r.i("page", 1), u -> {
            JSONObject j = userJson(u).put("api_token", "").put("device_token", "");
            return j.put("email_verified_at", JSONObject.NULL).put("is_accountant", "0").put("sms_code", "").put("updated_at", u.get("created_at"))
                    .put("last_activity", u.get("created_at")).put("password_token", "").put("deleted_at", JSONObject.NULL)
                    .put("user_id", u.get("id")).put("status", "1").put("expire_at", u.get("expire_at"));
        }));
    }

    // ---------------------------------------------------------------- helpers

    JSONObject page(List<JSONObject> rows, int page, Ser ser) throws Exception {
        int total = rows.size(), pg = Math.max(1, page);
        JSONArray a = new JSONArray();
        for (int k = (pg - 1) * PER_PAGE; k < Math.min(total, pg * PER_PAGE); k++) a.put(ser.of(rows.get(k)));
        return o("data", a, "current_page", pg, "last_page", Math.max(1, (total + PER_PAGE - 1) / PER_PAGE), "per_page", PER_PAGE, "total", total);
    }

    /** Stores the file part under uploads/<dir>/..., returning its relative path (null when absent or empty). */
    String save(StubRequest r, String part, String dir) {
        byte[] bytes = r.files.get(part);
        if (bytes == null || bytes.length == 0) return null;
        String name = r.fileNames.getOrDefault(part, ""), ext = name.replaceAll("^.*\\.", "").toLowerCase();
        if (!ext.matches("[a-z0-9]{2,4}") || ext.equals(name.toLowerCase())) ext = part.equals("video") ? "mp4" : "jpg";
        String path = "uploads/" + dir + "/" + part + "_" + nextId(media) + "." + ext;
        media.put(path, bytes);
        return path;
    }

    void notify(int userId, String type, String titleEn, String titleAr, String msgEn, String msgAr) {
        notifications.add(o("id", nextId(notifications), "user_id", userId, "type", type, "title_en", titleEn, "title_ar", titleAr,
                "message_en", msgEn, "message_ar", msgAr, "created_at", now()));
        // No push message is sent in this stub: the notification row is stored and the push is
        // only printed to standard output, so no device receives it, unlike the real backend.
        System.out.println("PUSH to user " + userId + " (" + type + "): " + titleEn + " - " + msgEn);
    }

    List<String> amenityNames(JSONObject ad) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String a : ad.getString("amenities").split(",")) {
            JSONObject t = find(each(data.getJSONArray("amenities")), "id", a);
            if (t != null) {
                names.add(t.getString("title_en").toLowerCase());
                names.add(t.getString("title_ar").toLowerCase());
            }
        }
        return names;
    }

    static boolean expired(JSONObject ad) {
        return ad.optString("expire_at").compareTo(now()) < 0;
    }

    static boolean same(String filter, String value) {
        return filter.trim().isEmpty() || filter.trim().equalsIgnoreCase(value);
    }

    static boolean id(String filter, int value) {
        int f = num(filter, -1);
        return f < 0 || f == value;
    }

    static boolean rooms(String filter, String value) {
        int f = num(filter, -1), v = num(value, -1);
        return f < 0 || (f >= 10 ? v >= 10 : v == f);
    }

    static int num(String s, int def) {
        String m = s == null ? "" : s.trim().replaceAll("^(-?\\d+).*", "$1");
        return m.matches("-?\\d+") ? Integer.parseInt(m) : def;
    }

    static double dec(String s, double def) {
        String m = s == null ? "" : s.trim().replaceAll("^(-?\\d+(\\.\\d+)?).*", "$1");
        return m.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(m) : def;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static void stamp(JSONObject o) throws JSONException {
        o.put("is_active", 1).put("created_at", "2024-01-01 00:00:00").put("updated_at", "2024-01-01 00:00:00");
    }

    static void add(JSONObject row, String key, int n) throws JSONException {
        row.put(key, row.getInt(key) + n);
    }

    int nextId(Object table) {
        int n = ids.getOrDefault(table, 0) + 1;
        ids.put(table, n);
        return n;
    }

    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) l.add(a.getJSONObject(k));
        return l;
    }

    interface Test {
        boolean test(JSONObject row) throws Exception;
    }

    static List<JSONObject> where(List<JSONObject> rows, Test t) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject row : rows) if (t.test(row)) l.add(row);
        return l;
    }

    static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        return rows;
    }

    static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) if (row.has(key) && row.optString(key).equals(String.valueOf(value).trim())) return row;
        return null;
    }

    static JSONObject o(Object... kv) {
        try {
            JSONObject j = new JSONObject();
            for (int k = 0; k < kv.length; k += 2) j.put((String) kv[k], kv[k + 1] == null ? JSONObject.NULL : kv[k + 1]);
            return j;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok(Object data) {
        return o("status", 1, "message", "Success", "data", data);
    }

    static JSONObject res(int status, String message) {
        return o("status", status, "message", message);
    }
}
