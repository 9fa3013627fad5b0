/*
 * Shows a visitor's details in a dialog and registers the visit when the register button is
 * pressed. setData stores a VisitorInfoParam and fills the views that initView bound in the
 * constructor, so it must be called with a non-null value before the button is used. A click
 * checks the network, shows a loading dialog and starts a VisitorRegistTask, which calls
 * VisitorBusiness.visitorRegister on a background thread. The HTTP callback stores the parsed
 * reply in the response field and shows a toast; onPostExecute then hides the loading dialog and
 * closes this dialog only when the reply status is 200.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorRegisterResponse;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import org.apache.http.Header;

public class VisitorInfoDialog extends Dialog implements View.OnClickListener {

	private final String TAG = VisitorInfoDialog.class.getSimpleName();
	private VisitorInfoParam mVisitInfoParam;
	private TextView txtName;
	private ImageView imgGender;
	private ImageView imgVip;
	private TextView txtPopulation;
	private TextView txtPhoneNumber;
	private TextView txtCarNumber;
	private TextView txtMasterName;
	private TextView txtMasterRoomNumber;
	private TextView txtAppointmentTime;
	private TextView txtReason;
	private Button btnRegister;

	/**
	 * Kept so that a new registration is refused while this task is still RUNNING.
	 */
	private VisitorRegistTask mVisitorRegistTask;
	private Activity mActivity;

	public VisitorInfoDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		mActivity = activity;
		// The layout must be set before initView, because findViewById returns null for views that
		// are not yet inflated.
		setContentView(R.layout.pelnezo_guest_info_layout);
		initView();
	}

	public void setData(VisitorInfoParam visitInfoParam) {
		mVisitInfoParam = visitInfoParam;
		setDataToUI();
	}

	private void setDataToUI() {
		if (null == mVisitInfoParam) {
			Logger.i(TAG, "setDataToUI:null == mVisitInfoParam");
			return;
		}
		txtName.setText(mVisitInfoParam.getVisitorName());
		setImgGender(mVisitInfoParam.getVisitorSex());
		setImgVip(mVisitInfoParam.getIsVip());
		// %d needs an integer population; for example 3 is shown as 3人.
		txtPopulation.setText(String.format("%d人", mVisitInfoParam.getPopulation()));
		txtPhoneNumber.setText(mVisitInfoParam.getPhoneNumber());
		txtCarNumber.setText(mVisitInfoParam.getCarNumber());
		txtMasterName.setText(mVisitInfoParam.getMasterName());
		txtMasterRoomNumber.setText(mVisitInfoParam.getMasterRoomNumber());
		txtAppointmentTime.setText(handleAppointmentTime());
		txtReason.setText(mVisitInfoParam.getReason());
	}

	/**
	 * 处理预约时间，去掉开始和结束时间中第一个“-”及其之前的部分
	 * 
	 * @return
	 */
	private String handleAppointmentTime() {
		// Returns an empty string when either time is empty; otherwise each time loses everything
		// up to and including its first hyphen, so "ab-cd" and "ef-gh" give "cd - gh", and a time
		// with no hyphen is kept whole.
		String result = "";
		String strStartTime = mVisitInfoParam.getStartTime();
		String strEndTime = mVisitInfoParam.getEndTime();
		if (TextUtils.isEmpty(strStartTime) || TextUtils.isEmpty(strEndTime)) {
			return result;
		}
		int indexStart = strStartTime.indexOf("-");
		int indexEnd = strEndTime.indexOf("-");
		if (-1 != indexStart) {
			strStartTime = strStartTime.substring(indexStart + 1);
		}
		if (-1 != indexEnd) {
			strEndTime = strEndTime.substring(indexEnd + 1);
		}
		StringBuffer sb = new StringBuffer(strStartTime);
		sb.append(" - ").append(strEndTime);
		return sb.toString();
	}

	/**
	 * 设置性别图片
	 * 
	 * @param gender
	 */
	private void setImgGender(int gender) {
		// Only 2 shows the female icon; 1 and any other value, such as 0 or 3, are mapped to 1 and
		// show the male icon.
		gender = (1 == gender || 2 == gender) ? gender : 1;
		int resId = 0;
		switch (gender) {
		case 1:
			resId = R.drawable.visit_info_gender_male;
			break;
		case 2:
			resId = R.drawable.visit_info_gender_female;
			break;
		default:
			resId = R.drawable.visit_info_gender_male;
			break;
		}
		imgGender.setImageResource(resId);
	}

	/**
	 * 设置vip图片
	 * 
	 * @param isVip
	 */
	private void setImgVip(String isVip) {
		// The vip badge is visible only for the exact string "1"; null, empty or "0" hide it, and
		// INVISIBLE keeps its space in the layout.
		if (!TextUtils.isEmpty(isVip) && isVip.equals("1")) {
			imgVip.setVisibility(View.VISIBLE);
		} else {
			imgVip.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {
		txtName = (TextView) findViewById(R.id.visit_info_name);
		imgGender = (ImageView) findViewById(R.id.visit_info_gender);
		imgVip = (ImageView) findViewById(R.id.visit_info_vip);
		txtPopulation = (TextView) findViewById(R.id.visit_info_count);
		txtPhoneNumber = (TextView) findViewById(R.id.visit_info_phone);
		txtCarNumber = (TextView) findViewById(R.id.visit_info_car);
		txtMasterName = (TextView) findViewById(R.id.visit_info_master_name);
		txtMasterRoomNumber = (TextView) findViewById(R.id.visit_info_house);
		txtAppointmentTime = (TextView) findViewById(R.id.visit_info_time);
		txtReason = (TextView) findViewById(R.id.visit_info_reson);

		btnRegister = (Button) findViewById(R.id.visit_info_register);
		btnRegister.setOnClickListener(this);
	}

	/**
	 * Written by the HTTP callback on the task's background thread and read afterwards by
	 * onPostExecute on the UI thread; it is not reset before a new task starts, so it holds the
	 * last reply received.
	 */
	private VisitorRegisterResponse response;

	@Override
	public void onClick(View v) {
		if (!HttpUtil.isNetWorkConnected(mActivity)) {
			Toaster.showShort(mActivity, R.string.networkOffline);
			Logger.i(TAG, "register btn onClick: off-line");
			return;
		}

		executeVisitorRegistTask();
	}

	private void executeVisitorRegistTask() {
		if (!HttpUtil.isNetWorkConnected(mActivity)) {
			Toaster.showShort(mActivity, R.string.networkOffline);
			Logger.i(TAG, "executeGetGuestInfoTask: off-line");
			return;
		}
		// Ignores the click while a previous registration is still running, so repeated taps do
		// not send the visit twice.
		if (mVisitorRegistTask != null
				&& mVisitorRegistTask.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i(TAG, "mGetGuestInfoTask = null or is running");
			return;
		}
		// The loading dialog shown here is closed in onPostExecute, which runs whether the request
		// succeeded or not.
		UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
		mVisitorRegistTask = new VisitorRegistTask();
		mVisitorRegistTask.execute();
	}

	class VisitorRegistTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... param) {

			String vip = mVisitInfoParam.getIsVip();
			// An empty vip flag is sent as "0"; this writes back into the shared mVisitInfoParam,
			// so the dialog's data keeps the default afterwards.
			mVisitInfoParam.setIsVip(TextUtils.isEmpty(vip)?"0":vip);
			// visitorRegister uses a SyncHttpClient, which in the loopj library blocks this
			// background thread while the request runs, so response is set before onPostExecute
			// reads it; with an empty session ID the callback never runs and response keeps its
			// earlier value.
			VisitorBusiness.getIns().visitorRegister(mVisitInfoParam,
					new NetCallBack(mActivity) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// Clearing response stops onPostExecute from closing the dialog after
							// a network or HTTP failure.
							response = null;
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Logger.i(TAG, "visitorRegister:onSuccess response--->" + responseString);
							super.onSuccess(statusCode, headers, responseString);
							// If parsing yields null, the check below handles it as a failed
							// registration with the generic message.
							response = (VisitorRegisterResponse) AsyncHttpExecute
									.getIns()
									.parser(responseString, VisitorRegisterResponse.class);
							// A status of 200 means success; otherwise the server's description is
							// shown when it is non-empty, else the generic failure text.
							if (null == response
									|| 200 != response.getStatus()) {
								String strDescrib = MyApplication
										.getInstance()
										.getResources()
										.getString(
												R.string.visitor_regist_failure);
								if (null != response
										&& !TextUtils.isEmpty(response
												.getDescription())) {
									strDescrib = response.getDescription();
								}
								Toaster.showShort(mActivity, strDescrib);
								Logger.i(TAG, "visitorRegister error");
							} else {
								Toaster.showShort(mActivity, R.string.visitor_regist_success);
								Logger.i(TAG, "visitorRegister success");
							}
						}
					});
			// Success is judged later from response, not from this return value.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			UIUtils.cancelProgressDialog();
			// Only a 200 reply closes the dialog; after a failure it stays open so the user can
			// press register again.
			if (null != response && 200 == response.getStatus()) {
				dismiss();
			}
		}

	}
}
