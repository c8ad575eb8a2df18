package com.cylevex.vmcam;

import android.view.MotionEvent;
import android.view.View;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Pinch-zoom and pan of the live video in landscape. The player attaches it to the container as
 * its touch listener: two fingers spreading or closing scale the video view, one finger moves a
 * zoomed video. The zoom stays between the minimum given and MAX_ZOOM, and a pan never moves the
 * video's edge inside its wrapper, so the zoomed video always fills the screen.
 */
public class PanAndZoomListener implements View.OnTouchListener {

	/** True while the video is zoomed in beyond the minimum. */
	public static boolean zoomStatus = false;

	static final float MAX_ZOOM = 4.0f;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private View wrapper;
	private VideoView videoView;
	private float minZoom;
	private boolean enabled = false;
	private int mode = NONE;
	private float zoom;
	private float startDistance, startZoom;
	private float lastX, lastY;

	/**
	 * @param container the view whose touches move the video (the caller attaches this listener)
	 * @param wrapper   the frame the video fills, which bounds the pan
	 * @param videoView the view that is scaled and moved
	 * @param minZoom   the smallest zoom factor, 1 for the video's own size
	 */
	public PanAndZoomListener(View container, View wrapper, VideoView videoView, int minZoom) {
		this.wrapper = wrapper;
		this.videoView = videoView;
		this.minZoom = minZoom;
		this.zoom = minZoom;
	}

	public void enable(boolean enable) {
		enabled = enable;
		mode = NONE;
	}

	/** Back to the minimum zoom with no offset. */
	public void reset() {
		videoView.setTranslationX(0);
		videoView.setTranslationY(0);
		setZoom(minZoom);
	}

	/** The zoom factor as text, such as "1.0" or "2.3456". */
	public String getCurrentZoomingStatus() {
		return String.valueOf(zoom);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!enabled) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			startZoom = zoom;
			mode = ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() > 1 && startDistance > 0) {
				setZoom(startZoom * distance(event) / startDistance);
			} else if (mode == DRAG) {
				pan(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		default:
			// a finger lifted: the next touch starts afresh, so the video does not jump
			mode = NONE;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void setZoom(float newZoom) {
		zoom = Math.max(minZoom, Math.min(MAX_ZOOM, newZoom));
		zoomStatus = zoom > minZoom;
		videoView.setScaleX(zoom);
		videoView.setScaleY(zoom);
		// a smaller zoom leaves less room to move
		pan(0, 0);
	}

	private void pan(float dx, float dy) {
		float maxX = (zoom - 1) * wrapper.getWidth() / 2;
		float maxY = (zoom - 1) * wrapper.getHeight() / 2;
		videoView.setTranslationX(clamp(videoView.getTranslationX() + dx, maxX));
		videoView.setTranslationY(clamp(videoView.getTranslationY() + dy, maxY));
	}

	private static float clamp(float value, float max) {
		return Math.max(-max, Math.min(max, value));
	}
}
