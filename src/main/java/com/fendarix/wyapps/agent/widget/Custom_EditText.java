/*
 * Text field that shows a clear icon at its right edge while it has text and focus, and empties
 * itself when a tap ends on that icon. The text watcher and the focus listener both lead to
 * updateDrawable, which sets or removes the right compound drawable based on the current length.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fendarix.wyapps.agent.R;

public class Custom_EditText extends EditText implements View.OnFocusChangeListener {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;

    private Context context;

    /**
     * 构造函数
     * 
     * @param context
     */
    public Custom_EditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public Custom_EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public Custom_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

        // Loaded once per view. updateDrawable uses it on every call, and onTouchEvent checks it
        // for null.
        clearDrawable = this.context.getResources().getDrawable(R.drawable.edit_delete);
        addTextChangedListener(new ClearTextWatcher(this));
        setOnFocusChangeListener(this);

        // 初始情况，不显示删除按钮
        updateDrawable();
    }

    // 根据内容显示或隐藏删除按钮
    final void updateDrawable() {
        // The icon is square, half the view's height on each side. Before the first layout
        // getHeight() is 0, so the bounds stay 0×0 until a call made after layout.
        clearDrawable.setBounds(0, 0, getHeight()/2, getHeight()/2);
        if (length() == 0) {
        	setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable_left = null;// 左
            Drawable drawable_top = null;// 上
            Drawable drawable_right = clearDrawable;// 右
            Drawable drawable_bottom = null;// 下
            setCompoundDrawables(drawable_left, drawable_top, drawable_right,
                    drawable_bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (clearDrawable != null && ev.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) ev.getX();
            // The horizontal hit band is the strip between the right edge of the text area and the
            // right padding, which is where the right compound drawable is drawn.
            boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                    && (x < (getWidth() - getPaddingRight()));

            int h = clearDrawable.getBounds().height();
            int y = (int) ev.getY();
            // The icon is centred vertically, so a 100 px tall view with a 50 px icon accepts taps
            // with y strictly between 25 and 75.
            int distance = (getHeight() - h) / 2;

            boolean isInnerHeight = (y > distance) && (y < (distance + h));

            if (isInnerWidth && isInnerHeight) {
                setText("");
            }
        }
        // Super still gets the event after a clear, so normal cursor and focus handling go on.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            updateDrawable();
        } else {
        	// Losing focus removes all four compound drawables, so the icon is hidden even when
        	// text remains.
        	setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

}
