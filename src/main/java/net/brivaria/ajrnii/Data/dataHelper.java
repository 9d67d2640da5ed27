/*
 * Holds the app's shared state as public static fields on one class, so any code in the process
 * reads and writes the same values without passing them around. The fields cover the signed-in
 * user's profile and session, current search choices, draft fields for a new advertisement,
 * booking edits, contact and settings text, and the lists that back the screens. The nested static
 * classes are plain records for list entries, and only area_model and city_model convert to and
 * from JSON. getdata overwrites the user fields, the city and area lists and the payment lists
 * from SharedPreferences, so those values only hold stored data after it has run.
 */
package net.brivaria.ajrnii.Data;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no synchronization and no reset method, so a value stays until some code assigns it or
 * the process ends, and the initializers below are only starting defaults.
 */
public class dataHelper {

    public static String is_Select_Area = "is_Select_Area";
    public static String base_url = "https://ajrnii.com/";
    public static String language = "en";
    /**
     * These three start null, unlike most String fields here which start empty, so string calls on
     * them need a null check until they are assigned.
     */
    public static String base_image_url;
    public static String version;
    public static String new_version ;
    /**
     * Both stay 0 until assigned, so any division or scaling by them needs a guard before then.
     */
    public static int height = 0;
    public static int width = 0;
    /**
     * getdata loads this from the int key user_id and falls back to 0 when nothing is stored.
     */
    public static int user_id;
    /**
     * base_url ends with a slash and this value has none at its start, so plain concatenation
     * gives the root followed by api/a2 with a single separator.
     */
    public static String api_version = "api/a2";
    /**
     * The TEST default only lasts until getdata runs, which replaces it with the stored name or an
     * empty string.
     */
    public static String user_name = "TEST";
    public static String user_phone = "";
    public static String user_mail = "";
    /**
     * Credit is kept as text here; getdata's fallback is an empty string rather than 0, so parsing
     * it as a number needs to handle that case.
     */
    public static String user_credit = "0";
    public static String user_company_name = "";
    public static String user_package_id = "";
    public static String user_package_expire_at = "";
    public static String user_verified = "";
    public static String user_verified_office = "";
    public static String user_profile_photo = "";
    public static String user_license_photo = "";
    /**
     * Base64 text for the license and user photos, kept separate from the photo path fields above.
     */
    public static String user_license_photo_base64 = "";
    public static String user_user_photo_base64 = "";
    public static String user_is_enable = "";
    /**
     * getdata fills this from the key user_api_token, not from a key named user_token.
     */
    public static String user_token = "";
    public static String user_device_token = "";
    /**
     * The individual default is replaced by getdata with the stored value, or an empty string when
     * none is stored.
     */
    public static String user_type = "individual";
    public static String user_type_usage = "";
    /**
     * Static references keep these bitmaps and the intent reachable for the life of the process
     * until they are set to null.
     */
    public static Bitmap license_photo;
    public static Bitmap profile_photo;
    public static Intent intent;
    /**
     * One shared list instance, so clearing or adding here is seen by every holder of the
     * reference.
     */
    public static ArrayList<String> selected_amenities = new ArrayList<>();
    public static String unit = "KD";
    /**
     * These selection fields start at -1, which is not a valid list index, while
     * selected_paygo_amount starts at 0.
     */
    public static int selected_premium = -1;
    public static int selected_regular = -1;
    public static int selected_long = -1;
    public static int selected_long_id = -1;
    public static int selected_company_paygo = -1;
    public static int selected_paygo = -1;
    public static int selected_paygo_amount = 0;
    public static int register_type = 1;
    /**
     * getdata loads this from the boolean key islogin with false as the fallback.
     */
    public static boolean islogin = false;
    public static String floorPlan;
    public static String InvoiceURL;
    public static String video;
    public static String main_photo;
    public static String notif_type = "home";
    public static String selected_city_name = "";
    //Search Screen
    public static String selected_ad_id = "0";
    /**
     * Search defaults to residential for both the ad type and the search type, and to rent for the
     * purpose.
     */
    public static String selected_ad_type = "residential";
    public static String search_type = "residential";
    public static String selected_ad_type_for = "rent";
    public static String selected_number_room = "";
    public static String selected_number_bathroom = "";
    public static String selected_min_price = "";
    public static String selected_max_price = "";
    public static String selected_keyword = "";
    public static String selected_venue_type = "";
    public static String selected_venue_id = "";
    public static String selected_company_id = "";
    public static String selected_area_name = "";
    public static String selected_area_longitude = "";
    public static String selected_area_latitude = "";
    /**
     * The -1 default matches the id -1 that getdata gives the All entry and each city header in
     * area_Array.
     */
    public static int selected_area_id = -1;
    /**
     * The -1 default matches the city_id -1 of the All entry that getdata puts at index 0 of
     * area_Array.
     */
    public static int selected_city_id = -1;
    public static boolean from_details = false;
    public static String payment_type = "";

