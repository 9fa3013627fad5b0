/*
 * Records a new gesture pattern in two passes, a first drawing and a matching confirmation, driven
 * by the Stage enum through updateStage. PatternView callbacks feed onPatternDetected, which keeps
 * the first valid drawing and compares the second against it. A match waits one second through
 * MyHandler, then saves the pattern via PatternLockUtils, returns RESULT_OK and finishes. A
 * mismatch shows a title-bar reset button that restarts from the first pass. The stage and the
 * first pattern are saved across recreation.
 */
package com.pelnezo.ivms8700.gesture;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PatternUtils;
import com.pelnezo.ivms8700.util.PreferenceContract;
import com.pelnezo.ivms8700.util.PreferenceUtils;
import com.pelnezo.ivms8700.widget.PatternView;
import com.pelnezo.ivms8700.widget.PatternView.Cell;
import com.pelnezo.ivms8700.widget.PatternView.DisplayMode;
import com.pelnezo.ivms8700.widget.ViewAccessibilityCompat;

import java.util.ArrayList;
import java.util.List;

public class SetPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener, View.OnClickListener{
    /**
     * Wait between a correct confirmation and saving and finishing; input stays disabled during it
     * because ConfirmCorrect turns it off.
     */
    private static final int DELAY_1S = 1000;
	private static final String KEY_PATTERN = "pattern";
    private static final String KEY_STAGE = "stage";
    
    private View titleLayoutRight;
    /**
     * Hidden until a confirmation mismatch; clicking it restarts from the first pass.
     */
    private View btnReset;
    
    private Stage stage;
    private MyHandler mHandler = new MyHandler();
    /**
     * Set once a valid first pattern exists; it decides the prompt at stroke start and the stage
     * to return to after a too-short drawing.
     */
    private boolean isFirstGestureFinished=false;
    
    
	/**
	 * Created with the activity, so it runs on the main looper; being an inner class, it can read
	 * the pattern field when the message fires.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		public static final int WHAT_FINISH = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Saves the first recorded pattern, clears both PatternLockUtils flags, then reports
			// RESULT_OK and finishes.
			if(msg.what == WHAT_FINISH){
				PatternLockUtils.isNeedShowPatternLock=false;
				PatternLockUtils.isHomeKeyPressed=false;
				SetPatternActivity.this.onSetPattern(pattern);
				SetPatternActivity.this.setResult(RESULT_OK);
				SetPatternActivity.this.finish();
			}
		}
	}
    
    /**
     * Copy of the first valid drawing; confirmations are checked against it.
     */
    private List<Cell> pattern;
    
    /**
     * Each stage pairs a prompt string with whether the view accepts input; DrawValid and
     * ConfirmCorrect disable input.
     */
    private static enum Stage{
        Draw(R.string.pl_draw_pattern,true),
    	DrawTooShort(R.string.pl_pattern_too_short,true),
        DrawValid(R.string.pl_pattern_recorded,false),
        Confirm(R.string.pl_confirm_pattern,true),
        ConfirmWrong(R.string.change_pswd_new_pswd_not_same,true),
        ConfirmCorrect(R.string.pl_pattern_success, false);
    	
    	public final boolean patternEnabled;
    	public final int messageId;
    	
    	private Stage(int messageId,boolean patternEnabled){
    		this.messageId=messageId;
    		this.patternEnabled=patternEnabled;
    	}
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved by ordinal, so reordering the constants would change how saved states are read
    	// back.
    	outState.putInt(KEY_STAGE, stage.ordinal());
    	if(pattern!=null){
    		outState.putString(KEY_PATTERN, PatternUtils.patternToString(pattern));
    	}
    }

