package unnamed;

import android.content.Context;

/**
 * Stand-in for the device-identifier SDK (OAID style), which can't be had here: it answers the
 * device's Android ID through the same callback.
 */
public class DeviceIdHelper {

	public interface Callback {
		void onIdResult(String id);
	}

	private final Context context;

	public DeviceIdHelper(Context context) {
		this.context = context;
	}

	public void requestId(Callback callback) {
		String id = DeviceNetUtil.getAndroidId(context);
		callback.onIdResult(id == null ? "" : id);
	}
}
