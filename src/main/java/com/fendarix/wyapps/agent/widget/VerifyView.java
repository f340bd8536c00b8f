/*
 * Draws a slider-puzzle check over an image: a dark square hole at a random horizontal position
 * and a white-outlined square piece that follows the fraction given to setMove. Both positions are
 * fractions of the width left over after the piece, and isVerified compares them within a
 * tolerance.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * 滑块拼图：图片上挖出一块缺口，拼块随滑动位置（0..1）移动，落在缺口处即通过。
 */
public class VerifyView extends ImageView {

	private static final float PIECE = 0.2f;
	private final Random random = new Random();
	private final Paint holePaint = new Paint();
	private final Paint piecePaint = new Paint();
	private double target;
	private double move;

	public VerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holePaint.setColor(Color.argb(160, 0, 0, 0));
		piecePaint.setColor(Color.WHITE);
		piecePaint.setStyle(Paint.Style.STROKE);
		piecePaint.setStrokeWidth(4);
		reset();
	}

	/** 拼块的位置，0 为最左，1 为最右 */
	public void setMove(double move) {
		this.move = Math.max(0, Math.min(1, move));
		invalidate();
	}

	/** 拼块离缺口不超过 tolerance（按滑动范围的比例）时通过 */
	public boolean isVerified(double tolerance) {
		// For example target 0.5, move 0.47 and tolerance 0.05 give a distance of 0.03, which
		// passes.
		return Math.abs(move - target) <= tolerance;
	}

	/** 重新放置缺口，拼块回到最左 */
	public void reset() {
		// The hole position lies in [0.3, 0.9), away from the piece's start at 0.
		target = 0.3 + random.nextDouble() * 0.6;
		move = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The piece is a square 0.4 of the view height, centred vertically; with w 600 and h 200,
		// size is 80, top 60 and range 520, so target 0.5 puts the hole at x 260..340.
		float size = h * PIECE * 2;
		float top = (h - size) / 2;
		float range = w - size;
		canvas.drawRect(new RectF((float) (target * range), top, (float) (target * range) + size, top + size), holePaint);
		Rect piece = new Rect((int) (move * range), (int) top, (int) (move * range + size), (int) (top + size));
		canvas.drawRect(piece, piecePaint);
	}
}
