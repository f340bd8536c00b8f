/*
 * Blocks emoji from entering the box. A filter added at construction checks each insertion, typed
 * or pasted, and throws away the whole insertion if any character matches isEmoji.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that refuses emoji: typed or pasted text holding one is dropped.
 */
public class NoEmoJiEditText extends EditText {

    public NoEmoJiEditText(Context context) {
        super(context);
        init();
    }

    public NoEmoJiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoEmoJiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The new filter is appended after the existing ones, so filters set from XML, such as a
        // max length, still apply.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (isEmoji(source.charAt(i))) {
                        // Returning "" drops the entire inserted text, not just the matching
                        // character.
                        return "";
                    }
                }
                // Returning null keeps the source as typed.
                return null;
            }
        };
        setFilters(filters);
    }

    /** Surrogate halves (most emoji), and the symbol/dingbat blocks 0x2600-0x27BF. */
    static boolean isEmoji(char c) {
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }
}
