/*
 * Draws a text box on a poster. Its single child layout is drawn through a matrix that moves,
 * scales and rotates it. When the box is selected, a white outline joins the four public corner
 * points. Callers set the matrix and the corners separately, and both setSelect and setMatrix
 * trigger a redraw.
 */
package com.fendarix.wyapps.agent.martix.funny.addworddemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.widget.FrameLayout;

/**
 * 海报上的加字框：内容按矩阵移动、缩放、旋转；选中时沿四角画出边框
 */
public class AddWordFrame extends FrameLayout {

	/**
	 * Corner points are drawn after the matrix has been removed, so callers must set them already
	 * transformed.
	 */
	public PointF leftTop = new PointF();
	public PointF rightTop = new PointF();
	public PointF leftBottom = new PointF();
	public PointF rightBottom = new PointF();

	private final AddWordOutsideLinearLayout layout;
	private final Matrix matrix = new Matrix();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean select;

	public AddWordFrame(Context context) {
		super(context);
		setWillNotDraw(false);
		layout = new AddWordOutsideLinearLayout(context);
		addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// Two density-independent pixels, e.g. 6 px at density 3.
		borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public AddWordOutsideLinearLayout getLayout() {
		return layout;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
		invalidate();
	}

	public void setMatrix(Matrix matrix) {
		this.matrix.set(matrix);
		invalidate();
	}

	/** 内容的变换（移动、缩放、旋转） */
	@Override
	public Matrix getMatrix() {
		// Returns a copy, so callers cannot change the frame's matrix without going through
		// setMatrix and its redraw.
		return new Matrix(matrix);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Only the child is transformed; the canvas is restored before the outline so the corners
		// are not transformed a second time.
		canvas.concat(matrix);
		super.dispatchDraw(canvas);
		canvas.restore();
		if (select) {
			canvas.drawLine(leftTop.x, leftTop.y, rightTop.x, rightTop.y, borderPaint);
			canvas.drawLine(rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, borderPaint);
			canvas.drawLine(rightBottom.x, rightBottom.y, leftBottom.x, leftBottom.y, borderPaint);
			canvas.drawLine(leftBottom.x, leftBottom.y, leftTop.x, leftTop.y, borderPaint);
		}
	}
}
