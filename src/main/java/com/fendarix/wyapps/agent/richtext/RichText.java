/*
 * Builds the text in one pass. Html.fromHtml asks loadLater for each img, which returns a
 * placeholder at once and fills it in from a background thread. The image spans are then collected
 * in text order, and each gets a ClickableSpan over the same range that reports its index in that
 * list.
 */
package com.fendarix.wyapps.agent.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;
import unnamed.TaskExecutor;

/**
 * TextView showing HTML (a reply): text with its styles, and each img loaded in the background
 * (a relative src from the school server). A tap on a picture reports all picture addresses and
 * the one tapped.
 */
public class RichText extends TextView {

    public interface OnRichTextImageClickListener {
        void onImageClick(List<String> urlList, int position);
    }

    private OnRichTextImageClickListener onImageClickListener;
    /**
     * Bound to the main looper so the downloaded bitmap is attached on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRichTextImageClickListener(OnRichTextImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    public void setRichText(String html) {
        // A null html is shown as empty text.
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return loadLater(source);
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        // Sources are kept in span order, so position i in the click callback indexes this list.
        final List<String> urls = new ArrayList<String>();
        for (ImageSpan span : images) {
            urls.add(span.getSource());
        }
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(urls, position);
                    }
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod delivers taps to ClickableSpans; without it the pictures would not
        // respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }

    /** A grey box now; the picture replaces it once loaded. */
    private Drawable loadLater(final String source) {
        // Level 0 is a light grey 100x100 box. Level 1 is added once the bitmap arrives, and
        // switching the level swaps the picture inside the same drawable the span already holds.
        final LevelListDrawable holder = new LevelListDrawable();
        ColorDrawable empty = new ColorDrawable(Color.LTGRAY);
        holder.addLevel(0, 0, empty);
        holder.setBounds(0, 0, 100, 100);
        // With no source there is nothing to fetch, so the grey box stays.
        if (source == null) {
            return holder;
        }
        new TaskExecutor().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Relative sources get the server address prepended; anything starting with
                // "http", including https, is used as is.
                String url = source.startsWith("http") ? source : AppContext.getServerAddress() + source;
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Data that cannot be decoded leaves the placeholder in place; read or network
                    // errors are logged below.
                    if (bitmap == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scales down to the content width, keeping the aspect ratio with
                            // integer maths: a 1000x600 bitmap in 500 px becomes 500x300. Narrower
                            // pictures, and any picture while the view is not yet measured, keep
                            // their own size.
                            int width = getWidth() - getPaddingLeft() - getPaddingRight();
                            int w = bitmap.getWidth(), h = bitmap.getHeight();
                            if (width > 0 && w > width) {
                                h = h * width / w;
                                w = width;
                            }
                            holder.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
                            holder.setBounds(0, 0, w, h);
                            holder.setLevel(1);
                            // Setting the same text again lays the line out afresh for the
                            // drawable's new bounds.
                            setText(getText());
                        }
                    });
                } catch (Exception e) {
                    LogUtil.error("RichText", e);
                }
            }
        });
        return holder;
    }
}