    //Add New Advertise
    public static boolean area_for_ad = false;
    public static int image_size = 0;
    public static String amenities = "";
    /**
     * Shared list of extra image values for the draft ad; image_size starts at 0 beside it.
     */
    public static ArrayList<String> other_image = new ArrayList<>();
    public static String newAd_advertise_id = "";

    public static String newAd_area_name = "";
    /**
     * The draft ad's city and area ids start at 0, unlike the search selection ids, which start at
     * -1.
     */
    public static int newAd_city_id = 0;
    public static int newAd_area_id = 0;
    public static String newAd_advertise_type = "";
    public static String newAd_category = "";
    public static String newAd_property_type = "";
    public static String newAd_type = "";
    public static String newAd_venue_type = "";
    public static String newAd_bathrooms = "";
    public static String newAd_rooms = "";
    public static String newAd_price = "";
    public static String newAd_longitude = "";
    public static String newAd_latitude = "";
    public static String newAd_ad_type = "";
    public static String newAd_title_en = "";
    public static String newAd_title_ar = "";
    public static String newAd_description = "";
    public static String newAd_city_name = "";
    public static String newAd_username = "";
    public static String newAd_phone = "";
    public static String newAd_mail = "";
    public static String newAd_ = "";
    /**
     * These draft fields have no initializer, so they are null rather than empty until assigned.
     */
    public static String newAd_masterroom;
    public static String newAd_balcony;
    public static String newAd_parking;
    public static String newAd_miadroom;
    public static String newAd_floors;
    public static String newAd_aream2;
    /**
     * Draft mode starts at 1.
     */
    public static int newAd_mode = 1;


    //EditBook
    public static int edit_book_id= 0;
    public static int edit_book_position= 0;
    public static String edit_book_date= "";
    public static String edit_book_time= "";
    public static String edit_book_message= "";
    /**
     * This flag starts true, unlike the other from_ flags in this class, which start false.
     */
    public static boolean from_edit_book= true;


    //Update
    public static boolean from_edit = false;
    public static boolean update_advertise_listing = false;
    public static boolean update_my_advertise_listing = false;
    public static int edit_position = 0;
    public static boolean from_login = false;
    public static boolean from_search = false;
    public static boolean from_companies_listing = false;
    /**
     * getdata loads both counters from int keys of the same names, with 0 as the fallback.
     */
    public static int booking_count= 0;
    public static int booker_count= 0;


    //New Ajrnii setting
    public static String ajernii_whatsapp = "";
    public static String ajernii_instagram = "";
    public static String ajernii_website = "";
    public static String ajernii_email = "";
    public static String ajernii_phone = "";
    public static String ajernii_address = "";
    public static String ajernii_address_ar = "";
    public static String aboutus_en = "";
    public static String aboutus_ar = "";

    public static String ajernii_condition_en = "";
    public static String ajernii_condition_ar = "";
    public static String ajernii_youtube = "";
    public static String ajernii_twitter = "";
    public static String ajernii_snapchat = "";
    public static String ajernii_facebook = "";
    public static String ajernii_administration_phone;
    public static boolean terms_status = false;
    //New Ajrnii Arrays

    public static ArrayList<country_model>country_Array = new ArrayList<>();
    public static ArrayList<city_model> city_Array = new ArrayList<>();
    /**
     * getdata fills this as one flat list: an All entry first, then each city as a type 0 header
     * followed by that city's areas as type 1 entries.
     */
    public static ArrayList<area_model> area_Array = new ArrayList<>();
    public static ArrayList<venue_model> venue_Array = new ArrayList<>();
    /**
     * Area entries of the show_area_model shape, held in two lists, one for search and one for
     * display.
     */
    public static ArrayList<show_area_model> searcharea_Array = new ArrayList<>();
    public static ArrayList<show_area_model> showarea_Array = new ArrayList<>();
    /**
     * Separate Arabic and English area lists beside the mixed area_Array.
     */
    public static ArrayList<area_model> area_Array_ar = new ArrayList<>();
    public static ArrayList<area_model> area_Array_en = new ArrayList<>();
    public static ArrayList<String> advertise_category_array = new ArrayList<>();
    public static ArrayList<advertise_model> advertise_array = new ArrayList<>();
    public static ArrayList<advertise_model> wish_array = new ArrayList<>();
    public static ArrayList<advertise_model> my_ads_array = new ArrayList<>();
    public static ArrayList<advertise_model> my_expired_ads_array = new ArrayList<>();
    public static ArrayList<mybooking_model> mybooking_array = new ArrayList<>();
    public static ArrayList<mybooking_model> visit_reservation_array = new ArrayList<>();
    public static ArrayList<amenities_model> amenities_array = new ArrayList<>();
    public static ArrayList<amenities_model> edit_amenities_array = new ArrayList<>();

