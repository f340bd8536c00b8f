/*
 * Static ids that UpdateHelper reads to inflate and fill its download progress dialog.
 */
package unnamed;

/**
 * 升级进度框所用的布局与控件。
 */
public class UpdateDialogConfig {

	public static int layoutId;
	public static int progressBarId;
	public static int progressTextId;
}
