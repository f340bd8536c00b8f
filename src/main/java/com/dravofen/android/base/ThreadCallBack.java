package com.dravofen.android.base;

import java.io.Serializable;
import java.util.Map;

/**
 * Being Serializable, implementations and every field they hold must also be serializable, or
 * serialization fails at runtime.
 */
public interface ThreadCallBack extends Serializable {
	/**
	 * 说明：任务执行成功后进行回调
	 * 
	 * @param op
	 *            任务标记
	 * @param args
	 *            任务参数
	 * @param result
	 *            任务返回结果
	 * 
	 */
	void onCallbackFromThread(int op, Map<String, String> args,
			CallbackResult result);

	/**
	 * 说明：任务执行失败后进行回调
	 * 
	 * @param op
	 *            任务标记
	 * @param args
	 *            任务参数
	 * @param exception
	 *            异常信息
	 */
	void onCallbackFromThreadWithFail(int op, Map<String, String> args,
			AppException exception);
}
