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

	/** 消息的动作串 "type=desc,type2=desc2" 拆成各项；空串得空数组 */
	public static String[] splitActions(String s) {
		if (isBlank(s)) {
			return new String[0];
		}
		return s.trim().split("\\s*[,;]\\s*");
	}
}
