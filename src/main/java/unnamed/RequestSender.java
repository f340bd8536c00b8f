/*
 * Runs numbered commands off the main thread through the registered ServiceHandler and delivers
 * each outcome to a ResponseCallback on the main thread. register must be called before any send,
 * because the worker calls the static handler directly. A success and a failure each post one
 * callback that carries the same params map the handler received.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 在后台线程执行业务请求，结果回到主线程交给回调。
 */
public class RequestSender {

	/**
	 * Set once by register and shared by every send; the last registration wins.
	 */
	private static ServiceHandler handler;
	/**
	 * One shared executor from TaskExecutor runs all sends; how it queues tasks is decided there.
	 */
	private static final Executor executor = new TaskExecutor().getExecutor();

	public static void register(ServiceHandler serviceHandler) {
		handler = serviceHandler;
	}

	public static void send(Context ctx, ResponseCallback callback, int cmd) {
		send(ctx, callback, cmd, false, null, null);
	}

	public static void send(Context ctx, ResponseCallback callback, int cmd, Object param,
			Map<String, String> extra) {
		send(ctx, callback, cmd, false, param, extra);
	}

	public static void send(Context ctx, ResponseCallback callback, int cmd, boolean showProgress,
			Object param) {
		send(ctx, callback, cmd, showProgress, param, null);
	}

	/**
	 * 执行命令 cmd；extra 为空时传一个空表，回调拿回的是同一张表。
	 */
	public static void send(Context ctx, final ResponseCallback callback, final int cmd,
			boolean showProgress, final Object param, Map<String, String> extra) {
		// The same map instance goes to dispatch and to the callback, so entries the handler adds
		// are visible to the caller.
		final Map<String, String> params = extra != null ? extra : new HashMap<String, String>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				try {
					final ListResult result = handler.dispatch(cmd, param, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null callback drops the result without any notice.
							if (callback != null) {
								callback.onCallbackFromThread(cmd, params, result);
							}
						}
					});
				} catch (Exception e) {
					// Any other exception becomes a network error, including the
					// NullPointerException thrown when register was never called.
					final ResponseError error = e instanceof ResponseError ? (ResponseError) e
							: ResponseError.network(e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onCallbackFromThreadWithFail(cmd, params, error);
							}
						}
					});
				}
			}
		});
	}
}
