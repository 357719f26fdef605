/*
 * Walks the app from its launcher intent through up to five screens and prints the visible text of
 * each. Each screen is set up and focused, then the main looper is advanced in 50 ms steps until
 * the screen starts another activity, whose intent becomes the next screen.
 */
package com.valtavo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start example: backend stand-in, the manifest's launcher activity in the manifest's
 * Application, the main looper running; prints each screen that opens. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static {
        // The static block runs before the test method, so the backend properties are set before
        // app code reads them.
        TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start() works once per JVM, so this call only returns the URL already set.
        System.out.println("Backend stand-in: " + TestBackend.start() + ", application: " + app.getClass().getName());
        // The user allows notifications and the official store installed it, so the splash screen
        // neither asks nor warns.
        TestBackend.userInstall(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            controller.windowFocusChanged(true);
            intent = null;
            int step = 0;
            // There are at most 400 steps, about 20 s of looper time. The short real sleep gives
            // worker threads time to post their results to the main looper.
            for (; step < 400 && intent == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
                // Step 20, about 1 s in, prints the screen once it has had time to load.
                if (step == 20) {
                    print(controller.get());
                }
                intent = shadowOf(app).getNextStartedActivity();
            }
            // The last screen is shown again once it has settled.
            if (step <= 20 || intent == null) {
                // step stays at 20 or below only when the next screen started before the step-20
                // print, so the screen is printed here instead.
                print(controller.get());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), "  ");
    }

    private static void texts(View view, String indent) {
        // Hidden views are skipped together with their children, and nested views keep the same
        // indent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