    public static ArrayList<advertise_model> similar_array = new ArrayList<>();

    /**
     * A general property type list plus one list for each of the investment, industrial,
     * commercial and residential categories.
     */
    public static ArrayList<type_model> property_type_array = new ArrayList<>();
    public static ArrayList<type_model> investment_property_type_array = new ArrayList<>();
    public static ArrayList<type_model> industrial_property_type_array = new ArrayList<>();
    public static ArrayList<type_model> commercial_property_type_array = new ArrayList<>();
    public static ArrayList<type_model> residential_property_type_array = new ArrayList<>();
    /**
     * Room counts and price bounds held as strings.
     */
    public static ArrayList<String> number_room_array = new ArrayList<>();
    public static ArrayList<String> price_from_array = new ArrayList<>();
    public static ArrayList<String> price_to_array = new ArrayList<>();
    /**
     * Package lists split by individual or company and by long, static, regular or premium kind.
     */
    public static ArrayList<package_model> individual_long_Package_array = new ArrayList<>();
    public static ArrayList<package_model> company_long_Package_array = new ArrayList<>();
    public static ArrayList<package_model> individual_static_package_array = new ArrayList<>();
    public static ArrayList<package_model> regular_static_package_array = new ArrayList<>();
    public static ArrayList<package_model> premium_static_package_array = new ArrayList<>();
    /**
     * getdata fills payment_Array_KNET with every stored payment type and payment_Array_TAP with
     * one locally built entry, then leaves payment_Array holding one of the two choices based on
     * selected_country_iso.
     */
    public static ArrayList<payment_model> payment_Array = new ArrayList<>();
    public static ArrayList<payment_model> payment_Array_KNET = new ArrayList<>();
    public static ArrayList<payment_model> payment_Array_TAP = new ArrayList<>();
    public static ArrayList<payment_history_model> payment_history_Array = new ArrayList<>();
    public static ArrayList<package_model> long_sub_array = new ArrayList<>();
    /**
     * Both image lists hold images_model entries.
     */
    public static ArrayList<images_model> file_array = new ArrayList<images_model>();
    public static ArrayList<images_model> file_array_dummy = new ArrayList<images_model>();
    /**
     * Notification entries; comments and reviews below both use comment_model.
     */
    public static ArrayList<notif_model> notif_Array = new ArrayList<notif_model>();
    public static ArrayList<comment_model> comment_Array = new ArrayList<>();
    public static ArrayList<comment_model> review_Array = new ArrayList<>();
    //New counteries array
    public static String selected_country_id = "";
    public static String selected_country_name_en= "";
    public static String selected_country_name_ar= "";
    public static String selected_country_currency_en= "";
    public static String selected_country_currency_ar= "";
    public static String selected_country_iso= "";
    public static String selected_country_phonecode= "";
    /**
     * Both stay null until getdata's payment stage finishes; payment_knet then holds the last
     * stored payment type, or null if that list was empty.
     */
    public static payment_model payment_knet= null;
    public static payment_model payment_tap= null;

    /**
     * English and Arabic country name lists kept in parallel.
     */
    public static ArrayList<String> arr_countriesList_en = new ArrayList<>();
    public static ArrayList<String> arr_countriesList_ar = new ArrayList<>();

    // new account models for city and area selected country iso
    public static String account_selected_country_id = "";
    public static String account_selected_country_name_en= "";
    public static String account_selected_country_name_ar= "";
    public static String account_selected_country_currency_en= "";
    public static String account_selected_country_currency_ar= "";
    public static String account_selected_country_iso="";

    public static ArrayList<city_model> account_city_Array = new ArrayList<>();
    public static ArrayList<area_model> account_area_Array = new ArrayList<>();


