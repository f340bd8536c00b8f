package com.dravofen.android.base;

import androidx.fragment.app.Fragment;

/**
 * 碎片基类。
 */
public class BaseFragment extends Fragment {
}
