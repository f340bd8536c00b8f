/*
 * Dialog fragment without a title that shows one line of text. The text is passed to newInstance
 * and stored as the "BUNDLE_KEY_TEXT" argument; onCreate reads it and onCreateView places it in
 * the layout's text view.
 */
package com.fendarix.wyapps.agent.ui;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fendarix.wyapps.agent.R;

public class LoadingDialogFragment extends DialogFragment {

    private String text;
    private TextView textView;

    public static LoadingDialogFragment newInstance(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_TEXT", text);

        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readTextArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_loading_fragment, container, false);
        initViews(view);

        return view;
    }

    /**
     * Falls back to an empty string when the key is absent; getArguments() returns null for an
     * instance not created through newInstance.
     */
    private void readTextArgument() {
        text = getArguments().getString("BUNDLE_KEY_TEXT", "");
    }

    private void initViews(View view) {
        textView = (TextView) view.findViewById(R.id.textview);

        textView.setText(text);
    }
}
