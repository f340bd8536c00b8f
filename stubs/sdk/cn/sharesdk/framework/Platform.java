/*
 * Stand-in for ShareSDK's Platform, which can't be had here: only the members the app calls.
 * The one platform is Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What a share carries; the share sheet reads the image data when no image path is given. */
	public static class ShareParams {

		private int shareType;
		private Bitmap imageData;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public Bitmap getImageData() {
			return imageData;
		}
	}
}
