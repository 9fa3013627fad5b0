/*
 * Base screen for the gesture-lock activities. onCreate inflates the pattern layout and binds the
 * message text, the pattern grid and the login-password link, then calls initTitleView, which
 * subclasses can override. Subclasses call postClearPatternRunnable to wipe a rejected drawing
 * after a delay. They call removeClearPatternRunnable to cancel that pending wipe.
 */
package com.pelnezo.ivms8700.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.widget.PatternView;

public class BasePatternActivity extends BaseActivity {

	protected TextView txtMessage;
    protected PatternView patternView;
    protected TextView tv_check_login_pwd;

    /**
     * Delay in milliseconds before a rejected drawing is wiped from the grid.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pl_base_pattern_activity);

        txtMessage = (TextView) findViewById(R.id.pl_message_error_pswd);
        patternView = (PatternView) findViewById(R.id.pl_pattern);
        tv_check_login_pwd = (TextView) findViewById(R.id.tv_check_login_pwd);
        // Runs last so an overriding initTitleView can use the three views bound above.
        initTitleView();
    }

    protected void initTitleView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mBack = findViewById(R.id.title_back);
        // The operation button on the right of the title bar is not used on these screens.
        findViewById(R.id.title_operation).setVisibility(View.GONE);
    }

    protected void removeClearPatternRunnable() {
    	patternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Cancelling first keeps at most one wipe pending, so each call restarts the full
        // two-second wait.
        removeClearPatternRunnable();
        patternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

}
