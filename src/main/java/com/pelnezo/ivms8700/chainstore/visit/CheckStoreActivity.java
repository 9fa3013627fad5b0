/*
 * Lets the user draw on a captured snapshot, write an assessment and upload both. The image path
 * and Camera arrive as intent extras, and the image is scaled into a HandWriteView. A list of
 * preset assessments, fetched from the server when the list is empty, can be tapped to append
 * text. Submitting runs a chain of AsyncTasks: UploadImgTask sends the drawn bitmap and reads back
 * a URL, then UploadAssessmentTask posts the camera's sysCode, the text and that URL. Each task is
 * kept in a field so a running one is not started twice, and finish cancels all of them.
 */
package com.pelnezo.ivms8700.chainstore.visit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.visit.bean.Assessment;
import com.pelnezo.ivms8700.chainstore.widget.HandWriteView;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.Toaster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查门店
 * 
 */
public class CheckStoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CheckStoreActivity.class.getName();
	private Camera mCamera;

	private HandWriteView mHandWriteView;
	private CheckBox mDrawBtn;

	private ListView mListView;
	private EditText mAssessmentEdt;
	private View mAddBtn;
	private View mClearBtn;

	private AssessmentListAdapter mAdapter;
	/**
	 * Holds the preset assessments; an empty list makes the add button fetch from the server
	 * instead of just showing the list.
	 */
	private List<Assessment> mAssessmentList;
	private StoreVisitBusiness mStoreVisitBusiness;
	private String mFilePath;

	private GetAssessmentTask mGetAssessmentTask;
	private UploadImgTask mUploadImgTask;

	private UploadAssessmentTask mUploadAssessmentTask;

	private Dialog mLoadingDialog;
	private Bitmap mBitmap;// 截图或涂鸦后的图片
	/**
	 * Trimmed assessment text taken at submit time and read later by UploadAssessmentTask.
	 */
	private String mAssessmentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_check_store_activity);

		initData();
		initTitleView();
		initView();
	}

	private void initData() {
		mStoreVisitBusiness = StoreVisitBusiness.getInstance();
		mAssessmentList = new ArrayList<Assessment>();
		mAdapter = new AssessmentListAdapter(this);
		mFilePath = getIntent().getStringExtra(StoreLiveFragment.EXT_FILE_PATH);
		mCamera = (Camera) getIntent().getSerializableExtra("Camera");
		if (null == mCamera) {
			return;
		}
	}

	private void initTitleView() {
		mBack = findViewById(R.id.title_back);
		((TextView) findViewById(R.id.title_title))
				.setText(R.string.assessment_title);
		View opr = findViewById(R.id.title_operation);
		opr.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_ic_right))
				.setImageResource(R.drawable.iv_done);

		mBack.setOnClickListener(this);
	}

	private void initView() {
		mHandWriteView = (HandWriteView) findViewById(R.id.handwriteview);
		// 设置高度为dimens中draw_img_height高度，宽度为屏幕宽度
		float height = getResources().getDimension(R.dimen.draw_img_height);
		float width = MyApplication.getInstance().getScreenInitControl()
				.getScreenWidth();
		// The image is scaled to the screen width and the draw_img_height dimension; if no bitmap
		// comes back, no image is set.
		Bitmap bmp = mStoreVisitBusiness.getBitmpFromSD(mFilePath);
		if (null != bmp) {
			mHandWriteView.setImageBitmap(mStoreVisitBusiness.resizeBitmap(bmp,
					width, height));
		}

		mAddBtn = findViewById(R.id.btn_add_assessment);
		mDrawBtn = (CheckBox) findViewById(R.id.ckb_draw);
		mClearBtn = findViewById(R.id.clear);
		mListView = (ListView) findViewById(R.id.list);

		mAssessmentEdt = (EditText) findViewById(R.id.edt_assessment);
		// 设置 评价edittext的检查
		mAssessmentEdt.addTextChangedListener(new TextWatcher() {
			// Position and length of the latest change, recorded in onTextChanged so
			// afterTextChanged can undo just that change.
			int start = 0;
			int count = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// Empty text is allowed; any non-empty text the helper rejects triggers the
				// rollback below.
				if (temp.length() > 0 && !RegExpUtil.isValidChainAssessment(temp)) {
					Toaster.showLong(CheckStoreActivity.this,
							R.string.temp_store_rating_assessment_invalid);
					// Removes only the characters just entered: pasting 4 characters at offset 10
					// gives start 10 and count 4, so 10 to 14 is deleted and the earlier text
					// stays.
					s.delete(start, start + count);
				}
			}
		});
		mAddBtn.setOnClickListener(this);
		mDrawBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Assessment ase = mAssessmentList.get(position);
				if (null != ase && null != mAssessmentEdt) {
					// Entries are joined with ";" and the first one gets no leading separator,
					// e.g. tapping "A" then "B" gives "A;B".
					if (mAssessmentEdt.length() == 0) {
						mAssessmentEdt.append(ase.getDescription());
					} else {
						mAssessmentEdt.append(";" + ase.getDescription());
					}
					// Moves the cursor to the end so further typing continues after the appended
					// text.
					mAssessmentEdt.setSelection(mAssessmentEdt.length());
				}
			}
		});

		// Matches draw mode and the clear button to the checkbox's starting state; onClick repeats
		// this on each toggle.
		mHandWriteView.setDrawEnabled(mDrawBtn.isChecked());
		mClearBtn.setVisibility(mDrawBtn.isChecked() ? View.VISIBLE : View.GONE);

	}

	/**
	 * Sizes the list to show every row at once. Each row view is created and measured with an
	 * unspecified size, the heights are added up, and one list_item_height is added. For three
	 * rows of 40px each and a 40px dimension, the list becomes 160px tall.
	 */
	public void setListHeight() {
		int listViewHeight = 0;
		int adaptCount = mAdapter.getCount();
		for (int i = 0; i < adaptCount; i++) {
			View temp = mAdapter.getView(i, null, mListView);
			temp.measure(0, 0);
			listViewHeight += temp.getMeasuredHeight();
		}
		listViewHeight += getResources().getDimensionPixelSize(R.dimen.list_item_height);
		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = listViewHeight;
		mListView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ckb_draw:
				mHandWriteView.setDrawEnabled(mDrawBtn.isChecked());
				mClearBtn.setVisibility(mDrawBtn.isChecked() ? View.VISIBLE
						: View.GONE);
				break;
			case R.id.clear:
				mHandWriteView.clear();
				break;
			case R.id.btn_add_assessment:
				// The button toggles the preset list. When it opens the list, it hides the
				// keyboard, and it loads the list from the server while the list is still empty.
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.setVisibility(View.GONE);
				} else {
					Utils.hideKeyboard(this);
					if (mAssessmentList.isEmpty()) {
						getAssessmentListTask();
					} else {
						mListView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.title_operation:
				// Reads the bitmap and text at tap time; the upload tasks use these fields rather
				// than the views.
				mBitmap = mHandWriteView.getLastBitmap();
				mAssessmentStr = mAssessmentEdt.getText().toString().trim();
				// Blank or whitespace-only text stops the upload here with a toast.
				if (StringUtil.isStrEmpty(mAssessmentStr)) {
					Toaster.showShort(this, R.string.assessment_null);
				} else {
					uploadImgTask();
				}
				break;
		}
	}

	@Override
	public void finish() {
		// After closing, cancels any task still held and clears its reference; cancel(true) allows
		// the background thread to be interrupted.
		super.finish();
		if (mGetAssessmentTask != null) {
			mGetAssessmentTask.cancel(true);
			mGetAssessmentTask = null;
		}
		if (mUploadImgTask != null) {
			mUploadImgTask.cancel(true);
			mUploadImgTask = null;
		}
		if (mUploadAssessmentTask != null) {
			mUploadAssessmentTask.cancel(true);
			mUploadAssessmentTask = null;
		}
	}

	private void showLoadingProgress() {
		// Created once and reused, so repeated uploads share one dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = UIUtils.createLoadingDialog(this,
					getString(R.string.upload_img_loading));
		}
		mLoadingDialog.show();
	}

	private void cancelProgress() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Fetches the preset assessments. The response's "Params" string is parsed as JSON, and its
	 * "Assessment" value is read by Gson as a list that replaces mAssessmentList. onPostExecute
	 * shows the list when it has entries and hides it otherwise.
	 */
	private class GetAssessmentTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mStoreVisitBusiness.getAssessment(new NetCallBackJson(CheckStoreActivity.this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					Logger.i(CheckStoreActivity.TAG, "GetAssessmentTask: onSuccess" + response);
					try {
						JSONObject	obj = new JSONObject(response);
						String paramsStr = JSONUtil.getValue(obj,
								"Params", "");
						// With no Params, the current list is left as is; with Params, the list is
						// cleared first, so a null parse leaves it empty.
						if (!StringUtil.isStrEmpty(paramsStr)) {
							JSONObject paramsObj = new JSONObject(paramsStr);
							String jsonData = JSONUtil.getValue(paramsObj,
									"Assessment", "");

							Type listType = new TypeToken<LinkedList<Assessment>>() {
							}.getType();
							Gson gson = new Gson();
							mAssessmentList.clear();
							List<Assessment> parsedList = gson.fromJson(jsonData, listType);
							if (parsedList != null) {
								mAssessmentList.addAll(parsedList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(CheckStoreActivity.TAG, "getAssessmentList: onFail" + e.getMessage());
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mAssessmentList.size() <= 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setData(mAssessmentList);
				mListView.setAdapter(mAdapter);
			}
			// Runs in both branches; with no rows, the height is just the one list_item_height.
			setListHeight();
		}
	}

	/**
	 * Uploads mBitmap and keeps the "url" found inside the response's Params. onPostExecute either
	 * closes the loading dialog and reports failure, or passes the URL to the next task and leaves
	 * the dialog open.
	 */
	private class UploadImgTask extends AsyncTask<Void, Void, Void> {

		private String imgUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingProgress();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mStoreVisitBusiness.uploadingBtimap(CheckStoreActivity.this,
					mBitmap, new NetCallBackJson(CheckStoreActivity.this) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Logger.i(CheckStoreActivity.TAG, "UploadImgTask: onSuccess" + response);
							try {
								JSONObject obj = new JSONObject(response);
								String paramsStr = JSONUtil.getValue(obj,
										"Params", "");
								if (StringUtil.isStrEmpty(paramsStr)) {
									// onPostExecute treats an empty URL as a failed upload.
									imgUrl = "";
								} else {
									JSONObject paramsObj = new JSONObject(
											paramsStr);
									imgUrl = JSONUtil.getValue(paramsObj, "url", "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Logger.e(CheckStoreActivity.TAG, "UploadImgTask: onFail" + e.getMessage());
							}
						}
					});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (StringUtil.isStrEmpty(imgUrl)) {
				cancelProgress();
				Toaster.showShort(CheckStoreActivity.this, R.string.upload_img_onfail);
			} else {
				uploadAssessmentTask(imgUrl);
			}
		}
	}

	/**
	 * Posts the assessment with the uploaded image URL and the camera's sysCode, or an empty code
	 * when no Camera was passed.
	 */
	private class UploadAssessmentTask extends AsyncTask<Void, Void, Void> {

		private String imgurl;

		public UploadAssessmentTask(String url) {
			imgurl = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			String sysCode = "";
			if (mCamera != null) {
				sysCode = mCamera.getSysCode();
			}
			mStoreVisitBusiness.upLoadAssessment(sysCode, mAssessmentStr,
					imgurl, new NetCallBackJson(CheckStoreActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(CheckStoreActivity.TAG, "upLodaAssessment:onSuccess response--->"
									+ response);
							try {
								JSONObject obj = new JSONObject(response);
								int paramsStr = JSONUtil.getValue(obj,
										"Status", -1);
								// Status 200 shows success and closes the screen. Status 231 shows
								// the server's Description, with a built-in fallback text. Any
								// other value, including a missing Status read as -1, shows a
								// generic failure.
								if (paramsStr == 200) {
									Toaster.showShort(CheckStoreActivity.this,
											R.string.upload_success);
									CheckStoreActivity.this.finish();
								} else if (paramsStr == 231) {
									Toaster.showShort(CheckStoreActivity.this,
											JSONUtil.getValue(obj,
													"Description",
													"服务器返回异常"));
								} else {
									Toaster.showShort(CheckStoreActivity.this,
											R.string.upload_onfail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Logger.e(CheckStoreActivity.TAG, "upLodaAssessment: onFail"
										+ e.getMessage());
							}
						}
					});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the loading dialog opened by UploadImgTask, whatever the upload result.
			cancelProgress();
		}
	}

	/**
	 * Starts a fetch unless one is running; a finished or cancelled task is replaced by a new
	 * instance, since an AsyncTask runs only once.
	 */
	public void getAssessmentListTask() {
		if (mGetAssessmentTask == null
				|| mGetAssessmentTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAssessmentTask = new GetAssessmentTask();
			mGetAssessmentTask.execute();
		}
	}

	public void uploadImgTask() {
		if (mUploadImgTask == null
				|| mUploadImgTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUploadImgTask = new UploadImgTask();
			mUploadImgTask.execute();
		}
	}

	/**
	 * Called from UploadImgTask with the URL it got; the request is dropped if an earlier
	 * assessment upload is still running.
	 */
	public void uploadAssessmentTask(String url) {
		if (mUploadAssessmentTask == null
				|| mUploadAssessmentTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUploadAssessmentTask = new UploadAssessmentTask(url);
			mUploadAssessmentTask.execute();
		}
	}

}
