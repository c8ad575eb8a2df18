/*
 * Checks the camera search on the list screen. Cameras on loopback answer the search, and once
 * Loopback.finishSearch has ended the 5 s window, the list holds what was found. Every camera made
 * through camera() is kept in a list, so each one is stopped after the test, whichever assertion
 * failed.
 */
package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.Camera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final List<Camera> cameras = new ArrayList<Camera>();

    private Camera camera(String uid) throws Exception {
        Camera camera = new Camera(uid);
        cameras.add(camera);
        return camera;
    }

    @After
    public void stopCameras() {
        for (Camera camera : cameras) {
            camera.stop();
        }
    }

    private static String row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textuid)).getText()
                .toString();
    }

    private static int rows(MainActivity main) {
        return ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void searchListsEachCameraOnceWithTheFirstIpItGave() throws Exception {
        Camera hall = camera("HALL-000001-ABCDE");
        Camera gate = camera("GATE-000002-FGHIJ");
        // This uid differs from the first only in case, yet only two rows are expected, so the
        // matching ignores case and the IP from the first answer is kept.
        camera("hall-000001-abcde");

        MainActivity main = Loopback.launch();
        Loopback.finishSearch();

        assertEquals(2, rows(main));
        assertEquals("HALL-000001-ABCDE\n" + hall.ip(), row(main, 0));
        assertEquals("GATE-000002-FGHIJ\n" + gate.ip(), row(main, 1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtNoCam).getVisibility());
    }

    @Test
    public void noCameraOrNoConnectionShowsTheNoCameraText() throws Exception {
        MainActivity main = Loopback.launch();
        Loopback.finishSearch();
        assertEquals(0, rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoCam).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listView).getVisibility());

        camera("HALL-000001-ABCDE");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network no search is run: a toast appears, no adapter is set, and the
        // no-camera text shows although a camera is up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A fresh launch is needed so that the search at start-up sees the missing network.
        main = Loopback.launch();
        Loopback.finishSearch();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoCam).getVisibility());
    }

    @Test
    public void refreshSearchesAgainAndFindsACameraStartedSince() throws Exception {
        camera("HALL-000001-ABCDE");
        MainActivity main = Loopback.launch();
        Loopback.finishSearch();
        assertEquals(1, rows(main));

        Camera gate = camera("GATE-000002-FGHIJ");
        Loopback.tapActionItem(main);
        // The tap clears the list at once, before the new search's answers arrive.
        assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
        Loopback.finishSearch();

        assertEquals(2, rows(main));
        assertEquals("GATE-000002-FGHIJ\n" + gate.ip(), row(main, 1));

        // a tap before the last search's 5 s are up gives the new search its whole 5 s
        Loopback.tapActionItem(main);
        Loopback.advance(3000);
        // A second tap 3 s into a search restarts the 5 s window. Two seconds later, when the
        // first window would have ended, the list must still be empty.
        Loopback.tapActionItem(main);
        Loopback.advance(2000);
        assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
        Loopback.finishSearch();
        // The same two cameras answer the later search, so no row is doubled.
        assertEquals(2, rows(main));
    }
}
