/*
 * Checks strings for null or whitespace only, and splits an action string into items at commas or
 * semicolons, dropping the spaces around them.
 */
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

	/** 消息的动作串 "type=desc,type2=desc2" 拆成各项；空串得空数组 */
	public static String[] splitActions(String s) {
		if (isBlank(s)) {
			return new String[0];
		}
		// Trimming first means no leading or trailing empty item, e.g. " a=1 ; b=2 " gives ["a=1",
		// "b=2"].
		return s.trim().split("\\s*[,;]\\s*");
	}
}