    /**
     * An image file entry with uploaded and remove flags that both start false and a type that
     * defaults to floor_image.
     */
    public static class images_model{
        public String name = "";
        public File file;
        public boolean uploaded = false;
        public boolean remove = false;
        public String type = "floor_image";
    }

    /**
     * Used for both the comment and review lists; the ad title comes in English and Arabic with an
     * image path.
     */
    public static class comment_model{

        public int id = 0;
        public String comment = "";
        public String name = "";
        public String created_at = "";
        public String title = "";
        public String ad_image = "";
        public String title_ar = "";
    }

    /**
     * Advertisement record in which counts, price and coordinates are all strings, so numeric use
     * needs parsing. user stays null until assigned, and other_photo is a new list for each
     * instance.
     */
    public static class advertise_model{
        public int id = 0;
        public String title_en = "";
        public int is_reposted = 0;
        public String title_ar = "";
        public String ad_type = "";
        public String type = "";
        public String venue_type = "";
        public String advertising_type = "";
        public String user_id = "";
        public String city_id = "";
        public String area_id = "";
        public String description = "";
        public String price = "";
        public String phone_number = "";
        public String main_image = "";
        public String video = "";
        public ArrayList<String> other_photo = new ArrayList<>();
        public String number_of_floors = "";
        public String surface = "";
        public String number_of_rooms = "";
        public String number_of_bathrooms = "";
        public String number_of_master_rooms = "";
        public String gym = "";
        public String pool = "";
        public String furnished = "";
        public String number_of_parking = "";
        public String number_of_balcony = "";
        public String number_of_miad_room = "";
        public String floor_plan = "";
        public String security = "";
        public String location_lat = "";
        public String location_long = "";
        public String status = "";
        public String sort = "";
        public String created_at = "";
        public String updated_at = "";
        public String expire_at = "";
        public String deleted_at = "";
        public String is_soldout = "";
        public String area = "";
        public String city = "";
        public JSONObject user;
        public boolean like = false;
        public boolean pin = false;
        public String amenities = "";
    }

    /**
     * Booking record that pairs int ids for the booking, ad, owner and booker with a copy of the
     * ad's fields and the booker's contact and sharing text.
     */
    public static class mybooking_model{
        public int id = 0;
        public int advertise_id = 0;
        public int user_id = 0;
        public int booker_id = 0;
        public String title_en = "";
        public String title_ar = "";
        public String type = "";
        public String date = "";
        public String time = "";
        public String message = "";
        public String city_id = "";
        public String description = "";
        public String price = "";
        public String phone_number = "";
        public String main_image = "";
        public String video = "";
        public ArrayList<String> other_photo = new ArrayList<>();
        public String number_of_rooms = "";
        public String number_of_bathrooms = "";
        public String number_of_master_room = "";
        public String gym = "";
        public String pool = "";
        public String furnished = "";
        public String number_of_parking = "";
        public String number_of_balcony = "";
        public String floor_plan = "";
        public String security = "";
        public String location_lat = "";
        public String location_long = "";
        public String status = "";
        public String sort = "";
        public String created_at = "";
        public String updated_at = "";
        public String expire_at = "";
        public String deleted_at = "";
        public String area = "";
        public String city = "";
        public JSONObject user;
        public String user_name = "";
        public String user_phone = "";
        public boolean like = false;
        public boolean pin = false;
        public String share_url = "";
        public String whatsapp_number = "";
        public String whatsapp_link_text = "";
    }

    /**
     * Notification entry with a title, a date string and comment text.
     */
    public static class notif_model{
        public String title = "";
        public String date = "";
        public String comment = "";
    }

    /**
     * In getdata's area_Array, type 0 marks a city header and type 1 marks a selectable area.
     * is_active has no initializer, so entries built without it read as 0.
     */
    public static class area_model{
        public int id = 0;
        public int city_id = 0;
        public int type = 0;
        public String name_en = "";
        public String name_ar = "";
        public String created_at = "";
        public String updated_at = "";
        public int is_active;

        public area_model(){}

        /**
         * Reads the eight keys that convertToJSON writes. org.json's getInt and getString throw
         * JSONException when a key is missing, so one absent key fails the whole construction.
         */
        public area_model(JSONObject object) throws JSONException {
            this.id = object.getInt("id");
            this.city_id = object.getInt("city_id");
            this.type = object.getInt("type");
            this.name_en = object.getString("name_en");
            this.name_ar = object.getString("name_ar");
            this.is_active = object.getInt("is_active");
            this.created_at = object.getString("created_at");
            this.updated_at = object.getString("updated_at");
        }

