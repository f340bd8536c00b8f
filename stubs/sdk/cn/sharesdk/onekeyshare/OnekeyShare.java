/*
 * Stand-in for ShareSDK's OnekeyShare, which can't be had here: only the members the app calls.
 * show() hands the text, the link and the image to Android's share sheet (Intent.ACTION_SEND).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import cn.sharesdk.framework.Platform;

/**
 * Android's share sheet takes the place of the platforms ShareSDK shows: show() sends the title,
 * the text, url (or else titleUrl), the image file and any image data the callback set. The
 * address, image URL, comment, site, site URL and silent flag are stored but never read, unlike
 * ShareSDK's OnekeyShare, which passes such fields on to the platform chosen.
 */
public class OnekeyShare {

	/** The name of the only platform: Android's share sheet. */
	public static final String PLATFORM = "AndroidShare";

	private String address;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean silent;
	private ShareContentCustomizeCallback callback;

	public void setAddress(String address) {
		this.address = address;
	}

	/** No sign-in happens with the share sheet. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		if (callback != null) {
			callback.onShare(new Platform(PLATFORM), params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		StringBuilder body = new StringBuilder();
		if (text != null && text.length() > 0) {
			body.append(text);
		}
		String link = url != null && url.length() > 0 ? url : titleUrl;
		if (link != null && link.length() > 0 && body.indexOf(link) < 0) {
			body.append(body.length() > 0 ? "\n" : "").append(link);
		}
		if (title != null && title.length() > 0) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (body.length() > 0) {
			send.putExtra(Intent.EXTRA_TEXT, body.toString());
		}
		Uri image = image(context, params.getImageData());
		if (image != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, image);
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title != null && title.length() > 0 ? title : "分享");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/** The image file (or the image data the callback set) as a content link the receiving app may read. */
	private Uri image(Context context, Bitmap data) {
		try {
			File file = imageFile();
			if (file != null && file.isFile()) {
				String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(),
						file.getName(), null);
				return uri != null ? Uri.parse(uri) : Uri.fromFile(file);
			}
			if (data != null) {
				String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), data, "share", null);
				return uri != null ? Uri.parse(uri) : null;
			}
		} catch (Exception e) {
			if (imagePath != null) {
				return Uri.fromFile(imageFile());
			}
		}
		return null;
	}

	/** "/sdcard/..." is the external storage directory. */
	private File imageFile() {
		if (imagePath == null) {
			return null;
		}
		if (imagePath.startsWith("/sdcard/")) {
			return new File(Environment.getExternalStorageDirectory(), imagePath.substring("/sdcard/".length()));
		}
		return new File(imagePath);
	}
}
