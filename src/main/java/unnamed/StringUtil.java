package unnamed;

import com.dravofen.android.util.StringUtils;

/**
 * 字符串判空、判空白。
 */
public class StringUtil extends StringUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
