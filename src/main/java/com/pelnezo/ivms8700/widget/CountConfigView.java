/*
 * Provides a compound counter view with minus and add buttons around an editable number. onClick
 * parses the current text, steps it by one within 0 to 999, and writes it back; getCountValue
 * reads the same text and treats blank as 0.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

/**
 * 自定义数量添加
 */
public class CountConfigView extends LinearLayout implements View.OnClickListener {

	private View btnMinus;
	private View btnAdd;
	private EditText edtCount;

	private View layoutView;

	public CountConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutView = LayoutInflater.from(context).inflate(R.layout.widget_count_config_layout, this, true);

		initView();
	}

	private void initView() {
		btnMinus = layoutView.findViewById(R.id.v_minus);
		btnAdd = layoutView.findViewById(R.id.v_add);
		btnMinus.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		edtCount = (EditText) layoutView.findViewById(R.id.edt_count);
		edtCount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当编辑框获取到焦点，将光标移动到最后，不要选中所有
				if (hasFocus) {
					EditText edit = (EditText) v;
					if (!edit.getText().toString().isEmpty()) {
						int lastIndex = edit.getText().toString().length();
						edit.setSelection(lastIndex);
					}
				}
			}
		});
	}

	public int getCountValue() {
		String countStr = edtCount.getText().toString().trim();
		// Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
		return countStr.isEmpty() ? 0 : Integer.valueOf(countStr);
	}

	@Override
	public void onClick(View v) {
		String strCount = edtCount.getText().toString();
		if (strCount.isEmpty()) {
			strCount = "0";
		}

		// Non-numeric text, including text with surrounding spaces, makes this throw
		// NumberFormatException.
		int currentValue = Integer.valueOf(strCount);

		if (btnMinus == v) {
			// Minus stops at 0 and add stops at 999. Example: 0 minus stays 0, 5 add becomes 6,
			// and 999 add stays 999. A typed 1500 is not raised by add, but minus lowers it to
			// 1499.
			currentValue = currentValue > 0 ? --currentValue : currentValue;
		} else if (btnAdd == v) {
			currentValue = currentValue < 999 ? ++currentValue : currentValue;
		}

		edtCount.setText(String.valueOf(currentValue));
	}
}
