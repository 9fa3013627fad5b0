/*
 * Shows one Car's plate, room number, owner name, phone number and fixed or temporary type in a
 * custom-styled dialog. A tap on the phone icon opens the dialer with the owner's number. The Car
 * and Context are captured at construction and are read only after onCreate inflates the layout
 * and initView binds the views.
 */
package com.pelnezo.ivms8700.park;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.park.bean.Car;

public class CarInfoDialog extends Dialog implements View.OnClickListener {

	
	private Car mCar;
	
	private TextView mTvOwnerAddress;
	
	private TextView mTvCarType;
	
	private TextView mTvOwnerPhone;
	
	private Context mContext;
	
	public CarInfoDialog(Context context, Car car) {
		super(context, R.style.CustomDialog);
		this.mCar = car;
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_info_dialog);
		initView();
	}

	/**
	 * Texts are filled only when a car was supplied; with a null car the layout's default texts
	 * stay in place.
	 */
	private void initView() {
		View mViewCall = findViewById(R.id.img_phone);
		TextView tvCarNo = (TextView) findViewById(R.id.tv_car_NO);
		this.mTvOwnerAddress = (TextView) findViewById(R.id.tv_user_address);
		TextView mtvOwnerName = (TextView) findViewById(R.id.tv_user_name);
		this.mTvOwnerPhone = (TextView) findViewById(R.id.tv_user_phone);
		this.mTvCarType = (TextView) findViewById(R.id.tv_car_type);
		
		mViewCall.setOnClickListener(this);
		
		if (this.mCar!=null) {
			tvCarNo.setText(this.mCar.getLicensePlate());
			mTvOwnerAddress.setText(this.mCar.getRoomNumber());
			mtvOwnerName.setText(this.mCar.getOwner());
			mTvOwnerPhone.setText(this.mCar.getPhoneNumber());
			// The icon background is dimmed to alpha 100 of 255 when there is no phone number and
			// made fully opaque otherwise, hinting that a tap will do nothing.
			if (mViewCall.getBackground()!=null) {
				if (StringUtil.isStrEmpty(this.mCar.getPhoneNumber())) {
					mViewCall.getBackground().setAlpha(100);
				} else {
					mViewCall.getBackground().setAlpha(255);
				}
			}
			
			// Car type 0 is shown as a fixed car, and any other value as temporary.
			if (this.mCar.getCarType()==0&&this.mContext!=null) {
				mTvCarType.setText(this.mContext.getString(R.string.car_fix));
			} else {
				mTvCarType.setText(this.mContext.getString(R.string.car_temp));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_phone:
			Intent intent = new Intent(Intent.ACTION_DIAL);
			String phone = mCar.getPhoneNumber();
			// An empty number leaves the dialog open and does nothing; FLAG_ACTIVITY_NEW_TASK lets
			// the dialer start from a context that may not be an Activity.
			if (!StringUtil.isStrEmpty(phone)) {
				intent.setData(Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (mContext!=null) {
					mContext.startActivity(intent);
				}
				this.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
