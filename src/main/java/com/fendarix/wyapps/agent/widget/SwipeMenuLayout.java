/*
 * Lays the content child at full width, with the menu children side by side past its right edge.
 * Swiping scrolls the row to reveal them. onInterceptTouchEvent takes over once a sideways move
 * passes the touch slop. onTouchEvent scrolls while the finger moves and snaps open or shut on
 * release. open() animates through the Scroller, which computeScroll drives frame by frame.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row whose first child is the content and whose other children form a menu hidden on the
 * right; a swipe to the left reveals the menu, {@link #close()} hides it again.
 */
public class SwipeMenuLayout extends ViewGroup {
  private final Scroller scroller;
  private final int touchSlop;
  /**
   * The sum of the visible menu children's widths, recomputed on each measure, and the furthest
   * the row can scroll.
   */
  private int menuWidth;
  private float downX;
  private float lastX;
  private boolean dragging;

  public SwipeMenuLayout(Context context) {
    this(context, null);
  }

  public SwipeMenuLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scroller = new Scroller(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = 0;
    // It is reset here so that repeated measure passes do not keep adding to the width.
    menuWidth = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      if (i == 0) {
        // Only child 0 is measured at exactly the row width, and its height sets the row height.
        measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        height = Math.max(height, child.getMeasuredHeight());
      }
    }
    for (int i = 1; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      // Menu children take their natural width and are forced to the row height, so each button
      // fills the row vertically.
      child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      menuWidth += child.getMeasuredWidth();
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int left = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      // Children sit edge to edge from x 0, so the menu starts just past the content's width and
      // appears only as scrollX grows.
      child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
      left += child.getMeasuredWidth();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = ev.getX();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Only the sideways distance is checked. Once it passes the slop, the parent is barred
        // from intercepting, so a list cannot take the rest of the gesture.
        if (Math.abs(ev.getX() - downX) > touchSlop) {
          dragging = true;
          getParent().requestDisallowInterceptTouchEvent(true);
          return true;
        }
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = ev.getX();
        return true;
      case MotionEvent.ACTION_MOVE:
        // A finger moving left gives a positive dx and reveals the menu. For example, with
        // menuWidth 200 and scrollX 150, a move of 80 to the left gives 230, which is clamped to
        // 200.
        int dx = (int) (lastX - ev.getX());
        lastX = ev.getX();
        int x = Math.max(0, Math.min(menuWidth, getScrollX() + dx));
        scrollTo(x, 0);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        // The row snaps to the nearer end. With menuWidth 200, scrollX 101 opens and 100 closes.
        if (getScrollX() > menuWidth / 2) {
          open();
        } else {
          close();
        }
        return true;
      default:
        return super.onTouchEvent(ev);
    }
  }

  /** Reveals the menu. */
  public void open() {
    // Moves from the current offset to menuWidth over 200 ms. The invalidate starts the
    // computeScroll loop.
    scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 200);
    invalidate();
  }

  /** Hides the menu at once. */
  public void close() {
    // Stopping the Scroller first keeps a running open animation from scrolling the row back out
    // after the jump to 0.
    scroller.forceFinished(true);
    scrollTo(0, 0);
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      // Each frame moves to the Scroller's current point and posts another redraw until the
      // animation ends.
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    }
  }
}
