/*
 * Pairs a text frame placed on a poster with the bounds recorded for it; both stay null until set.
 */
package unnamed;

import com.fendarix.wyapps.agent.martix.funny.addworddemo.view.AddWordFrame;

/**
 * 海报文字框
 */
public class AddWordHolder {

	private AddWordFrame frame;

	private FrameBounds bounds;

	public AddWordHolder() {

	}

	public AddWordFrame getFrame() {
		return frame;
	}

	public void setFrame(AddWordFrame frame) {
		this.frame = frame;
	}

	public FrameBounds getBounds() {
		return bounds;
	}

	public void setBounds(FrameBounds bounds) {
		this.bounds = bounds;
	}

}
