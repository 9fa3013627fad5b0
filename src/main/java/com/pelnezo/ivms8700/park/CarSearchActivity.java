/*
 * Looks up a car by plate number, typed in or returned by GetCarNumActivity, and shows the car
 * found in a CarInfoDialog. searchCar checks the input and the network, shows a loading dialog and
 * starts SearchCarTask. The task calls CarBusiness.searchCar with a callback that fills the task's
 * car field, then returns that field. onPostExecute separates three outcomes: a car, an answer
 * without a car, and no answer at all.
 */
package com.pelnezo.ivms8700.park;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.park.bean.Car;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 车辆查询：输入或扫描车牌号，查询车辆信息并弹窗显示
 */
public class CarSearchActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CarSearchActivity.class.getSimpleName();
	private static final int REQUEST_SCAN_CAR_NUM = 1;

	private EditText edtCarNum;
	private SearchCarTask mSearchCarTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_search_activity);
		initeBaseView();
		mTitle.setText(R.string.home_model_name_park_search);
		mBack.setOnClickListener(this);
		edtCarNum = (EditText) findViewById(R.id.edt_car_num);
		findViewById(R.id.btn_car_scan).setOnClickListener(this);
		findViewById(R.id.btn_car_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_car_scan:
			// The scan screen's result comes back in onActivityResult under this request code.
			startActivityForResult(new Intent(this, GetCarNumActivity.class), REQUEST_SCAN_CAR_NUM);
			break;
		case R.id.btn_car_search:
			searchCar(edtCarNum.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN_CAR_NUM && resultCode == RESULT_OK && data != null) {
			// The scanned plate replaces the field text and is searched at once.
			String carNum = data.getStringExtra("CarNum");
			edtCarNum.setText(carNum);
			searchCar(carNum);
		}
	}

	private void searchCar(String carNum) {
		if (StringUtil.isStrEmpty(carNum)) {
			Toaster.showShort(this, R.string.input_keyword_to_search);
			return;
		}
		if (!HttpUtil.isNetWorkConnected(this)) {
			Toaster.showShort(this, R.string.networkOffline);
			return;
		}
		// While a search is RUNNING, new requests are ignored, including one that comes from a
		// scan result.
		if (mSearchCarTask != null && mSearchCarTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
		mSearchCarTask = new SearchCarTask();
		mSearchCarTask.execute(carNum);
	}

	/**
	 * 查询车辆(同步请求，在后台线程执行)
	 */
	private class SearchCarTask extends AsyncTask<String, Void, Car> {

		/** 平台是否已应答 */
		private boolean isAnswered = false;
		private Car car;

		@Override
		protected Car doInBackground(String... params) {
			// Relies on searchCar delivering the callback before it returns; if it arrived later,
			// car would still be null at return.
			CarBusiness.getInstance().searchCar(params[0], new NetCallBackJson(CarSearchActivity.this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger.i(TAG, "searchCar onSuccess--->" + responseString);
					isAnswered = true;
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String carData = JSONUtil.getValue(jsonObject, "Params", "");
						// A car is parsed only when Status is 200 and Params is non-empty; e.g.
						// Status 200 with an empty Params leaves car null but isAnswered true,
						// which shows the not-found toast.
						if (200 == JSONUtil.getValue(jsonObject, "Status", -1) && !StringUtil.isStrEmpty(carData)) {
							car = new Gson().fromJson(carData, Car.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return car;
		}

		@Override
		protected void onPostExecute(Car result) {
			UIUtils.cancelProgressDialog();
			if (result != null) {
				new CarInfoDialog(CarSearchActivity.this, result).show();
			} else if (isAnswered) {
				Toaster.showShort(CarSearchActivity.this, R.string.car_search_not_found);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearchCarTask != null) {
			// Cancelling keeps onPostExecute from running for a destroyed screen.
			mSearchCarTask.cancel(true);
			mSearchCarTask = null;
		}
	}
}
