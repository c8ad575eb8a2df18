/*
 * Checks the player's landscape mode and the pinch-and-pan listener. The first test turns a real
 * player with configuration changes. Landscape should hide the bars and allow zoom, and portrait
 * should bring them back and reset the video. The second test drives PanAndZoomListener alone on a
 * 400 by 200 wrapper and traces its clamps. touch() builds the events, and dispatchTouchEvent
 * delivers them to the listener set on the view.
 */
package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standins.Camera;
import tv.danmaku.ijk.media.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class LandscapeZoomTest {

    private Camera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new Camera("HALL-000001-ABCDE");
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** A touch with one pointer per x, y pair; a pointer action applies to the last pointer. */
    private static MotionEvent touch(int action, float... xy) {
        // Takes two numbers per pointer, so touch(ACTION_POINTER_DOWN, 100, 100, 200, 100) has two
        // pointers, the second at x 200.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // A pointer action carries the index of the pointer that changed. Here that is the
            // last pointer, count - 1, so with two pointers index 1 is shifted into the action.
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 100 px apart move to from/to px apart. */
    private static void pinch(View view, float from, float to) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 100 + from, 100));
        // The listener multiplies the start zoom by to / from before clamping, so pinch(view, 100,
        // 200) doubles it and pinch(view, 100, 50) halves it.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + to, 100));
        // Lifting a finger puts the listener's mode back to none, so the up that follows and the
        // next down start afresh.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 100 + to, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
    }

    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy));
    }

    private static void rotate(ActivityController<LocalCameraPlayer> player, String orientation) {
        // The + prefix adds the orientation to the current qualifiers instead of replacing them
        // all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @Test
    public void landscapeGoesFullScreenWithPinchZoomAndPortraitResetsIt() throws Exception {
        ActivityController<LocalCameraPlayer> controller = Loopback.openPlayer(Loopback.searched());
        final LocalCameraPlayer player = controller.get();
        final VideoView video = (VideoView) player.findViewById(R.id.video_view);
        View root = player.findViewById(R.id.root_view);
        TextView zoom = (TextView) player.findViewById(R.id.zoomPersontage);
        Loopback.waitFor(() -> video.isPlaying());

        rotate(controller, "land");
        assertFalse(player.getActionBar().isShowing());
        assertEquals(View.GONE, player.findViewById(R.id.ll_component).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ll_live).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.tv_player_time).getVisibility());

        // Fingers moving from 100 to 200 px apart double the zoom, and the label shows it once the
        // clock has moved a second.
        pinch(root, 100, 200);
        Loopback.advance(1000);
        assertEquals("2.0 X", zoom.getText().toString());
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // At zoom 2 the listener allows half the wrapper's width and height each way, so a 30, 10
        // drag applies in full.
        drag(root, 30, 10);
        assertEquals(30, video.getTranslationX(), 0.01);
        assertEquals(10, video.getTranslationY(), 0.01);

        rotate(controller, "port");
        Loopback.advance(1000);
        assertTrue(player.getActionBar().isShowing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_component).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_player_time).getVisibility());
        assertEquals(1, video.getScaleX(), 0.01);
        assertEquals(0, video.getTranslationX(), 0.01);
        assertNotEquals(View.VISIBLE, zoom.getVisibility());

        // the zoom label's updates end with the screen, however often it was turned
        rotate(controller, "land");
        rotate(controller, "port");
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy and an idle, no task may remain scheduled, so the label updates from every
        // rotation must have been removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void zoomStaysBetweenOneAndFourAndPanKeepsTheVideoOnScreen() {
        FrameLayout wrapper = new FrameLayout(RuntimeEnvironment.getApplication());
        VideoView video = new VideoView(RuntimeEnvironment.getApplication(), null);
        wrapper.addView(video);
        wrapper.layout(0, 0, 400, 200);
        // The minimum zoom is 1, and the listener starts disabled, so the first pinch below leaves
        // the zoom at 1.0.
        PanAndZoomListener listener = new PanAndZoomListener(wrapper, wrapper, video, 1);
        wrapper.setOnTouchListener(listener);

        pinch(wrapper, 100, 200);
        assertEquals("1.0", listener.getCurrentZoomingStatus());

        listener.enable(true);
        // At zoom 1 the pan limit is (1 - 1) * 400 / 2 = 0, so the drag leaves the video where it
        // was.
        drag(wrapper, 50, 50);
        assertEquals(0, video.getTranslationX(), 0.01);
        // Halving from 1 gives 0.5, which the clamp raises back to the minimum of 1, so zoomStatus
        // stays false.
        pinch(wrapper, 100, 50);
        assertEquals("1.0", listener.getCurrentZoomingStatus());
        assertFalse(PanAndZoomListener.zoomStatus);

        // The factor 1000 / 100 = 10 is held down to MAX_ZOOM, which is 4.
        pinch(wrapper, 100, 1000);
        assertEquals("4.0", listener.getCurrentZoomingStatus());
        assertTrue(PanAndZoomListener.zoomStatus);
        pinch(wrapper, 100, 50);
        assertEquals(2, video.getScaleX(), 0.01);

        // At zoom 2 the limits are (2 - 1) * 400 / 2 = 200 in x and (2 - 1) * 200 / 2 = 100 in y,
        // so the drag stops at -200, 100.
        drag(wrapper, -1000, 1000);
        assertEquals(-200, video.getTranslationX(), 0.01);
        assertEquals(100, video.getTranslationY(), 0.01);
        // The new zoom 2 * 75 / 100 = 1.5 shrinks the x limit to 0.5 * 400 / 2 = 100, and the
        // pan(0, 0) in setZoom pulls the offset from -200 to -100.
        pinch(wrapper, 100, 75);
        assertEquals(1.5, video.getScaleX(), 0.01);
        assertEquals(-100, video.getTranslationX(), 0.01);

        // reset clears both offsets and returns the zoom to 1.
        listener.reset();
        assertEquals("1.0", listener.getCurrentZoomingStatus());
        assertEquals(0, video.getTranslationY(), 0.01);
    }
}
