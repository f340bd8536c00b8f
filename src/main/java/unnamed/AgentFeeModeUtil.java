/*
 * Caches dictionary items per group type, loading each group from the server on first request and
 * keeping it until clearCache. getValues and the find methods all read through getItems.
 * findByName searches the groups already cached before it loads the all-groups list under a null
 * type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驾校字典（训练场地等）的缓存：按字典分组 type 从服务器载入一次，之后按名称查找。
 */
public class AgentFeeModeUtil {

	public static final String TAG = AgentFeeModeUtil.class.getSimpleName();
	/** 训练场地的字典分组 */
	public static final String TRAIN_GROUND = "coachingGrid";

	private static final Map<String, List<AgentFeeMode>> cache = new HashMap<String, List<AgentFeeMode>>();

	/** 分组 type 的字典项，按需从服务器载入；载入失败时为空（不缓存） */
	public static synchronized List<AgentFeeMode> getItems(String type) {
		List<AgentFeeMode> items = cache.get(type);
		if (items == null) {
			try {
				AgentFeeMode filter = new AgentFeeMode();
				filter.setType(type);
				items = ApiRequests.queryGroups(filter);
				cache.put(type, items);
			} catch (Exception e) {
				LogUtil.error(TAG, e);
				return new ArrayList<AgentFeeMode>();
			}
		}
		return items;
	}

	/** 分组 type 的字典项名称 */
	public static List<String> getValues(String type) {
		List<String> values = new ArrayList<String>();
		for (AgentFeeMode item : getItems(type)) {
			values.add(item.getName());
		}
		return values;
	}

	/** 名为 name 的训练场地，没有时为 null */
	public static AgentFeeMode findTrainGround(String name) {
		return find(getItems(TRAIN_GROUND), name);
	}

	/** 任一分组中名为 name 的字典项，没有时为 null */
	public static synchronized AgentFeeMode findByName(String name) {
		for (List<AgentFeeMode> items : cache.values()) {
			AgentFeeMode found = find(items, name);
			if (found != null) {
				return found;
			}
		}
		// 所有分组
		return find(getItems(null), name);
	}

	private static AgentFeeMode find(List<AgentFeeMode> items, String name) {
		for (AgentFeeMode item : items) {
			// Items without a name are skipped; the first match in list order wins.
			if (item.getName() != null && item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	public static synchronized void clearCache() {
		cache.clear();
	}
}
