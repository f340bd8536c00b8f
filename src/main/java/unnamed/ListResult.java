package unnamed;

import com.dravofen.android.base.CallbackResult;

/**
 * 业务请求的结果（记录与总数）。
 */
public class ListResult<T> extends CallbackResult<T> {
}
