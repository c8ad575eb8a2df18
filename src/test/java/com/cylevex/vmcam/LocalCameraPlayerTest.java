/*
 * Checks the live player screen against one camera on loopback. When playback starts, the
 * buffering views are hidden and the camera's IP and today's date are shown. A dropped stream
 * shows buffering and is rebuilt 15 s later. A camera that is gone leads to one-second retries,
 * with a message that follows the network state. The size button steps through four layouts. Each
 * test opens the player from a fresh search and moves the app's clock with Loopback.advance to
 * reach each timed step.
 */
package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.Camera;
import tv.danmaku.ijk.media.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class LocalCameraPlayerTest {

    private Camera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new Camera("HALL-000001-ABCDE");
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    private static int visibility(LocalCameraPlayer player, int id) {
        return player.findViewById(id).getVisibility();
    }

    @Test
    public void playsTheCameraAndShowsTheDate() throws Exception {
        LocalCameraPlayer player = Loopback.openPlayer(Loopback.searched()).get();
        final VideoView video = (VideoView) player.findViewById(R.id.video_view);

        Loopback.waitFor(() -> video.isPlaying());
        assertEquals(View.GONE, visibility(player, R.id.buffering_indicator1));
        assertEquals(View.GONE, visibility(player, R.id.buffering_indicator));
        assertEquals(camera.ip(), ((TextView) player.findViewById(R.id.tv_lbl_live)).getText().toString());
        assertEquals(DateFormat.format("dd MMM yyyy", new Date()).toString(),
                ((TextView) player.findViewById(R.id.tv_player_time)).getText().toString());
    }

    @Test
    public void cameraGoneShowsNotConnectedAndRetriesEachSecondUntilItPlays() throws Exception {
        final LocalCameraPlayer player = Loopback.openPlayer(Loopback.searched()).get();
        final VideoView video = (VideoView) player.findViewById(R.id.video_view);
        final TextView notConnected = (TextView) player.findViewById(R.id.tv_notConnectCam);
        Loopback.waitFor(() -> video.isPlaying());

        // the stream drops and its rebuild 15 s later finds no camera; the next try waits a
        // second without holding the main thread
        camera.stop();
        Loopback.waitFor(() -> visibility(player, R.id.buffering_indicator1) == View.VISIBLE);
        // Real time is read before the 15 s jump of the app's clock, so the check below measures
        // only the wall time that the rebuild and the first retry took.
        long rebuilt = System.currentTimeMillis();
        Loopback.advance(15000);
        Loopback.waitFor(() -> visibility(player, R.id.tv_notConnect2Cam) == View.VISIBLE);
        // Less than a second of real time means the one-second wait ran on the app's clock, not as
        // a sleep that blocks the main thread.
        assertTrue(System.currentTimeMillis() - rebuilt < 1000);
        assertEquals("Camera not connected", notConnected.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the next retry should show the no-internet text and hide the
        // second not-connected view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // One second of app time reaches the next retry.
        Loopback.advance(1000);
        Loopback.waitFor(() -> visibility(player, R.id.tv_notConnect2Cam) == View.GONE);
        assertEquals("No internet connection", notConnected.getText().toString());
        assertEquals(View.VISIBLE, notConnected.getVisibility());

        // With the network and the camera both back, the following retry should play the stream
        // and hide the message.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        camera.start();
        Loopback.advance(1000);
        Loopback.waitFor(() -> video.isPlaying());
        assertEquals(View.GONE, notConnected.getVisibility());
    }

    @Test
    public void droppedStreamShowsBufferingAndIsRebuiltAfter15Seconds() throws Exception {
        final LocalCameraPlayer player = Loopback.openPlayer(Loopback.searched()).get();
        final VideoView video = (VideoView) player.findViewById(R.id.video_view);
        Loopback.waitFor(() -> video.isPlaying());

        // Unlike stop(), this leaves the camera reachable, so the rebuild at 15 s finds it and
        // plays again.
        camera.dropStreams();
        Loopback.waitFor(() -> visibility(player, R.id.buffering_indicator1) == View.VISIBLE);
        // At 14 s the rebuild is not yet due, so buffering still shows; the next second reaches
        // it.
        Loopback.advance(14000);
        assertEquals(View.VISIBLE, visibility(player, R.id.buffering_indicator1));

        Loopback.advance(1000);
        Loopback.waitFor(() -> video.isPlaying() && visibility(player, R.id.buffering_indicator1) == View.GONE);
    }

    @Test
    public void sizeButtonCyclesTheFourLayouts() throws Exception {
        LocalCameraPlayer player = Loopback.openPlayer(Loopback.searched()).get();
        Button size = (Button) player.findViewById(R.id.btn_size);

        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            size.performClick();
            labels.add(size.getText().toString());
        }
        // Each click moves to the next layout and labels the button with it, so four clicks give
        // these four labels in this order.
        assertEquals(Arrays.asList("Screen Size", "Size Crop", "Size 100", "Screen Fit"), labels);
    }
}
