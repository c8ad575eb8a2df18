package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standins.StatusService;

/** The stand-ins on loopback, the app's start, and its main thread driven as time passes. */
final class Loopback {

    static StatusService status;
    private static int statusPort;

    /** The status service stand-in, on the same port each time; camstatus.url points at it. */
    static StatusService status() throws IOException {
        if (status == null) {
            status = new StatusService(statusPort);
            statusPort = status.port();
            System.setProperty("camstatus.url", status.url());
        }
        return status;
    }

    /** Opens MainActivity from the launcher intent, as the phone's launcher does. */
    static MainActivity launch() throws IOException {
        status();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cylevex.vmcam");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Taps the screen's action-bar item, as the user does. */
    static void tapActionItem(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    /** Creates and shows the screen that the given one started last, which must be of the type given. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the app and lets its first search end. */
    static MainActivity searched() throws Exception {
        MainActivity main = launch();
        finishSearch();
        return main;
    }

    /** Taps the first camera of the list to open its live view. */
    static ActivityController<LocalCameraPlayer> openPlayer(MainActivity main) {
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
        return next(main, LocalCameraPlayer.class);
    }

    /** Runs the main thread's due work, one task at a time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
    }

    /** Moves the app's clock on, running what falls due. */
    static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the cameras answer a search that was just sent, then lets its 5 s window end. */
    static void finishSearch() throws InterruptedException {
        Thread.sleep(1000);
        advance(5000);
    }
}
