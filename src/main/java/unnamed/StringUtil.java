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

	/** 非空对象，且其文字不为空（如 Integer 状态） */
	public static boolean isNotEmpty(Object o) {
		return o != null && o.toString().length() > 0;
	}
}
