/*
 * Stream quality picker that maps three radio buttons to stream type codes in Config: high is 1,
 * fluent is 2 and standard is 3. On open it checks the button for the stored code, and any other
 * stored value shows as fluent. Choosing a button saves its code, broadcasts a stream-type refresh
 * and closes the screen.
 */
package com.pelnezo.ivms8700.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.base.BaseActivity;

public class StreamSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_stream_select);
		init();
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.tx_stream);
		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.ip_save_btn_bg);
		findViewById(R.id.title_operation).setVisibility(View.GONE);

		RadioButton rb_fluent = (RadioButton) findViewById(R.id.rb_fluent);
		RadioButton rb_standard = (RadioButton) findViewById(R.id.rb_standard);
		RadioButton rb_high = (RadioButton) findViewById(R.id.rb_high);
		switch (Config.getIns().getStreamType()) {
		case 1:
			rb_high.setChecked(true);
			break;
		case 2:
			rb_fluent.setChecked(true);
			break;
		case 3:
			rb_standard.setChecked(true);
			break;
		default:
			rb_fluent.setChecked(true);
			break;
		}

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// An unknown id falls back to code 2, the same default used when reading the
				// stored value.
				switch (radioButtonId) {
				case R.id.rb_fluent:
					Config.getIns().setStreamType(2);
					break;
				case R.id.rb_standard:
					Config.getIns().setStreamType(3);
					break;
				case R.id.rb_high:
					Config.getIns().setStreamType(1);
					break;
				default:
					Config.getIns().setStreamType(2);
					break;
				}
				// The broadcast is sent after Config is written, so receivers that read Config get
				// the new code.
				sendBroadcast(new Intent("com.pelnezo.ivms8700.stream_type_refresh"));
				finish();
			}
		});
	}
}
