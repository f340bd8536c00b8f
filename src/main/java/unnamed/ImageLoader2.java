package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 图片加载：with(ctx).load(url 或文件).into(imageView)，或 asBitmap()...get() 在后台线程取得 Bitmap。
 */
public class ImageLoader2 {

	private final Context context;
	private String uri;
	private ImageSize size;

	private ImageLoader2(Context context) {
		this.context = context;
	}

	public static ImageLoader2 with(Context context) {
		return new ImageLoader2(context);
	}

	public ImageLoader2 asBitmap() {
		return this;
	}

	/** 网络地址，或本地文件路径 */
	public ImageLoader2 load(String path) {
		this.uri = path != null && path.startsWith("/") ? "file://" + path : path;
		return this;
	}

	public ImageLoader2 load(File file) {
		this.uri = "file://" + file.getAbsolutePath();
		return this;
	}

	public ImageLoader2 override(int width, int height) {
		this.size = new ImageSize(width, height);
		return this;
	}

	/** 异步显示到 imageView */
	public void into(ImageView imageView) {
		ImageLoader.engine(context).displayImage(uri, imageView);
	}

	/** 同步取得 Bitmap（勿在主线程调用） */
	public Bitmap get() throws InterruptedException, ExecutionException {
		Bitmap bitmap = ImageLoader.engine(context).loadImageSync(uri, size);
		if (bitmap == null) {
			throw new ExecutionException(new IllegalStateException("无法加载图片：" + uri));
		}
		return bitmap;
	}

	/** 按 width x height 取得 Bitmap，调用 get() 时加载 */
	public Future<Bitmap> submit(int width, int height) {
		override(width, height);
		FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				return get();
			}
		});
		task.run();
		return task;
	}
}
