package com.cylevex.vmcam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** Runs the main thread's due work until the condition holds, giving other threads time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the app's clock on, running what falls due. */
    static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Lets the cameras answer a search that was just sent, then lets its 5 s window end. */
    static void finishSearch() throws InterruptedException {
        Thread.sleep(1000);
        advance(5000);
    }
}
