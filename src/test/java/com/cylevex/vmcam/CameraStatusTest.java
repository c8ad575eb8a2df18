/*
 * Checks the player screen's status icon against the status service on loopback. The icon should
 * read live while the service reports the camera online, offline otherwise, and nonet when the
 * service cannot be reached. Each test sets the online flag for the uid and moves the app's clock
 * to reach the next poll. Afterwards it clears that flag and stops its camera, so that the shared
 * service starts clean for the next test.
 */
package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.Camera;

@RunWith(RobolectricTestRunner.class)
public class CameraStatusTest {

    private static final String UID = "HALL-000001-ABCDE";

    private Camera camera;

    @After
    public void stop() throws Exception {
        camera.stop();
        // Loopback.status is static and outlives each test, so a flag left true would make the
        // next test see the camera online.
        Loopback.status().setOnline(UID, false);
    }

    private ImageView openPlayer(MainActivity main) {
        return (ImageView) Loopback.openPlayer(main).get().findViewById(R.id.statusCam);
    }

    private MainActivity searched() throws Exception {
        camera = new Camera(UID);
        return Loopback.searched();
    }

    private static int icon(ImageView status) {
        // Gives the resource id that the icon was created from, or 0 while none is set, so the
        // waits can compare it with R.drawable ids.
        return status.getDrawable() == null ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onlineCameraShowsLive() throws Exception {
        Loopback.status().setOnline(UID, true);
        final ImageView status = openPlayer(searched());
        Loopback.waitFor(() -> icon(status) == R.drawable.live);
    }

    @Test
    public void offlineCameraShowsOfflineThenLiveAtTheNextPollAfterItComesOnline() throws Exception {
        final ImageView status = openPlayer(searched());
        Loopback.waitFor(() -> icon(status) == R.drawable.offline);

        Loopback.status().setOnline(UID, true);
        // Five seconds of app time reaches the next poll, which reads the new online state.
        Loopback.advance(5000);
        Loopback.waitFor(() -> icon(status) == R.drawable.live);
    }

    @Test
    public void pollingStopsWithThePlayerAndStartsAgainWithIt() throws Exception {
        ActivityController<LocalCameraPlayer> player = Loopback.openPlayer(searched());
        final ImageView status = (ImageView) player.get().findViewById(R.id.statusCam);
        Loopback.waitFor(() -> icon(status) == R.drawable.offline);

        player.pause().stop();
        Loopback.status().setOnline(UID, true);
        Loopback.advance(5000);
        // With polling stopped, a second of real time gives any late answer the chance to arrive,
        // and the icon must still read offline.
        final long until = System.currentTimeMillis() + 1000;
        Loopback.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(R.drawable.offline, icon(status));

        player.restart().resume();
        Loopback.waitFor(() -> icon(status) == R.drawable.live);
    }

    @Test
    public void unreachableServiceShowsNoNet() throws Exception {
        MainActivity main = searched();
        Loopback.status().stop();
        // Clearing the field makes status() in the finally block start a fresh service on the same
        // port for later tests.
        Loopback.status = null;
        try {
            final ImageView status = openPlayer(main);
            Loopback.waitFor(() -> icon(status) == R.drawable.nonet);
        } finally {
            Loopback.status();
        }
    }
}
