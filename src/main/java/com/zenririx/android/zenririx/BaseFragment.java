package com.zenririx.android.zenririx;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. BaseActivity hands network changes and dialog results to every
 * BaseFragment it holds; the defaults do nothing, subclasses override what they need.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null while the fragment is not attached to a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void onNetworkConnected(boolean isConnected) {

    }

    public void onDialogResult(int requestCode, int result) {

    }
}
