package com.garbevan.scanword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pinch-zooms its first child between 1x and 4x and pans it while zoomed. Taps and horizontal
 * swipes at scale 1 go to ZoomEndListener.
 */
@SuppressLint("ClickableViewAccessibility")
public class ZoomLinearLayout extends LinearLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

	private enum Mode {
		NONE,
		DRAG,
		ZOOM
	}

	//These two constants specify the minimum and maximum zoom
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 4.0f;

	private Mode mode = Mode.NONE;
	private float scale = 1.0f;
	private float lastScaleFactor = 0f;

	// Where the finger first  touches the screen
	private float startX = 0f;
	private float startY = 0f;

	//The next variables are used for the onTouch translation
	private float dx = 0f;
	private float dy = 0f;
	private float prevDx = 0f;
	private float prevDy = 0f;
	boolean isMoved = false;
	boolean isZoomed = false;
	/**
	 * Pixels a finger must travel before the touch stops counting as a tap: while zoomed, from the
	 * last resting offset; at scale 1, from where it went down.
	 */
	int moveDistanceTrigger = 5;

	/**
	 * A fling is a swipe only if horizontal travel exceeds vertical travel and 150 px, and
	 * horizontal speed exceeds 100 px/s.
	 */
	private static final int SWIPE_DISTANCE_THRESHOLD = 150;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		float distanceX = event2.getX() - event1.getX();
		float distanceY = event2.getY() - event1.getY();
		if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
			if (distanceX > 0)
				onSwipeRight();
			else
				onSwipeLeft();
			return true;
		}
		return false;
	}

	public void onSwipeRight() {
		// An exact comparison works because onScale clamps scale to exactly MIN_ZOOM. While
		// zoomed, swipes are ignored so the finger pans instead.
		if(this.scale == MIN_ZOOM)
			fireSwingRightEvent();
	}

	public void onSwipeLeft() {
		if(this.scale == MIN_ZOOM)
			fireSwingLeftEvent();
	}

	//Usual constructors
	public ZoomLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public ZoomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		//Two gesture detectors, one for pinch to zoom, one for swipes
		ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
		GestureDetector gestureDetector = new GestureDetector(context, this);
		setOnTouchListener((v, motionEvent) -> {
			final int action = motionEvent.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					isMoved = false;
					isZoomed = false;
					//We're not dragging if the scale is 1
					if (scale > 1) {
						mode = Mode.DRAG;
						//These two variables are used with the touch translation to know where the finger has started
						startX = motionEvent.getX() - prevDx;
						startY = motionEvent.getY() - prevDy;
					} else {
						// At scale 1 the start is kept too, so that a swipe does not also end as a tap.
						startX = motionEvent.getX();
						startY = motionEvent.getY();
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					mode = Mode.ZOOM;
					// Once a second finger lands, the gesture can no longer end as a tap.
					isZoomed = true;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (mode == Mode.DRAG) {
						//Finger touch translation
						dx = motionEvent.getX() - startX;
						dy = motionEvent.getY() - startY;
						// Measured from the offset at the end of the previous gesture. From prev
						// (0,0), dx 3 and dy 4 give 5, which is not above 5, so it is still a tap.
						double distance = Math.sqrt((dx - prevDx) * (dx - prevDx) + (dy - prevDy) * (dy - prevDy));
						if(distance > moveDistanceTrigger){
							isMoved = true;
						}
					} else if (mode == Mode.NONE && Math.hypot(motionEvent.getX() - startX, motionEvent.getY() - startY) > moveDistanceTrigger) {
						isMoved = true;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					//If do not do any dragging or zooming then consider it as normal touch
					if ((mode == Mode.NONE && isMoved == false) || (mode == Mode.DRAG && isMoved == false && isZoomed == false)) {
						fireZoomEndEvent();
					}
					isMoved = false;
					isZoomed = false;
					mode = Mode.NONE;
					// The offset becomes the base for the next drag.
					prevDx = dx;
					prevDy = dy;
					break;
				}
			}

			//Everything needs to be transmitted to the detectors
			scaleDetector.onTouchEvent(motionEvent);
			gestureDetector.onTouchEvent(motionEvent);

			if ((mode == Mode.DRAG && scale >= 1) || mode == Mode.ZOOM) {

				// Keeps scrolling parents from stealing the gesture while panning or pinching.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Keeps the scaled child covering the layout. Width 1000 at scale 2 gives (1000 −
				// 500) / 2 × 2 = 500. At scale 1 the limit is 0, so there is no pan.
				float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
				float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
				dx = Math.min(Math.max(dx, -maxDx), maxDx);
				dy = Math.min(Math.max(dy, -maxDy), maxDy);

				applyScaleAndTranslation();

			}
			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		});
	}

	/**
	 * A listener must not add or remove listeners from its callback, or the iterator throws
	 * ConcurrentModificationException.
	 */
	private synchronized void fireZoomEndEvent() {
		ZoomEvent e = new ZoomEvent(this);
		ZoomEndListener lis;

		Iterator<ZoomEndListener> i = iterator();
		while (i.hasNext()) {
			lis = i.next();
			lis.handleZoomEndEvent(e);
		}
	}

	private synchronized void fireSwingLeftEvent() {
		SwingLeftEvent e = new SwingLeftEvent(this);
		ZoomEndListener lis;

		Iterator<ZoomEndListener> i = iterator();
		while (i.hasNext()) {
			lis = i.next();
			lis.handleSwingLeftEvent(e);
		}
	}

	private synchronized void fireSwingRightEvent() {
		SwingRightEvent e = new SwingRightEvent(this);
		ZoomEndListener lis;

		Iterator<ZoomEndListener> i = iterator();
		while (i.hasNext()) {
			lis = i.next();
			lis.handleSwingRightEvent(e);
		}
	}

	private List _listeners = new ArrayList();
	public synchronized void addEventListener(ZoomEndListener listener) {
		_listeners.add(listener);
	}
	/**
	 * Removes every listener, not a single one.
	 */
	public synchronized void removeEventListener() {
		if (_listeners != null)
			_listeners.clear();
	}
	private Iterator iterator() {
		return _listeners.iterator();
	}

	@Override
	public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		float scaleFactor = scaleGestureDetector.getScaleFactor();
		// When the factor's sign differs from the previous one, the tracker resets and that step
		// is skipped.
		if(lastScaleFactor != 0
				&& (Math.signum(scaleFactor) != Math.signum(lastScaleFactor))) {
			lastScaleFactor = 0;
		} else {
			//Scale factor is updated and applied
			this.scale = Math.max(MIN_ZOOM, Math.min(this.scale *= scaleFactor, MAX_ZOOM));
			lastScaleFactor = scaleFactor;
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

	}

	/**
	 * Only the child's scale and translation change, not the layout's size. The default centre
	 * pivot is what the pan limits assume.
	 */
	private void applyScaleAndTranslation() {
		child().setScaleX(scale);
		child().setScaleY(scale);
		child().setTranslationX(dx);
		child().setTranslationY(dy);
	}

	/**
	 * Only the first child is zoomed and panned. This returns null when the layout has no
	 * children.
	 */
	private View child() {
		return getChildAt(0);
	}
}
