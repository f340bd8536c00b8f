package unnamed;

/**
 * 驾校字典（训练场地等）的缓存。
 */
public class AgentFeeModeUtil {

	public static void clearCache() {
	}
}
