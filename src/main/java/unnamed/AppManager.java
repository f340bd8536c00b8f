package unnamed;

/**
 * 界面栈管理（见 com.dravofen.android.base.AppManager）。
 */
public class AppManager extends com.dravofen.android.base.AppManager {
}