        /**
         * Writes exactly the keys the JSON constructor reads, so passing the result back through
         * that constructor rebuilds the same field values.
         */
        public JSONObject convertToJSON() throws JSONException{
            JSONObject object = new JSONObject();
            object.put("id", this.id);
            object.put("city_id", this.city_id);
            object.put("type", this.type);
            object.put("name_en", this.name_en);
            object.put("name_ar", this.name_ar);
            object.put("is_active", this.is_active);
            object.put("created_at", this.created_at);
            object.put("updated_at", this.updated_at);

            return object;
        }
    }

    /**
     * City record whose JSON form carries no areas list; getdata reads each city's areas from the
     * stored data instead.
     */
    public static class city_model{
        public int id = 0;
        public String name_en = "";
        public String name_ar = "";
        public int is_active;
        public String created_at = "";
        public String updated_at = "";

        public city_model(){

        }

        /**
         * Needs all six keys present, otherwise org.json throws JSONException before the object is
         * complete.
         */
        public city_model(JSONObject object) throws JSONException {
            this.id = object.getInt("id");
            this.name_en = object.getString("name_en");
            this.name_ar = object.getString("name_ar");
            this.is_active = object.getInt("is_active");
            this.created_at = object.getString("created_at");
            this.updated_at = object.getString("updated_at");
        }

        /**
         * The output has the same six keys the JSON constructor reads and no areas key.
         */
        public JSONObject convertToJSON() throws JSONException {
            JSONObject object = new JSONObject();

            object.put("id", this.id);
            object.put("name_en",this.name_en);
            object.put("name_ar", this.name_ar);
            object.put("is_active", this.is_active);
            object.put("created_at", this.created_at);
            object.put("updated_at", this.updated_at);

            return object;
        }
    }

    /**
     * Venue entry with bilingual names, a type string and an is_enable flag that starts at 0.
     */
    public static class venue_model{
        public int id = 0;
        public String name_en = "";
        public String name_ar = "";
        public String type = "";
        public int is_enable = 0;

    }

    /**
     * Area entry with a single name field in place of the name_en and name_ar pair.
     */
    public static class show_area_model{
        public int id = 0;
        public int city_id = 0;
        public String name = "";
        public int type = 0;
        public String created_at = "";
        public String updated_at = "";
        public int is_active;
    }

    /**
     * Property type entry with a text id and a select flag that starts false.
     */
    public static class type_model{
        public String id = "";
        public String name_en = "";
        public String name_ar = "";
        public String name = "";
        public String cat = "";
        public boolean select = false;
    }

    /**
     * Package record in which the prices are strings and the count_ and flag ints default to 0;
     * created_at starts null.
     */
    public static class package_model{
        public int id = 0;
        public String title_en = "";
        public String title_ar = "";
        public String old_price = "";
        public String price = "";
        public String description = "";
        public String note_en = "";
        public String note_ar= "";
        public int count_advertising;
        public int count_day;
        public int count_premium;
        public int count_pin_to_top;
        public int count_show_day;
        public String user_type = "";
        public String created_at;
        public int is_premium;
        public int is_enable;
    }

    /**
     * In getdata, id holds the server id and status holds the is_enable value. The locally built
     * entry for payment_Array_TAP leaves id, price, created_at and expire empty.
     */
    public static class payment_model{
        public String package_name_en= "";
        public String package_name_ar= "";
        public String created_at = "";
        public String id = "";
        public String expire = "";
        public String price = "";
        public String status = "";
        public boolean select = false;
    }

    /**
     * Payment history entry with reference and payment ids, price and status kept as text.
     */
    public static class payment_history_model{
        public String package_id = "";
        public String package_name = "";
        public String payment_type = "";
        public String ref_id = "";
        public String pay_id = "";
        public String created_at = "";
        public String price = "";
        public String status = "";
        public String description = "";
        public String created = "";
        public boolean select = false;
    }

    /**
     * Amenity entry with a text id and a select flag that starts false.
     */
    public static class amenities_model{
        public String id = "";
        public String name = "";
        public String name_en = "";
        public String name_ar = "";
        public boolean select = false;

    }

    /**
     * None of these fields has an initializer, so every field of a new country_model is null until
     * assigned.
     */
    public static class country_model{
        public String id;
        public String name_en;
        public String name_ar;
        public String currency;
        public String currency_en;
        public String iso;
        public String iso3;
        public String numcode;
        public String phonecode;
        public String image;
        public String is_active;
        public String created_at;
        public String updated_at;
        public String deleted_at;
    }

}
