package com.calvanix.photoeditor.base;

import android.support.v4.app.Fragment;

/**
 * Base for the app's support-library fragments.
 */
public class BaseFragment extends Fragment {
}
