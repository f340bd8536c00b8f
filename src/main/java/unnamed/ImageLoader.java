package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 异步加载网络图片，加载完成后在主线程回调 {@link Callback#onLoaded}（失败时 drawable 为 null）。
 */
public class ImageLoader {

	public interface Callback {
		void onLoaded(Drawable drawable, String url);
	}

	/** 初始化一次后返回 universal-image-loader 的实例 */
	static com.nostra13.universalimageloader.core.ImageLoader engine(android.content.Context context) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		synchronized (ImageLoader.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		return loader;
	}

	public static void load(final Activity activity, ImageView imageView, final String url, final Callback callback) {
		engine(activity).loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.onLoaded(null, url);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.onLoaded(loadedImage == null ? null : new BitmapDrawable(activity.getResources(), loadedImage), url);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}
