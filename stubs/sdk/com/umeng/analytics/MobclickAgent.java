/*
 * Stand-in for the Umeng analytics SDK, which can't be had here: only the members the app calls.
 * It keeps the chosen page-collection mode and sends nothing anywhere.
 */
package com.umeng.analytics;

public class MobclickAgent {

	public enum PageMode {
		AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
	}

	private static PageMode pageMode = PageMode.AUTO;

	public static void setPageCollectionMode(PageMode mode) {
		pageMode = mode;
	}
}
