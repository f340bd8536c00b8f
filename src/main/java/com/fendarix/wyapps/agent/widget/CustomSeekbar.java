/*
 * Draws a line of evenly spaced named steps, with the step at progress larger and coloured. On
 * finger up it moves progress to the step nearest the touch and tells the listener that index.
 * Positions come from stepX, so drawing and touch use the same geometry.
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

/** Seek bar with a few named steps; a touch picks the nearest step and reports its index. */
public class CustomSeekbar extends View {
  private final ArrayList<String> section = new ArrayList<String>();
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ResponseOnTouch responseOnTouch;
  private int progress;

  public CustomSeekbar(Context context) {
    this(context, null);
  }

  public CustomSeekbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    textPaint.setColor(Color.DKGRAY);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  /**
   * Copies the list, so later changes to the caller's list do not reach the bar.
   */
  public void initData(ArrayList<String> data) {
    section.clear();
    section.addAll(data);
    invalidate();
  }

  public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
    this.responseOnTouch = responseOnTouch;
  }

  /**
   * The value is not checked against the step count. An index with no step leaves every dot small
   * and grey.
   */
  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }

  private float stepX(int index) {
    float pad = getHeight() / 2f;
    float span = getWidth() - 2 * pad;
    // Ends are inset by half the height. For example, width 400, height 40 and 5 steps give pad 20
    // and span 360, so step 2 sits at 20 + 360*2/4 = 200. With fewer than two steps the single dot
    // is centred.
    return section.size() < 2 ? getWidth() / 2f : pad + span * index / (section.size() - 1);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (section.isEmpty()) {
      return;
    }
    // The line and dots sit a third of the way down, and the selected dot's radius is y/2 against
    // y/4 for the others. Labels sit on a baseline raised by the descent, so letters with tails
    // are not clipped.
    float y = getHeight() / 3f;
    linePaint.setColor(Color.LTGRAY);
    canvas.drawLine(stepX(0), y, stepX(section.size() - 1), y, linePaint);
    for (int i = 0; i < section.size(); i++) {
      linePaint.setColor(i == progress ? Color.rgb(0x21, 0x96, 0xf3) : Color.GRAY);
      canvas.drawCircle(stepX(i), y, i == progress ? y / 2 : y / 4, linePaint);
      canvas.drawText(section.get(i), stepX(i), getHeight() - textPaint.descent(), textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no steps, touches are refused so they can pass to views underneath.
    if (section.isEmpty()) {
      return false;
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      int nearest = 0;
      for (int i = 1; i < section.size(); i++) {
        // The strict < keeps the lower index on a tie, so a touch exactly midway picks the left
        // step.
        if (Math.abs(stepX(i) - event.getX()) < Math.abs(stepX(nearest) - event.getX())) {
          nearest = i;
        }
      }
      setProgress(nearest);
      if (responseOnTouch != null) {
        responseOnTouch.onTouchResponse(nearest);
      }
    }
    // Every event is consumed, since the view must take DOWN to be sent the later UP.
    return true;
  }

  /** Told the index of the step the user picked. */
  public interface ResponseOnTouch {
    void onTouchResponse(int index);
  }
}
