/*
 * Shows a store's rating categories as an expandable list and lets the user score each sub-item,
 * or, in history mode, shows a past visit's scores read-only. Network results from RatingBiz are
 * parsed into RatingParent and RatingChild objects in the parents list that the adapter displays.
 * The callbacks post status codes to ViewHandler, which refreshes the list, total and toasts. In
 * edit mode, an unsubmitted draft of scores, suggestion and photo paths is stored in an
 * application cache on pause and merged back after the rating items load. Submitting first uploads
 * photos through PhotoFragment, whose state callback then sends the assessment.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.OfflineVisitActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.PlanDetailHistoryJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.DecidedRatingCache;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.DecidedRatingJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.DecidedRatingJson.ParamsEntity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.DecidedRatingJson.ParamsEntity.SubCategoriesEntity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingChild;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingParent;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PhotoFragment;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PhotoFragment.PhotoFragmentListener;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.ScorePickDialog;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.ScorePickDialog.OnCancelClickListener;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.ScorePickDialog.OnOkClickListener;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分项界面
 */
public class ArrangedStoreRatingActivity extends BaseActivity implements OnClickListener, PhotoFragmentListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Request code for the suggestion screen; onActivityResult matches it to take the edited
	 * suggestion back.
	 */
	private final static int REQ_STORE_SUGGESTION = 0; // 意见建议

	/**
	 * Read from the launching intent; true makes the screen read-only: no confirm button, no score
	 * picker, and no draft handling in onPause.
	 */
	private boolean history = false; // 是否是离线访店历史
	private String storeId = null; // 门店id
	private String jobId = null; // 工作id
	private String storeName = null; // 门店名称
	/**
	 * Set from the server in history mode and recomputed by restoreRatingScore;
	 * LOAD_HISTORY_SUCCESS displays it directly.
	 */
	private int totalScore = 0; // 总评分
	private String resultId = null; // 结果id
	/**
	 * Set once the server accepts the rating; onPause then removes the cached draft instead of
	 * saving it.
	 */
	private boolean isSubmitted = false; // 是否已提交过

	private ImageView backIcon = null; // 标题[返回]图标
	private TextView totalView = null; // 总分显示
	private ImageView suggView = null; // 建议
	private ExpandableListView expandableList = null;
	private RatingExpandableListAdapter ratingAdapter = null;
	private ScorePickDialog scorePick = null;

	/**
	 * Filled by the load callbacks and given to ratingAdapter; a score of -1 on a parent or child
	 * means not rated yet, and the sums and totals skip negative scores.
	 */
	private List<RatingParent> parents = new ArrayList<RatingParent>();
	/**
	 * Starts empty so that, by default, hasRated sees no suggestion.
	 */
	private String suggStr = "";
	/**
	 * Uploaded photo URLs; replaced by deliverImgUrls and sent with the assessment, or filled from
	 * history for display.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Created during field initialization on the thread that builds the activity, so messages are
	 * handled on that thread's looper, where views can be touched.
	 */
	private Handler mHandler = new ViewHandler();
	
	private PhotoFragment photoFragment = null;// 拍照

	/**
	 * Turns the codes posted by the network callbacks into list refreshes, navigation and toasts.
	 */
	class ViewHandler extends Handler {
		public static final int LOAD_RATING_NODATA = 0; // 没有评分项数据
		public static final int LOAD_RATING_SUCCESS = 1; // 评分项获取数据成功
		public static final int SUBMIT_RATING_SUCCESS = 2; // 提交评分成功
		public static final int SUBMIT_RATING_FAILURE = 3; // 提交评分失败
		public static final int LOAD_HISTORY_SUCCESS = 4; // 获取计划历史成功
		public static final int LOAD_HISTORY_FAILURE = 5; // 获取计划历史失败
		public static final int SERVER_ERROR = 6; // 服务器连接错误

		/**
		 * Specific server rejections of a submission, each with its own message.
		 */
		public static final int SUBMIT_RATING_ERROR_251 = 7; // 提交评分错误（251）
		public static final int SUBMIT_RATING_ERROR_252 = 8; // 提交评分错误（252）
		public static final int SUBMIT_RATING_ERROR_253 = 9; // 提交评分错误（253）
		public static final int CLOSE_PROGRESS = 10; // 关闭加载Dialog

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, which is all CLOSE_PROGRESS needs,
			// so it has no case below.
			closeProgressDialog();
			switch (msg.what) {
			case LOAD_RATING_NODATA:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_no_rating_item);
				// Even with no rating items, a cached suggestion and photos are still restored.
				restoreRatingScore();
				break;
			case LOAD_RATING_SUCCESS:
				// Cached scores are merged into parents before the refresh so the restored values
				// are shown.
				restoreRatingScore();
				ratingAdapter.notifyDataSetChanged();
				totalView.setText(String.format(getResources().getString(R.string.arranged_total_score),
						"" + getTotalRatingScore()));
				break;
			case SUBMIT_RATING_SUCCESS:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_submit_rating_success);
				// Tells onPause, which runs as OfflineVisitActivity comes to the front, to drop
				// the draft.
				isSubmitted = true;
				Intent i = new Intent(ArrangedStoreRatingActivity.this, OfflineVisitActivity.class);
				i.putExtra("submit", true);
				i.putExtra("storeId", storeId);
				startActivity(i);
				break;
			case SUBMIT_RATING_FAILURE:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_submit_rating_failure);
				break;
			case LOAD_HISTORY_SUCCESS:
				photoFragment.updateImgUrls(imgUrls);
				ratingAdapter.notifyDataSetChanged();
				// History shows the server's total rather than a sum over the groups.
				totalView.setText(
						String.format(getResources().getString(R.string.arranged_total_score), "" + totalScore));
				break;
			case LOAD_HISTORY_FAILURE:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.load_fail);
				break;
			case SERVER_ERROR:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.serverWrokConnectError);
				break;
			case SUBMIT_RATING_ERROR_251:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_submit_rating_error_251);
				break;
			case SUBMIT_RATING_ERROR_252:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_submit_rating_error_252);
				break;
			case SUBMIT_RATING_ERROR_253:
				Toaster.showShort(ArrangedStoreRatingActivity.this, R.string.offline_submit_rating_error_253);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arranged_store_rating);

		Intent intent = getIntent();
		history = intent.getBooleanExtra("history", false);
		storeId = intent.getStringExtra("id");
		// A missing jobid becomes the string "0"; a missing id leaves storeId null, which
		// restoreRatingScore rejects when parsing.
		jobId = "" + intent.getIntExtra("jobid", 0);
		storeName = intent.getStringExtra("name");
		resultId = intent.getStringExtra("resultId");
		// initView must run first: it finds mTitle and creates photoFragment, both used by
		// initData and its callbacks.
		initView();
		initData();
	}

	/**
	 * Merges a cached draft for this job and store into the freshly loaded parents, then
	 * recalculates group and total scores.
	 */
	private void restoreRatingScore() {
		// jobId和storeId都是int型，且都不小于0
		int jobIdInt;
		int storeIdInt;
		try {
			storeIdInt = Integer.parseInt(storeId);
			jobIdInt = Integer.parseInt(jobId);
			// Negative ids are rejected before they are packed into the cache key.
			if (storeIdInt < 0 || jobIdInt < 0) {
				Logger.e(TAG, "restoreRatingScore>>>storeId错误：storeId=" + storeId);
				return;
			}
		} catch (NumberFormatException e) {
			Logger.e(TAG, "restoreRatingScore>>>storeId错误：storeId=" + storeId);
			return;
		}

		// The key packs both ids into one int, e.g. jobId 3 and storeId 42 give 30000042; onPause
		// uses the same formula.
		int getPosition = jobIdInt * 10000000 + storeIdInt;
		DecidedRatingCache mDecidedRatingCache = MyApplication.getInstance().getDecidedRatingCache(getPosition);

		// No draft was saved for this pair, so the loaded scores stay at -1.
		if (mDecidedRatingCache == null) {
			return;
		}
		String tempStr = mDecidedRatingCache.getMsg();
		if (tempStr != null) {
			suggStr = tempStr;
		}
		photoFragment.setImgPaths(mDecidedRatingCache.getPictures());

		List<RatingParent> parentsC = mDecidedRatingCache.getParents();
		for (RatingParent mRatingParent : parentsC) {
			List<RatingChild> childsC = mRatingParent.getChilds();
			for (RatingChild mRatingChild : childsC) {
				int idC = mRatingChild.getId();
				int scoreC = mRatingChild.getScore();

				// Cached children are matched by id, not position, so cached items the server no
				// longer lists are skipped.
				RatingChild childT = getRatingChild(idC);
				if (childT != null) {
					int setScore;
					// Clamps to the item's current maximum, e.g. a cached 12 on an item now worth
					// 10 becomes 10.
					if (scoreC > childT.getScoreWidth()) {
						setScore = childT.getScoreWidth();
					} else {
						setScore = scoreC;
					}
					childT.setScore(setScore);
				}
			}
		}

		// Rebuilds each group's score as the sum of its rated children; a group with no rated
		// child keeps its current score, -1 after loading.
		for (int i = 0; i < parents.size(); i++) {
			RatingParent parent = parents.get(i);
			List<RatingChild> childs = parent.getChilds();
			int setScore = 0;
			boolean hasScore = false;
			for (int j = 0; j < childs.size(); j++) {
				int score = childs.get(j).getScore();
				if (score > -1) {
					hasScore = true;
					setScore += score;
				}
			}
			if (hasScore) {
				parent.setScore(setScore);
			}
		}
		totalScore = getTotalRatingScore();
	}

	/**
	 * Linear search over all groups; returns the first child with that id, or null.
	 */
	private RatingChild getRatingChild(int childId) {
		for (int i = 0; i < parents.size(); i++) {
			RatingParent parentT = parents.get(i);
			List<RatingChild> childsT = parentT.getChilds();
			for (int j = 0; j < childsT.size(); j++) {
				RatingChild child = childsT.get(j);
				if (child.getId() == childId) {
					return child;
				}
			}
		}
		return null;
	}

	private void initData() {
		mTitle.setText(storeName);
		// History loads a finished visit; otherwise the blank rating items are fetched and then
		// merged with any cached draft.
		if (history) {
			loadHistoryDetail();
		} else {
			getRatingItem();
		}
	}

	private void initView() {
		initTitleView();
		totalView = (TextView) findViewById(R.id.arranged_total_score); // 总分显示
		suggView = (ImageView) findViewById(R.id.arranged_store_suggestion);
		expandableList = (ExpandableListView) findViewById(R.id.arranged_rating_expandable);

		ratingAdapter = new RatingExpandableListAdapter(this, parents, true);
		expandableList.setAdapter(ratingAdapter);
		expandableList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
					long id) {

				Logger.i(TAG, "你点击了child[groupPosition=" + groupPosition + ",childPosition=" + childPosition + "]");
				// Returning false leaves the click to the list's default handling, so history
				// scores can't be changed.
				if (history) {
					return false;
				}

				// The item's scoreWidth is its maximum score and bounds the picker.
				int maxScore = parents.get(groupPosition).getChilds().get(childPosition).getScoreWidth();
				showScorePickerDialog(maxScore, groupPosition, childPosition);
				return true;
			}
		});
		expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group so only one category is open at a time.
				for (int i = 0; i < ratingAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {// 关闭其他分组
						expandableList.collapseGroup(i);
					}
				}
			}
		});

		suggView.setOnClickListener(this);

		// The fragment is told whether it is in history mode; it handles the photos and their
		// upload.
		photoFragment = PhotoFragment.newInstance(history);
		getFragmentManager().beginTransaction().add(R.id.photo_fragment_container, photoFragment).commit();
	}

	/** 初始化顶部标题控件 */
	private void initTitleView() {
		// mBack, mTitle and mRightImg are inherited fields, filled here.
		mBack = findViewById(R.id.title_back); // 返回上一页
		mBack.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.title_back_icon);
		mTitle = (TextView) findViewById(R.id.title_title); // 标题
		View opr = findViewById(R.id.title_operation);
		// History hides the confirm button so nothing can be submitted.
		if (history) {
			opr.setVisibility(View.GONE);
		} else {
			opr.setOnClickListener(this);
			mRightImg = (ImageView) findViewById(R.id.title_ic_right);
			mRightImg.setImageResource(R.drawable.ic_head_hook);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// In edit mode, going back opens OfflineVisitActivity with edit set instead of
			// finishing.
			if (history) {
				finish();
			} else {
				Utils.hideKeyboard(this);
				Intent i = new Intent(this, OfflineVisitActivity.class);
				i.putExtra("edit", true);
				startActivity(i);
			}
			break;
		case R.id.title_operation:
			Utils.hideKeyboard(this);
			// Submission starts with the photo upload; uploadImgsState state 2 then sends the
			// rating.
			photoFragment.uploadBitmaps();
			break;
		case R.id.arranged_store_suggestion:
			Intent mIntent = new Intent(this, StoreRatingSuggestionActivity.class);
			// The suggestion screen gets the current text and whether it is read-only.
			mIntent.putExtra("history", history); // 是否查看历史
			mIntent.putExtra("suggestion", suggStr);
			startActivityForResult(mIntent, REQ_STORE_SUGGESTION);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_STORE_SUGGESTION && RESULT_OK == resultCode) {
			// A read-only history view never overwrites the loaded suggestion.
			if (!history) {
				suggStr = data.getStringExtra("suggestion");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!history) {
			// A submitted rating or an untouched form leaves no draft; otherwise scores,
			// suggestion and photo paths are saved under the key that restoreRatingScore reads.
			if (isSubmitted || !hasRated()) {
				MyApplication.getInstance().removeDecidedRatingCache(
						Integer.parseInt(jobId) * 10000000 + Integer.parseInt(storeId));
			} else {
				DecidedRatingCache mDecidedRatingCache = new DecidedRatingCache();
				mDecidedRatingCache.setParents(parents);
				mDecidedRatingCache.setMsg("" + suggStr);
				mDecidedRatingCache.setPictures(photoFragment.getImgPaths());
				MyApplication.getInstance().addDecidedRatingCache(
						Integer.parseInt(jobId) * 10000000 + Integer.parseInt(storeId), mDecidedRatingCache);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a new bottom-aligned picker on each tap; OK writes the chosen score back through
	 * updataRatingList.
	 */
	private void showScorePickerDialog(int maxScore, final int groupPosition, final int childPosition) {
		scorePick = new ScorePickDialog(this, maxScore);
		scorePick.setCanceledOnTouchOutside(true);
		scorePick.setOnOkClickListener(new OnOkClickListener() {
			@Override
			public void onOkClick(int score) {
				updataRatingList(score, groupPosition, childPosition);
				scorePick.dismiss();
			}
		});
		scorePick.setOnCancelClickListener(new OnCancelClickListener() {
			@Override
			public void onCancelClick() {
				scorePick.dismiss();
			}
		});
		scorePick.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		scorePick.getWindow().setGravity(Gravity.BOTTOM);
		scorePick.show();
	}

	// 获取分数更新主列表
	private void updataRatingList(int score, int groupPosition, int childPosition) {
		// Only the tapped group's sum is recomputed, e.g. children 5, -1 and 8 give the group 13;
		// the header total is then summed again over all groups.
		parents.get(groupPosition).getChilds().get(childPosition).setScore(score);

		List<RatingChild> childs = parents.get(groupPosition).getChilds();
		boolean hasScore = false;
		int totoalScore = 0;
		for (int i = 0; i < childs.size(); i++) {
			int tempScore = childs.get(i).getScore();
			if (tempScore >= 0) {
				hasScore = true;
				totoalScore += tempScore;
			}
		}
		if (hasScore) {
			parents.get(groupPosition).setScore(totoalScore);
		}
		ratingAdapter.notifyDataSetChanged();
		totalView.setText(String.format(getResources().getString(R.string.arranged_total_score),
				"" + getTotalRatingScore()));
	}

	// 获取已评总分
	private int getTotalRatingScore() {
		// Unrated groups (-1) count as zero, e.g. groups -1, 15 and 20 give 35.
		int result = 0;
		for (RatingParent r : parents) {
			int score = r.getScore();
			if (score < 0) {
				result += 0;
			} else {
				result += score;
			}
		}
		return result;
	}

	/**
	 * True when any group has a score or a suggestion was typed; onPause uses it to decide whether
	 * a draft is worth caching.
	 */
	private boolean hasRated() {
		boolean flag = false;
		for (RatingParent r : parents) {
			int score = r.getScore();
			if (score >= 0) {
				flag = true;
				break;
			}
		}

		if (!TextUtils.isEmpty(suggStr)) {
			flag = true;
		}

		return flag;
	}

	private void openProgressDialog(int stringId) {
		// 0 selects the generic loading text.
		if (stringId == 0) {
			UIUtils.showLoadingProgressDialog(this, R.string.loading, false);
		} else {
			UIUtils.showLoadingProgressDialog(this, stringId, false);
		}
	}

	private void closeProgressDialog() {
		UIUtils.cancelProgressDialog();
	}

	@Override
	public void uploadImgsState(int state) {
		// State 1 shows the upload progress, 2 goes on to submitPlanAssessment with the dialog
		// still open, and 3 and 4 close it with an upload failure message.
		switch (state) {
		case 1:
			openProgressDialog(R.string.offline_rating_plan_upload_tip);
			break;
		case 2:
			submitPlanAssessment();
			break;
		case 3:
			closeProgressDialog();
			Toaster.showLong(this, R.string.offline_upload_imgs_failure);
			break;
		case 4:
			closeProgressDialog();
			Toaster.showLong(this, R.string.offline_upload_imgs_failure_no_pictures_url);
			break;
		}
	}


	@Override
	public void deliverImgUrls(List<String> imgUrls) {
		// Replaces the URL list that submitPlanAssessment sends.
		this.imgUrls = imgUrls;
	}

	/** 获取打分项 */
	private void getRatingItem() {
		// The progress dialog stays open until ViewHandler handles the result message.
		openProgressDialog(0);
		RatingBiz.getInstance().getRatingItem(new NetCallBackJson(this) {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Logger.e(TAG, getString(R.string.serverWrokConnectError));
				mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				Logger.i(TAG, "initData onSuccess response--->" + arg2);
				try {
					Gson gson = new Gson();
					DecidedRatingJson jsonAll = gson.fromJson(arg2, DecidedRatingJson.class);
					// 200 builds the items, 201 means none exist, and any other status only closes
					// the progress dialog.
					int statusInt = jsonAll.getStatus();
					switch (statusInt) {
					case 200:
						List<ParamsEntity> parentsAll = jsonAll.getParams();
						for (int i = 0; i < parentsAll.size(); i++) {
							ParamsEntity mParamsEntity = parentsAll.get(i);
							String categoryID = mParamsEntity.getCategoryID();
							String categoryName = mParamsEntity.getCategoryName();
							List<SubCategoriesEntity> subCategories = mParamsEntity.getSubCategories();
							List<RatingChild> childsTemp = new ArrayList<RatingChild>();
							for (int j = 0; j < subCategories.size(); j++) {
								SubCategoriesEntity mSubCategoriesEntity = subCategories.get(j);
								String id = mSubCategoriesEntity.getSubCategoryID();
								String name = mSubCategoriesEntity.getSubCategoryName();
								int scoreWidth = mSubCategoriesEntity.getSubCategoryScore();
								// New children start at -1 (unrated), with the server's sub-item
								// score as their maximum; ids arrive as strings, and a non-numeric
								// one throws NumberFormatException, caught below.
								RatingChild childTemp = new RatingChild(Integer.parseInt(id), name, -1, scoreWidth);
								childsTemp.add(childTemp);
							}
							RatingParent parent = new RatingParent(Integer.parseInt(categoryID), categoryName, -1,
									childsTemp);
							// Appended to whatever parents already holds.
							parents.add(parent);
						}
						mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_SUCCESS);
						break;
					case 201: // 无数据
						mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_NODATA);
						break;
					default:
						Logger.e(TAG, "loadOfflineStores: status error");
						mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Logger.e(TAG, "json数据解析出错" + e.getMessage());
					mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Logger.e(TAG, "json数据解析出错" + e.getMessage());
					mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
				} catch (Exception e) {
					Logger.e(TAG, "RatingChild/RatingParent构造出错" + e.getMessage());
					e.printStackTrace();
					mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
				}
			}
		});
	}

	private void submitPlanAssessment() {
		// Sends the current scores, suggestion and uploaded URLs; the progress dialog opened for
		// the upload stays up until ViewHandler gets the result.
		RatingBiz.getInstance().submitPlanAssessment(storeId, jobId, imgUrls, parents, suggStr, new NetCallBackJson(this) {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
				Logger.e(TAG, getString(R.string.serverWrokConnectError));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				Logger.i(TAG, "ArrangedStoreRatingActivity==>>submitPlanAssessment>>onSuccess:" + arg2);
				try {
					JSONObject json = new JSONObject(arg2);
					// Reads the "Status" key; a missing key throws JSONException, which only
					// closes the dialog.
					int status = json.getInt("Status");
					switch (status) {
					case 200:
						mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_SUCCESS); // 提交打分成功
						break;
					case 251:
						mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_ERROR_251);
						break;
					case 252:
						mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_ERROR_252);
						break;
					case 253:
						mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_ERROR_253);
						break;
					default:
						mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_FAILURE); // 提交打分失败
						break;
					}
				} catch (JSONException e) {
					Logger.i(TAG, "ArrangedStoreRatingActivity==>>submitPlanAssessment>>onSuccess:jSON解析出错");
					e.printStackTrace();
					mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
				}
			}
		});
	}

	/** 加载计划项的详情(历史) */
	private void loadHistoryDetail() {
		openProgressDialog(0);
		RatingBiz.getInstance().getPlanHistory(storeId, resultId, new NetCallBackJson(this) {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				Logger.i(TAG, "loadHistoryDetail: onSuccess" + arg2);
				try {
					Gson gson = new Gson();
					PlanDetailHistoryJson json = gson.fromJson(arg2, PlanDetailHistoryJson.class);
					int status = json.getStatus();
					switch (status) {
					case 200:
						PlanDetailHistoryJson.ParamsEntity mParamsEntity = json.getParams();
						// The total comes from the server and is shown as is, not summed from the
						// groups.
						totalScore = mParamsEntity.getScores();
						suggStr = mParamsEntity.getSuggestion();
						// Appended to imgUrls, which LOAD_HISTORY_SUCCESS passes to the photo
						// fragment.
						imgUrls.addAll(mParamsEntity.getUrls());
						List<PlanDetailHistoryJson.ParamsEntity.CategoriesEntity> mCEntityList = mParamsEntity
								.getCategories();
						for (PlanDetailHistoryJson.ParamsEntity.CategoriesEntity mEntity : mCEntityList) {
							String catName = mEntity.getCategoryName(); // 父项
							String parentScore = mEntity.getCategoryScore();
							List<RatingChild> childsTemp = new ArrayList<RatingChild>();

							List<PlanDetailHistoryJson.ParamsEntity.CategoriesEntity.SubCategoriesEntity> subList = mEntity
									.getSubCategories();
							for (PlanDetailHistoryJson.ParamsEntity.CategoriesEntity.SubCategoriesEntity mSEntity : subList) {
								String subName = mSEntity.getSubCategoryName();// 子项
								int childScore = mSEntity.getSubCategoryScore();
								// History children are never scored here, so their id and maximum
								// are both 0.
								RatingChild childTemp = new RatingChild(0, subName, childScore, 0);
								childsTemp.add(childTemp);
							}
							// The group score arrives as a string; a non-numeric value lands in
							// the catch and reports a load failure.
							RatingParent parent = new RatingParent(0, catName, Integer.parseInt(parentScore), childsTemp);
							parents.add(parent);
						}
						mHandler.sendEmptyMessage(ViewHandler.LOAD_HISTORY_SUCCESS);
						break;
					default:
						mHandler.sendEmptyMessage(ViewHandler.LOAD_HISTORY_FAILURE);
						break;
					}
				} catch (Exception e) {
					// Any parsing or missing-field error in the response reports a load failure.
					mHandler.sendEmptyMessage(ViewHandler.LOAD_HISTORY_FAILURE);
					Logger.e(TAG, "loadHistoryDetail: onSuccess json数据解析出错");
					e.printStackTrace();
				}
			}
		});
	}
}
