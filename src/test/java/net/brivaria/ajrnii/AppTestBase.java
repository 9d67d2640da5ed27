package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Data.dataHelper;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in server on 127.0.0.1 with the app pointed at it, dataHelper's static state as the
 * app starts it, and screens driven as a user would (clicks, typing, the next screen a click starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    private static final Map<Field, Object> START_STATE = new HashMap<>();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        resetStaticState();
        server = StubServer.start();
        dataHelper.base_url = server.baseUrl();
    }

    /** The server stops only once the app's requests are answered and handled, so none is handled in the next test. */
    @After
    public void stopServer() {
        waitFor(AppTestBase::noRequestLeft);
        server.stop();
    }

    /**
     * True when nothing is running or queued on AsyncTask's executors or in MySingleton's Volley queue (Volley
     * drops a request once its answer is handled on the main looper), and the main looper has nothing due.
     */
    protected static boolean noRequestLeft() {
        try {
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            synchronized (serial) {
                if (field(serial, "mActive") != null || !((Collection<?>) field(serial, "mTasks")).isEmpty()) return false;
            }
            if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return false;
            Field instance = MySingleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                Set<?> requests = (Set<?>) field(field(instance.get(null), "requestQueue"), "mCurrentRequests");
                synchronized (requests) {
                    if (!requests.isEmpty()) return false;
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The value of a private field declared by the object's class. */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** dataHelper keeps the app's state in static fields, which outlive a test in Robolectric's sandbox. */
    private static void resetStaticState() throws Exception {
        for (Field f : dataHelper.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            if (!START_STATE.containsKey(f)) {
                Object v = f.get(null);
                START_STATE.put(f, v instanceof Collection ? new ArrayList<>((Collection<?>) v) : v);
            }
            Object v = START_STATE.get(f);
            Object now = f.get(null);
            if (now instanceof Collection && now != null) {
                ((Collection<Object>) now).clear();
                ((Collection<Object>) now).addAll((Collection<?>) v);
            } else {
                f.set(null, v);
            }
        }
    }

    /** Runs the main looper, with the app's worker threads going on, until cond holds (10 s at most). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> c) {
        return launch(c, null);
    }

    /**
     * Waits until `from` starts an activity of the app, then creates and shows that one. Requests to the
     * system with no component (Home asks for the battery settings) are passed over.
     */
    protected static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        try {
            Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return launch(c, started[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view to click", v != null && v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the EditText with that id, or into the one inside a Custome_View box with that id. */
    protected static void type(Activity a, int id, String text) {
        editText(a.findViewById(id)).setText(text);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** An account registered and verified on the stand-in server through its own endpoints; password "secret1". */
    protected JSONObject account(String name, String mobile, String typeUsage) throws Exception {
        JSONObject form = new JSONObject().put("name", name).put("mobile", mobile).put("password", "secret1")
                .put("email", "").put("device_token", "").put("type_usage", typeUsage).put("language", "en")
                .put("country_id", "1").put("company_name", name);
        assertEquals(1, server.call("POST", "api/a2/register", form).getInt("status"));
        server.call("POST", "api/a2/user/sendSmsCode", new JSONObject().put("mobile", mobile));
        JSONObject verify = new JSONObject().put("mobile", mobile).put("code", server.lastSms(mobile));
        return server.call("POST", "api/a2/user/verifyUserBySmsCode", verify).getJSONObject("data").getJSONObject("user");
    }

    /** Buys n normal ads for the account as the app does; test code marks the payment paid (the stand-in never does). */
    protected void buyCredit(String mobile, int n) throws Exception {
        server.call("POST", "api/a2/user/buyPackageOrCredit", new JSONObject().put("api_token", server.user(mobile).getString("api_token"))
                .put("type", "static").put("package_id", "11").put("count", n));
        assertTrue(server.markPaid(server.lastPaymentId()));
    }

    /**
     * An ad of the owner's made on the server, with the one credit it spends bought first: a residential flat for
     * rent in Kuwait's Salmiya unless kv (key, value, ...) says otherwise; returns its id.
     */
    protected int postAd(JSONObject owner, Object... kv) throws Exception {
        buyCredit(owner.getString("mobile"), 1);
        JSONObject form = new JSONObject().put("api_token", owner.getString("api_token")).put("advertising_type", "normal")
                .put("type", "residential").put("ad_type", "rent").put("country_id", "1").put("area_id", 4)
                .put("venue_type", "Apartment").put("title_en", "Flat").put("title_ar", "شقة").put("description", "").put("price", "300");
        for (int k = 0; k < kv.length; k += 2) form.put((String) kv[k], kv[k + 1]);
        return server.call("POST", "api/a2/user/advertising/create", form).getJSONObject("data").getJSONObject("advertising").getInt("id");
    }

    /**
     * The first launch as a user makes it: English on Splash, the first country on SelectCountry (once its
     * settings and cities are stored), Next; returns Home.
     */
    protected static Activity firstLaunch() {
        Activity splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(splash, R.id.en);
        Activity countries = next(splash);
        RecyclerView list = countries.findViewById(R.id.rv_countryList);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.ll_row).performClick();
        waitFor(() -> countries.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).contains("ajernii_phone")
                && dataHelper.area_Array.size() > 1);
        click(countries, R.id.btn_next);
        return next(countries);
    }

    /** Signs in on the Login screen as a user would; returns the screen that Login opens (Home). */
    protected static Activity signIn(String mobile) {
        Activity login = launch(Login.class);
        type(login, R.id.edtphone, mobile);
        type(login, R.id.edtpass, "secret1");
        click(login, R.id.btnlogin);
        return next(login);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Writes a PNG of the activity's window, and of the dialog shown over it, to target/screens/. */
    public static void shot(Activity a, String name) {
        try {
            new File("target/screens").mkdirs();
            draw(a.getWindow().getDecorView(), new File("target/screens/" + name + ".png"));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                draw(d.getWindow().getDecorView(), new File("target/screens/" + name + "-dialog.png"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void draw(View v, File out) throws Exception {
        if (v.getWidth() == 0) return;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
