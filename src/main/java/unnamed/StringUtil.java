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

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** 非 null，且不是空字符序列 */
	public static boolean isNotEmpty(Object o) {
		return o != null && !(o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}
}
