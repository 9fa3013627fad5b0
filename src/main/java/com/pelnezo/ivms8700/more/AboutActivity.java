/*
 * Shows an About screen with the app name and the build information that Utils.getBuildInfo
 * returns for this context, inside the shared title bar whose back button closes the screen.
 */
package com.pelnezo.ivms8700.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private TextView mAboutAppName;
    private TextView mAboutVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_more_about);
        initView();
    }

    private void initView() {
        // mTitle and mBack are inherited from BaseActivity and are assigned here, after
        // setContentView, because findViewById needs the inflated layout.
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_about_title);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title bar's operation control has no use on this screen, so it is hidden without
        // reserving space.
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        mAboutAppName = (TextView) findViewById(R.id.about_app_name);
        mAboutAppName.setText(R.string.app_name);
        mAboutVersionText = (TextView) findViewById(R.id.about_version_text);
        mAboutVersionText.setText(Utils.getBuildInfo(this));
    }

}
