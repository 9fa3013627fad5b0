/*
 * Base fragment that keeps the activity passed to onAttach and by default does not intercept back
 * presses.
 */
package com.pelnezo.ivms8700.home.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment implements IFragmentBackPressListener {
    private Activity mHostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostActivity = activity;
    }

    /**
     * 
     * 获取宿主activity<BR>
     */
    public Activity getHostActivity() {
        return mHostActivity;
    }

    @Override
    public boolean onInterceptBackPressEvent() {
        // Returning false reports the back press as not intercepted; subclasses override this to
        // take it.
        return false;
    }

}
