/*
 * Wraps the platform fingerprint service. The constructor fetches the manager only on API 23 and
 * later, the query methods report false when it is absent, and authenticate starts a scan whose
 * system callbacks are forwarded to a FingerprintCallback.
 */
package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * 指纹识别：系统指纹服务（FingerprintManager）之上的一层。
 */
@SuppressWarnings("deprecation")
public class FingerprintHelper {

	/** 一次识别的结果 */
	public interface FingerprintCallback {
		void onSucceeded();

		void onFailed();

		void onError(int code, String message);

		void onAuthenticationStart();

		void onCancel();
	}

	private final FingerprintManager manager;
	private CancellationSignal cancellationSignal;

	public FingerprintHelper(Context context) {
		// Left null below API 23, where the fingerprint service does not exist.
		manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
	}

	public static FingerprintHelper getInstance(Context context) {
		// Builds a new helper on every call, so nothing is shared between instances.
		return new FingerprintHelper(context);
	}

	public boolean isHardwareDetected() {
		return manager != null && manager.isHardwareDetected();
	}

	public boolean isSupported() {
		return isHardwareDetected();
	}

	public boolean hasEnrolledFingerprints() {
		return manager != null && manager.hasEnrolledFingerprints();
	}

	public boolean canAuthenticate() {
		// True only when hardware is present and at least one fingerprint is enrolled.
		return isSupported() && hasEnrolledFingerprints();
	}

	/** 开始识别，结果从 callback 回来（主线程） */
	public void authenticate(final FingerprintCallback callback) {
		// A fresh signal is made on each call, and its cancel listener is set before scanning
		// starts so that cancelling it reaches onCancel.
		cancellationSignal = new CancellationSignal();
		cancellationSignal.setOnCancelListener(callback::onCancel);
		callback.onAuthenticationStart();
		manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				callback.onSucceeded();
			}

			@Override
			public void onAuthenticationFailed() {
				// Called for a finger that did not match; the scan keeps running, unlike onError,
				// which ends it.
				callback.onFailed();
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				callback.onError(errorCode, String.valueOf(errString));
			}
		}, null);
	}
}
