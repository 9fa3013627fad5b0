/*
 * Shows a full-screen dialog with a cyclic numeric wheel running from 0 to a maximum given by the
 * caller, and reports the chosen score through callbacks. onCreate builds the wheel, and
 * updateWheel rebuilds it. When scrolling stops, the scroll listener copies the wheel position
 * into curScore, and the OK button passes that value to the OK listener. Cancel goes to its
 * listener if one is set and otherwise closes the dialog; OK does not close the dialog itself.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.wheelview.NumericWheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.OnWheelScrollListener;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.util.Calendar;

public class ScorePickDialog extends Dialog implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private Activity mActivity;
	private WheelView wheelScore;
	private NumericWheelAdapter numericWheelAdapter;
	private View btnCancel, btnOk;
	private int maxScore;
	/**
	 * Lower bound of the wheel; because it is 0, a wheel index equals the score, e.g. index 7 is
	 * score 7.
	 */
	private final int MIN_SCORE = 0;
	/**
	 * Set to 0 only in the constructor and kept across updateWheel, which puts the wheel back on
	 * it.
	 */
	private int curScore;// 当前分数
	private OnOkClickListener okClickListener;
	private OnCancelClickListener cancelClickListener;

	public interface OnCancelClickListener {
		void onCancelClick();
	}

	public interface OnOkClickListener {
		void onOkClick(int score);
	}

	public ScorePickDialog(Activity context, int maxScore) {
		super(context, R.style.chain_time_dialog);
		this.mActivity = context;
		this.curScore = 0;
		this.maxScore = maxScore;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_score_pick_layout);
		Window dialogWindow = this.getWindow();

		// Makes the dialog window fill the screen in both directions.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		initView();
		initDatePick();
	}

	private void initView() {
		wheelScore = (WheelView) this.findViewById(R.id.chain_rating_score);
		btnCancel = this.findViewById(R.id.chain_score_cancel);
		btnCancel.setOnClickListener(this);
		btnOk = this.findViewById(R.id.chain_score_ok);
		btnOk.setOnClickListener(this);
	}

	private void initDatePick() {
		Calendar calendar = Calendar.getInstance();
		// The adapter covers MIN_SCORE to maxScore inclusive; calling this again from updateWheel
		// replaces it, so a new maximum takes effect.
		numericWheelAdapter = new NumericWheelAdapter(MIN_SCORE, maxScore);
		wheelScore.setAdapter(numericWheelAdapter);
		wheelScore.setLabel("");
		wheelScore.setCyclic(true);
		wheelScore.addScrollingListener(scrollListener);
		// Turns the stored score back into a wheel index before selecting it.
		setWheelScore(curScore - MIN_SCORE);
	}

	private void setWheelScore(int indexScore) {
		wheelScore.setCurrentItem(indexScore);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Stores the index, which equals the score only because MIN_SCORE is 0.
			curScore = wheel.getCurrentItem();
		}
	};

	public void updateWheel(Activity context, int maxScore) {
		this.mActivity = context;
		this.maxScore = maxScore;
		initDatePick();
	}

	public void setOnCancelClickListener(OnCancelClickListener cancelClickListener) {
		this.cancelClickListener = cancelClickListener;
	}

	public void setOnOkClickListener(OnOkClickListener okClickListener) {
		this.okClickListener = okClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chain_score_cancel:
				if(cancelClickListener  != null){
					cancelClickListener.onCancelClick();
				}else{
					dismiss();
				}
				break;
			case R.id.chain_score_ok:
				if(okClickListener != null){
					// Dismissal is left to the OK listener; with no listener set, the tap does
					// nothing.
					okClickListener.onOkClick(curScore);
				}
				break;
		}
	}
}
