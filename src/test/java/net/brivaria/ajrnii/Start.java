package net.brivaria.ajrnii;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.brivaria.ajrnii.Activities.Splash;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Splash launched as the launcher does, against the stand-in server, with a PNG of
 * each screen that opens written to target/screens/. English is tapped when Splash asks for a language.
 * Run by name only: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.brivaria.ajrnii", Splash.class.getName());
        Activity screen = launch(Splash.class, launcher);
        int n = 1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            View en = screen.findViewById(R.id.en);
            if (screen instanceof Splash && en != null && en.getVisibility() == View.VISIBLE && en.isClickable()) {
                shot(screen, n++ + "-" + screen.getClass().getSimpleName());
                en.performClick();
                quietSince = System.currentTimeMillis();
            }
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                shot(screen, n++ + "-" + screen.getClass().getSimpleName());
                screen = launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
                quietSince = System.currentTimeMillis();
            }
        }
        shot(screen, n + "-" + screen.getClass().getSimpleName());
        System.out.println("Screens written to target/screens/");
    }
}
