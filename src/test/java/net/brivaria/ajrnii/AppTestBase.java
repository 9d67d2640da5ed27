package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Data.dataHelper;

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

    @After
    public void stopServer() {
        server.stop();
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
