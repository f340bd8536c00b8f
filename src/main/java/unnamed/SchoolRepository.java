/*
 * Keeps the school list in a static field, backed by a SharedPreferences copy of the last server
 * reply. getSchools first fills the field from that copy. If the list is still empty, it starts a
 * thread that downloads the list, stores the raw JSON and replaces the field, and it waits at most
 * 5 seconds for that thread. Lookups by code walk the list that getSchools returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 驾校目录：从设置的服务器地址取得，存在本机，按名称和编码查找。
 */
public class SchoolRepository {

	private static List<SchoolInfo> schools;

	/** 驾校目录；本机还没有时先从服务器取（最多等几秒），取不到时为空表 */
	public static synchronized List<SchoolInfo> getSchools(Context context) {
		// A list that is empty in memory is reloaded from the local copy on every call.
		if (schools == null || schools.isEmpty()) {
			schools = loadFromLocal(context);
		}
		if (schools.isEmpty()) {
			Thread loader = new Thread(() -> loadFromServer(context));
			loader.start();
			try {
				// After a timeout the method returns the current empty list, while the thread
				// keeps running and may set schools later.
				loader.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return schools;
	}

	/** 从服务器取驾校目录并存在本机 */
	public static List<SchoolInfo> loadFromServer(Context context) {
		try {
			String url = context.getString(R.string.server_address) + "/schools";
			String text = HttpClientUtil.post(url, new HashMap<String, String>(), "UTF-8");
			List<SchoolInfo> list = JSON.parseArray(text, SchoolInfo.class);
			// The raw reply is stored only after it parses, so a malformed reply never replaces
			// the local copy.
			getCache(context).edit().putString("schools", text).apply();
			schools = list;
			return list;
		} catch (Exception e) {
			LogUtil.error("SchoolRepository", e);
			// A failure returns a new empty list and leaves both the field and the stored copy
			// unchanged.
			return new ArrayList<SchoolInfo>();
		}
	}

	/** 本机存的驾校目录 */
	public static List<SchoolInfo> loadFromLocal(Context context) {
		String text = getCache(context).getString("schools", "[]");
		// With no stored entry, "[]" parses to an empty list; copying into an ArrayList makes the
		// result mutable.
		return new ArrayList<SchoolInfo>(JSON.parseArray(text, SchoolInfo.class));
	}

	public static SchoolInfo findByCode(String code, Context context) {
		for (SchoolInfo school : getSchools(context)) {
			// Entries with a null code are skipped, and a null code argument never matches.
			if (school.getSchoolCode() != null && school.getSchoolCode().equals(code)) {
				return school;
			}
		}
		return null;
	}

	public static String getSchoolName(String code, Context context) {
		SchoolInfo school = findByCode(code, context);
		// An unknown code gives "" instead of null.
		return school == null ? "" : school.getSchoolName();
	}

	public static String getSchoolUrl(String code, Context context) {
		SchoolInfo school = findByCode(code, context);
		return school == null ? "" : school.getSchoolUrl();
	}

	private static SharedPreferences getCache(Context context) {
		return context.getSharedPreferences("schools", Context.MODE_PRIVATE);
	}
}
