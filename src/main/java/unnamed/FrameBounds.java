/*
 * Mutable holder for the four float edges of a text frame. All four start at 0, and nothing keeps
 * left at or below right, or top at or below bottom.
 */
package unnamed;

/**
 * 文字框边界
 */
public class FrameBounds {

	private float left;

	private float top;

	private float right;

	private float bottom;

	public FrameBounds() {

	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

}