	/**
	 * Reset clears the first-pass flag and returns to Draw, which also clears the view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_txt_right:
			btnReset.setVisibility(View.GONE);
			isFirstGestureFinished=false;
			updateStage(Stage.Draw);
			txtMessage.setText(R.string.pl_draw_pattern);
			txtMessage.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPatternStart() {
		removeClearPatternRunnable();
        patternView.setDisplayMode(DisplayMode.Correct);
        if (isFirstGestureFinished) {
			txtMessage.setText(R.string.pl_confirm_pattern);
		}else {
			txtMessage.setText(R.string.pl_draw_pattern);
		}
        txtMessage.setTextColor(getResources().getColor(android.R.color.black));
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		
	}

	@Override
	public void onPatternDetected(List<Cell> newPattern) {
		// updateStage shows the too-short error, then the stage is set back directly without
		// another updateStage call, so the error and the wrong display remain; for example, 3
		// cells during confirmation return to Confirm and keep the first pattern.
		if (newPattern.size() < 4){
			updateStage(Stage.DrawTooShort);
			stage=isFirstGestureFinished? Stage.Confirm : Stage.Draw;
		}else {
			switch (stage) {
			case Draw:
				if (!isFirstGestureFinished) {
					// Keeps its own copy rather than the list passed in by the view.
					pattern = new ArrayList<Cell>(newPattern);
				}
				updateStage(Stage.DrawValid);
				break;
			case Confirm:
			case ConfirmWrong:
				// List.equals checks the cells in order, so the same cells drawn in reverse count
				// as a mismatch.
				if (newPattern.equals(pattern)){
					updateStage(Stage.ConfirmCorrect);
				}else{
					updateStage(Stage.ConfirmWrong);
					btnReset.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPatternCleared() {
		removeClearPatternRunnable();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initTitleView();
		mTitle.setText(R.string.set_pattern_title);
		txtMessage.setText(R.string.pl_draw_pattern);
		// Stealth mode is read once here, from the same preference PatternLockActivity uses.
		patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(this);
        // A fresh start begins at Draw; recreation restores the saved pattern, if any, and the
        // saved stage.
        if(savedInstanceState==null){
        	updateStage(Stage.Draw);
        }else{
        	final String patternString=savedInstanceState.getString(KEY_PATTERN);
        	if(patternString!=null){
        		pattern=PatternUtils.stringToPattern(patternString);
        	}
        	updateStage(Stage.values()[savedInstanceState.getInt(KEY_STAGE)]);
        }
	}
	
	@Override
	protected void initTitleView() {
		super.initTitleView();
		// Shows the title's right area and hides its icon, using the text view as the reset
		// button.
		titleLayoutRight = findViewById(R.id.title_operation);
		titleLayoutRight.setVisibility(View.VISIBLE);
		findViewById(R.id.title_ic_right).setVisibility(View.GONE);
		btnReset = findViewById(R.id.title_txt_right);
		btnReset.setOnClickListener(this);
	}
	
	protected boolean isStealthModeEnabled() {
		return !PreferenceUtils.getBoolean("pref_key_pattern_visible",PreferenceContract.DEFAULT_PATTERN_VISIBLE,this);		
	}
	
	protected void onSetPattern(List<Cell> pattern){
		PatternLockUtils.setPattern(pattern);
	}
	
	private void updateStage(Stage newStage) {
        final Stage previousStage = stage;
        stage = newStage;
        if(stage==Stage.DrawTooShort){
        	// The too-short prompt is formatted with the minimum of 4 cells and shown in the error
        	// colour.
        	txtMessage.setText(getString(stage.messageId,4));
        	txtMessage.setTextColor(getResources().getColor(R.color.gesture_password_color_error));
        }else {
			txtMessage.setText(stage.messageId);
		}
		// Input is turned on or off from the new stage's flag before any stage-specific work.
		patternView.setInputEnabled(stage.patternEnabled);
		switch (stage) {
		case Draw:
			patternView.clearPattern();
			break;
		case Confirm:
			patternView.clearPattern();
			break;
		case ConfirmWrong:
			txtMessage.setTextColor(getResources().getColor(R.color.gesture_password_color_error));
			patternView.setDisplayMode(DisplayMode.Wrong);
            postClearPatternRunnable();
			break;
		case DrawTooShort:
			patternView.setDisplayMode(DisplayMode.Wrong);
            postClearPatternRunnable();
			break;
		case DrawValid:
			// DrawValid is transient: it immediately re-enters updateStage with Confirm, which
			// clears the view and shows the confirm prompt, and only then marks the first pass as
			// done.
			updateStage(Stage.Confirm);
			isFirstGestureFinished=true;
			break;
		case ConfirmCorrect:
			// The finish is deferred so the success message stays visible for one second.
			mHandler.sendEmptyMessageDelayed(MyHandler.WHAT_FINISH, DELAY_1S);
			break;
		}
		// If the stage changed, update the accessibility text.
        if(previousStage!=stage){
        	/*
             * Interface improvement: accessibility purposes
             *
             * Enables the announcement of the text when the view accessibility is enabled
             */
        	ViewAccessibilityCompat.announceForAccessibility(txtMessage, txtMessage.getText());
        	
        }
		
	}

}
