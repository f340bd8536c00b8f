/*
 * Thin layer over universal-image-loader. engine lazily initializes the library's shared singleton
 * with default settings, and both methods here, as well as ImageLoader2, go through it. load
 * reports each finished request to a Callback, while loadDrawable answers from the memory cache or
 * starts a background load.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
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
		// The class lock stops two threads from both seeing isInited() false and initializing
		// twice; the application context is passed so the singleton holds no Activity.
		synchronized (ImageLoader.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		return loader;
	}

	/**
	 * 按 imageView 区分加载：同一地址给不同的 view 加载时互不取消（loadImage 按地址区分，先完成的会取消其余的）。
	 * 尺寸 0 即按屏幕大小解码，与 loadImage 相同。
	 */
	public static void load(final Activity activity, final ImageView imageView, final String url, final Callback callback) {
		// A NonViewAware holds no view, so the library draws nothing; the image reaches the caller
		// only through the Callback.
		ImageAware target = new NonViewAware(url, new ImageSize(0, 0), ViewScaleType.CROP) {
			@Override
			public int getId() {
				return imageView.hashCode();
			}
		};
		engine(activity).displayImage(url, target, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure still calls back, with a null drawable, so the caller hears about a
				// failed load; a cancelled load calls nothing.
				callback.onLoaded(null, url);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Wrapped with the activity's resources so that the drawable takes the screen
				// density.
				callback.onLoaded(loadedImage == null ? null : new BitmapDrawable(activity.getResources(), loadedImage), url);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * 已在内存缓存里的图片立即返回；否则在后台加载（下次再取即有），这次返回 null。face 为空（用户没有头像）时不加载。
	 */
	public static Drawable loadDrawable(android.content.Context context, String url, String face) {
		if (face == null || face.length() == 0 || url == null || url.length() == 0) {
			return null;
		}
		com.nostra13.universalimageloader.core.ImageLoader loader = engine(context);
		// Finds every cached size of this url; the first one is used, whatever its size.
		java.util.List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!cached.isEmpty()) {
			return new BitmapDrawable(context.getResources(), cached.get(0));
		}
		// The empty listener discards the result, and this call returns null whether or not the
		// load later succeeds.
		loader.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());
		return null;
	}
}
