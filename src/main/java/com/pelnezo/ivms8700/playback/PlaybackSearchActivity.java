/*
 * Lets the user pick a playback date and a recording storage medium, then returns them to the
 * calling screen. onCreate sets the date picker to ConstantPlayBack.TIME when it is positive,
 * otherwise to today, and no later day can be chosen. It also builds one radio button per
 * recording position taken from the intent. OK returns midnight of the chosen day, plus the
 * checked medium and its index when one is checked. Back and the title back button return the
 * cancel code with no data.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;

import java.util.Calendar;

/**
 * 回放搜索：选择回放的日期和录像存储介质，按ConstantPlayBack.PlayBack的结果码和extra返回
 */
public class PlaybackSearchActivity extends BaseActivity implements View.OnClickListener {

	private DatePicker mDatePicker;
	private RadioGroup mMediumGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_search_activity);
		initeBaseView();
		mTitle.setText(R.string.playback_search_title);
		mBack.setOnClickListener(this);
		findViewById(R.id.playback_search_ok).setOnClickListener(this);

		// 默认为当前回放的日期，不能选今天以后
		mDatePicker = (DatePicker) findViewById(R.id.playback_search_date);
		Calendar day = Calendar.getInstance();
		// A TIME of 0 or less keeps the current date and time.
		if (ConstantPlayBack.TIME > 0) {
			day.setTimeInMillis(ConstantPlayBack.TIME);
		}
		mDatePicker.setMaxDate(System.currentTimeMillis());
		mDatePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

		initMediums(getIntent().getStringExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_RECORDPOS));
	}

	/**
	 * 监控点的录像存储位置(如"1,3")各成一个选项，选项序号即guid序号
	 */
	private void initMediums(String recordPos) {
		mMediumGroup = (RadioGroup) findViewById(R.id.playback_search_medium_group);
		// A null or empty extra gives a single option of MEDIUM_TYPE; "1,3" gives two options with
		// tags 1 and 3.
		String[] mediums = TextUtils.isEmpty(recordPos) ? new String[] { String.valueOf(ConstantPlayBack.MEDIUM_TYPE) }
				: recordPos.split(",");
		for (int i = 0; i < mediums.length; i++) {
			int medium;
			try {
				medium = Integer.parseInt(mediums[i].trim());
			} catch (NumberFormatException e) {
				// An unparsable entry is skipped but i still advances, so "1,x,3" makes buttons
				// with ids 1 and 3 and guid indexes 0 and 2.
				continue;
			}
			RadioButton button = new RadioButton(this);
			// The id is the entry index plus 1, and the OK handler subtracts 1 to get the guid
			// index back.
			button.setId(i + 1);
			button.setTag(medium);
			button.setText(getMediumName(medium));
			mMediumGroup.addView(button);
			// If GUIDINDEX is out of range or points at a skipped entry, no button starts checked.
			if (i == ConstantPlayBack.GUIDINDEX) {
				mMediumGroup.check(button.getId());
			}
		}
	}

	private int getMediumName(int medium) {
		switch (medium) {
		case ConstantPlayBack.PlayBack.RECORD_TYPE_PU:
			return R.string.playback_medium_pu;
		case ConstantPlayBack.PlayBack.RECORD_TYPE_NVR:
			return R.string.playback_medium_nvr;
		case ConstantPlayBack.PlayBack.RECORD_TYPE_CVM:
			return R.string.playback_medium_cvm;
		default:
			// Any medium value not matched above shows the NVT name.
			return R.string.playback_medium_nvt;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			cancel();
			break;
		case R.id.playback_search_ok:
			Calendar day = Calendar.getInstance();
			// Midnight in the local time zone of the chosen day; the next line clears the
			// milliseconds Calendar.getInstance kept.
			day.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), 0, 0, 0);
			day.set(Calendar.MILLISECOND, 0);
			Intent data = new Intent();
			data.putExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_TIME, day.getTimeInMillis());
			// When nothing is checked the id is -1, the lookup returns null, and the medium and
			// index extras are left out.
			View checked = mMediumGroup.findViewById(mMediumGroup.getCheckedRadioButtonId());
			if (checked != null) {
				data.putExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_MEDIUM, (Integer) checked.getTag());
				data.putExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_GUID_INDEX, checked.getId() - 1);
			}
			setResult(ConstantPlayBack.PlayBack.RESULT_CODE_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Used by both the title back button and the system back key, so the caller gets the cancel
	 * code either way.
	 */
	private void cancel() {
		setResult(ConstantPlayBack.PlayBack.RESULT_CODE_CANCEL);
		finish();
	}
}
