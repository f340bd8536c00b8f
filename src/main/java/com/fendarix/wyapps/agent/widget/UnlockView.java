/*
 * Turns a finger drag across a 3x3 grid of dots into a pattern string of dot indices 0..8, in the
 * order the dots were touched. Touch events go through nodeAt, which hit-tests each dot's circle
 * and appends newly reached dots to path. onDraw redraws the dots, the joining lines and a
 * trailing line to the finger from path and the last touch point. On release, finishGesture turns
 * path into the string, clears path, and hands the string to the check listener or the create
 * listener depending on mode.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案：3x3 个点，连线经过的点按序号 0..8 组成图案串。
 * 模式 22（绘制）画完交给 GestureListener；模式 33（校验）画完交给 OnUnlockListener 判断。
 */
public class UnlockView extends View {

	/** 绘制新图案 */
	public static final int MODE_CREATE = 22;
	/** 校验图案 */
	public static final int MODE_CHECK = 33;

	/** 绘制模式下画完一个图案 */
	public interface GestureListener {
		void onGestureFinished(String gesture);
	}

	/**
	 * 校验模式的结果。两种写法都可：onSuccess/isUnlockSuccess/onFailure，
	 * 或 onUnlockSuccess/isPasswordCorrect/onUnlockFailed。
	 */
	public interface OnUnlockListener {
		/**
		 * The two naming sets are chained through defaults: isUnlockSuccess falls back to
		 * isPasswordCorrect, which returns false, so a listener that overrides neither always ends
		 * in onFailure.
		 */
		default boolean isUnlockSuccess(String password) {
			return isPasswordCorrect(password);
		}

		default void onSuccess() {
			onUnlockSuccess();
		}

		default void onFailure() {
			onUnlockFailed();
		}

		default boolean isPasswordCorrect(String password) {
			return false;
		}

		default void onUnlockSuccess() {
		}

		default void onUnlockFailed() {
		}
	}

	/**
	 * Any value other than MODE_CHECK routes finished patterns to gestureListener.
	 */
	private int mode = MODE_CREATE;
	private GestureListener gestureListener;
	private OnUnlockListener unlockListener;
	/**
	 * Touched dot indices in touch order; the contains check keeps each dot in it at most once.
	 */
	private final List<Integer> path = new ArrayList<Integer>();
	/**
	 * Last touch position, used by onDraw for the line from the last dot to the finger.
	 */
	private float touchX;
	private float touchY;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UnlockView(Context context) {
		this(context, null);
	}

	public UnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.GRAY);
		linePaint.setColor(0xFF1296DB);
		linePaint.setStrokeWidth(8);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Clearing path drops a half-drawn pattern so it is not reported under the new mode.
		path.clear();
		invalidate();
	}

	public void setGestureListener(GestureListener listener) {
		this.gestureListener = listener;
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		this.unlockListener = listener;
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	private float centerX(int node) {
		// The index maps to column node % 3 and row node / 3; for node 5 in a 300-wide view,
		// column 2 gives 100 * 2.5 = 250.
		return cellWidth() * (node % 3 + 0.5f);
	}

	private float centerY(int node) {
		return cellHeight() * (node / 3 + 0.5f);
	}

	/** 落在某点圆内时返回其序号，否则 -1 */
	private int nodeAt(float x, float y) {
		// The hit circle is a third of the smaller cell side, twice the dot radius drawn in
		// onDraw, so a touch near a dot also counts; in a 300x300 view the hit radius is 33.3 and
		// the drawn radius 16.7.
		float radius = Math.min(cellWidth(), cellHeight()) / 3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		// Falls through so the dot under the first touch is recorded on the down event itself,
		// right after the old path is cleared.
		case MotionEvent.ACTION_DOWN:
			path.clear();
			// fall through
		case MotionEvent.ACTION_MOVE:
			int node = nodeAt(touchX, touchY);
			if (node >= 0 && !path.contains(node)) {
				path.add(node);
			}
			break;
		case MotionEvent.ACTION_UP:
			finishGesture();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the move and up events of the same gesture.
		return true;
	}

	private void finishGesture() {
		// A tap or drag that hit no dot reports nothing.
		if (path.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int node : path) {
			sb.append(node);
		}
		String gesture = sb.toString();
		// Path is cleared before the listeners run, so the next redraw shows an empty grid; for
		// example path [0, 4, 8] has become "048" above.
		path.clear();
		if (mode == MODE_CHECK) {
			if (unlockListener != null) {
				if (unlockListener.isUnlockSuccess(gesture)) {
					unlockListener.onSuccess();
				} else {
					unlockListener.onFailure();
				}
			}
		} else if (gestureListener != null) {
			gestureListener.onGestureFinished(gesture);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(cellWidth(), cellHeight()) / 6f;
		for (int i = 0; i < 9; i++) {
			dotPaint.setColor(path.contains(i) ? 0xFF1296DB : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius, dotPaint);
		}
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
					centerX(path.get(i)), centerY(path.get(i)), linePaint);
		}
		if (!path.isEmpty()) {
			int last = path.get(path.size() - 1);
			// Rubber-band line from the last dot to the current finger position; after release
			// path is empty, so it is not drawn.
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
	}
}
