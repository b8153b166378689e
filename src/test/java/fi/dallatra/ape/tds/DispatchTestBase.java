package fi.dallatra.ape.tds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import fi.dallatra.ape.ApeLocationService;
import fi.dallatra.ape.AppDriver;
import fi.dallatra.ape.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started and logged in through AppDriver, and the steps the dispatch tests share. */
abstract class DispatchTestBase {
    AppDriver app;
    MainActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // the last test's fix is not this one's
        ApeLocationService.latitude = ApeLocationService.longitude = 0;
        ApeLocationService.hasGPSFix = false;
        ApeLocationService.prevLocation = null;
        app = new AppDriver();
        main = app.login();
    }

    @After
    public void stop() {
        // screens left open would go on after the test (an offer's countdown would answer it)
        for (ActivityController<?> screen : screens) if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        app.stop();
    }

    /** Waits up to 120 s of the app's time, letting the app's delayed work (timers, layout) run as time goes by. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The showing alert whose message holds the text, or null. */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
                return (AlertDialog) d;
        }
        return null;
    }

    /** The first view with the id under the list's rows that is shown, or null. */
    static View shown(ViewGroup list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }

    /** Waits until the activity starts a screen of the class (passing by others it started), then creates and shows it. */
    <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(cls.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return open(cls, found[0]);
    }

    /** The screen the intent starts, created and shown; it is closed after the test. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }
}
