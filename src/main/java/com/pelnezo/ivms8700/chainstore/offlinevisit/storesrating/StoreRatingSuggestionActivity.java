/*
 * Screen for entering or viewing a store rating suggestion, driven by the "history" and
 * "suggestion" intent extras. In edit mode the text is prefilled from the prior suggestion, and
 * each typed change is checked with RegExpUtil and undone if invalid. The tick button returns the
 * trimmed text as a "suggestion" extra with RESULT_OK. In history mode the text is shown read-only
 * at full height. The back button always finishes with RESULT_CANCELED.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.RegExpUtil;

public class StoreRatingSuggestionActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    /** 标题栏的后退图标*/
    private ImageView backIcon = null;
    private EditText  suggestion = null;
    private boolean isHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_rating_suggestion);
        // initView must run first so the suggestion EditText exists before initData fills it.
        initView();
        initData();
    }


    private void initView() {
        initTitleView();
        suggestion = (EditText) findViewById(R.id.store_rating_suggestion_edit);

        suggestion.addTextChangedListener(new TextWatcher() {
            // start and count remember the range of the last inserted text, so afterTextChanged
            // can remove just that range.
            int start = 0;
            int count = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if(temp.length() > 0) {
                    // On an invalid result the new characters are deleted: with "ab" and "c" typed
                    // at the end, start is 2 and count is 1, so delete(2, 3) restores "ab". The
                    // delete fires the watcher again with count 0, and the shortened text is
                    // checked once more.
                    if(!RegExpUtil.isValidChainSuggestion(temp)) {
                        Toaster.showLong(StoreRatingSuggestionActivity.this, R.string.arranged_score_rating_suggestion_invalid);
                        s.delete(start, start + count);
                    }
                }
            }
        });
    }

    private void initData() {
        mTitle.setText(R.string.arranged_score_rating_suggestion);
        isHistory = getIntent().getBooleanExtra("history", false);
        // History mode shows the stored suggestion or a no-suggestion tip, disables editing and
        // stretches the field to the full parent height.
        if(isHistory) {
            String sugg = getIntent().getStringExtra("suggestion");
            if(TextUtils.isEmpty(sugg)) {
                suggestion.setText(R.string.offline_history_plan_no_suggestion_tip);
            } else {
                suggestion.setText(sugg);
            }

            suggestion.setEnabled(false);
            ViewGroup.LayoutParams params = suggestion.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            suggestion.setLayoutParams(params);
        } else {
            String priorSugg = "" + getIntent().getStringExtra("suggestion");
            suggestion.setText(priorSugg);
            // The cursor is placed after the prefilled text so typing continues at the end.
            suggestion.setSelection(priorSugg.length());
        }
    }

    private void initTitleView() {
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.title_back_icon);
        mTitle = (TextView) findViewById(R.id.title_title);
        // The tick button is hidden when isHistory is set; otherwise it gets the click listener
        // and the hook icon.
        View opr = findViewById(R.id.title_operation);
        if(isHistory) {
            opr.setVisibility(View.GONE);
        } else {
            opr.setOnClickListener(this);
            mRightImg = (ImageView) findViewById(R.id.title_ic_right);
            mRightImg.setImageResource(R.drawable.ic_head_hook);
        }

    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.title_operation:
                if(!isHistory) {
                    InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the check, so it is gone even when the
                    // empty-text toast shows.
                    mInputMethodManager.hideSoftInputFromWindow(suggestion.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String suggTemp = suggestion.getText().toString().trim();
                    // Blank or whitespace-only input is refused with a toast, and the screen stays
                    // open.
                    if(TextUtils.isEmpty(suggTemp)) {
                        Toaster.showShort(this, R.string.offline_rating_plan_no_suggest);
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("suggestion", suggTemp);
                    setResult(Activity.RESULT_OK, data);
                    Toaster.showShort(this, R.string.offline_rating_plan_suggest_save_success);
                    finish();
                }
                break;
        }
    }
}
