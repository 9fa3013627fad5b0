/*
 * Shows people-flow counts for a chosen area or store over a chosen day, week, month or year, as a
 * total and a line chart. Area and store picks come back through onActivityResult, which builds
 * mResourceIDStr. Period picks go through the radio buttons, a picker dialog, timeDialogOk and
 * updateTimeView, which sets mStartTime and mEndTime. Both paths end in executeFlowChartTask.
 * GetFlowChartTask reads mResourceIDStr, mType and the time strings from fields, and its callback
 * fills mTotalFlow, mChartDatas and loadSuccess. onPostExecute then either draws these values or
 * resets the chart.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.chart.bean.Flow;
import com.pelnezo.ivms8700.chainstore.date.DateUtil;
import com.pelnezo.ivms8700.chainstore.date.TimePickDialog;
import com.pelnezo.ivms8700.chainstore.date.Week;
import com.pelnezo.ivms8700.chainstore.date.WeekDate;
import com.pelnezo.ivms8700.chainstore.date.WeekPickDialog;
import com.pelnezo.ivms8700.chainstore.date.YearPickDialog;
import com.pelnezo.ivms8700.chainstore.widget.MyMarkerView;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人流量统计
 */
public class FlowChartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FlowChartActivity.class.getName();
    /**
     * Starts as portrait and changes only in onConfigurationChanged; onOrientation reads it to
     * hide the selectors in landscape.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private View mSelectStoreView;
    private RadioGroup mmSelectTimeViewRG;
    private View mTotalFlowView;
    private View mBtnSelectArea;
    private View mBtnSelectStore;
    private TextView mTvAreaName;
    private TextView mTvStoreName;
    private TextView mTvTotalFlow;
    private TextView mTvCurTime;
    private LineChart mFlowChartView;
    /**
     * The two request codes tell onActivityResult which picker answered; only the area code also
     * updates mResourceID.
     */
    private static final int AREA_REQUEST_CODE = 100;
    private static final int SOTRE_REQUEST_CODE = 101;
    public static final String EXT_STORE_NAME = "ext_store_name";
    public static final String EXT_AREA_NAME = "ext_area_name";
    private SubResourceNodeBean mSubResourceNodeBean;
    /**
     * Numeric id of the chosen area, passed to StoreListActivity as "ext_resourceId"; it stays -1
     * until an area is picked.
     */
    private int mResourceID = -1;
    /**
     * Id string sent with each request; it holds "-1" until a picker returns, then gets a "CU_" or
     * "R_" prefix in onActivityResult.
     */
    private String mResourceIDStr = "-1";

    /**
     * Period codes, sent to the server as mType and used by updateTimeView to choose the time
     * format.
     */
    private final static int DAY = 1;
    private final static int WEEK = 2;
    private final static int MONTH = 3;
    private final static int YEAR = 4;

    /**
     * onClick can change this before the pick is confirmed; a dismissed picker restores it from
     * mCheckedRadioButtonId.
     */
    private int mType = DAY;
    /**
     * updateTimeView sets both to the same string.
     */
    private String mStartTime;
    private String mEndTime;
    private long mTotalFlow;
    /**
     * Null until the first successful parse; replaced on each load.
     */
    private List<Flow> mChartDatas;
    /**
     * Reset at the start of each request and set true only after Params parses; onPostExecute uses
     * it to choose between updateFlowChartView and resetChart.
     */
    private boolean loadSuccess = false;

    private Dialog mLoadingDialog;
    /**
     * Kept so executeFlowChartTask can skip a start while a task runs, and so finish can cancel
     * it.
     */
    private GetFlowChartTask mFlowChartTask;

    private int mYear;
    /**
     * Month is 1-based here, from Calendar.MONTH + 1.
     */
    private int mMonthOfYear;
    private int mDayOfMonth;
    private TimePickDialog mTimePickDialog;
    private WeekPickDialog mWeekPickDialog;
    private YearPickDialog mYearPickDialog;
    /**
     * Both are derived from the current date fields through WeekDate; mWeekIndex preselects the
     * week picker.
     */
    private Week mCurWeek;
    private int mWeekIndex;
    /**
     * Radio id of the last confirmed period. It is set in initView and after each confirm in
     * timeDialogOk. The dismiss listeners re-check this radio, so a cancelled picker reverts the
     * radio selection.
     */
    private int mCheckedRadioButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initNowTime must run before initView, because updateTimeView inside it reads the date
        // fields. initView must run before initChartView, which uses the mFlowChartView it
        // assigns. The first fetch then uses the initial period and today's date.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_flow_chart_activity);
        initNowTime();
        initTitleView();
        initView();
        initChartView();
        executeFlowChartTask();
    }

    /**
     * Fills the line chart from the loaded flow data.
     */
    private void generateLineData() {
        // With no points nothing is drawn, and the chart is not touched.
        if (mChartDatas == null || mChartDatas.size() <= 0)
            return;
        // X labels come from each Flow's time string, at the same index as its y value.
        int numValues = mChartDatas.size();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < numValues; i++) {
            String time = mChartDatas.get(i).getTime();
            xVals.add(time);
        }
        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < numValues; i++) {
            long number = mChartDatas.get(i).getNumberIn();
            // In this chart API, an Entry holds a float value and an x index, so the long count
            // becomes a float. For example, the third Flow with numberIn 42 becomes Entry(42, 2),
            // plotted above xVals[2].
            yVals1.add(new Entry(number, i));
        }

        // create a dataset
        LineDataSet setFlow = new LineDataSet(yVals1, "");
        // Uses the left axis, since initChartView disables the right one.
        setFlow.setAxisDependency(YAxis.AxisDependency.LEFT);
        setFlow.setColor(Color.parseColor("#0FC0ED"));
        setFlow.setCircleColor(Color.parseColor("#0FC0ED"));
        setFlow.setLineWidth(2f);
        setFlow.setCircleSize(3f);
        // Fill alpha 65 of 255 keeps the area under the line faint.
        setFlow.setFillAlpha(65);
        setFlow.setFillColor(Color.parseColor("#400dd4b1"));
        setFlow.setHighLightColor(Color.rgb(244, 117, 117));
        setFlow.setDrawCircleHole(false);

        setFlow.setDrawFilled(true);
        // Values are not printed at each point; the marker view set in initChartView shows a value
        // when a point is highlighted.
        setFlow.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(setFlow); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(Color.parseColor("#0FC0ED"));
        data.setValueTextSize(9f);
        // set data
        mFlowChartView.setData(data);
        // Axis styling is applied again on each load, then invalidate redraws the chart.
        mFlowChartView.getLegend().setEnabled(false);
        XAxis xAxis = mFlowChartView.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(1);
        YAxis leftAxis = mFlowChartView.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#666666"));
        leftAxis.setDrawGridLines(true);
        // Dashes of 10 with gaps of 10 and phase 0 for the horizontal grid.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        mFlowChartView.invalidate();
    }

    private void initTitleView() {
        // mBack is inherited from BaseActivity; its clicks go to onClick, which calls finish.
        mBack = findViewById(R.id.title_back);
        TextView title_title = (TextView) findViewById(R.id.title_title);
        title_title.setText(R.string.flow_chart);
        View title_operation = findViewById(R.id.title_operation);
        // This screen has no title action button.
        title_operation.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    private void initView() {
        mSelectStoreView = findViewById(R.id.ll_search_store);
        mmSelectTimeViewRG = (RadioGroup) findViewById(R.id.rg_select_time);
        mTotalFlowView = findViewById(R.id.rl_total_flow);

        mBtnSelectArea = findViewById(R.id.ll_select_area);
        mBtnSelectStore = findViewById(R.id.ll_select_store);
        mTvAreaName = (TextView) findViewById(R.id.tv_area_name);
        mTvStoreName = (TextView) findViewById(R.id.tv_store_name);
        mTvTotalFlow = (TextView) findViewById(R.id.tv_total_flow);
        mTvCurTime = (TextView) findViewById(R.id.tv_selected_time);
        mFlowChartView = (LineChart) findViewById(R.id.flow_chart);

        mBtnSelectArea.setOnClickListener(this);
        mBtnSelectStore.setOnClickListener(this);
        mTvCurTime.setOnClickListener(this);
        //查看按钮点击事件
        mCheckedRadioButtonId = mmSelectTimeViewRG.getCheckedRadioButtonId();
        View btnDay = findViewById(R.id.rb_day);
        // Period radios open a picker through onClick; the data does not refresh until that picker
        // is confirmed.
        btnDay.setOnClickListener(this);
        View btnWeek = findViewById(R.id.rb_week);
        btnWeek.setOnClickListener(this);
        View btnMonth = findViewById(R.id.rb_month);
        btnMonth.setOnClickListener(this);
        View btnYear = findViewById(R.id.rb_year);
        btnYear.setOnClickListener(this);
        // Fills the time label and mStartTime/mEndTime before the first fetch in onCreate.
        updateTimeView();
    }

    private void initChartView() {
        //自定义克数，用于显示具体值
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mFlowChartView.setMarkerView(mv);//设置自定义的可以显示值得View
        mFlowChartView.setDescription("");
        // Hint text shown while the chart has no data.
        mFlowChartView.setNoDataTextDescription(getString(R.string.hint));
        //基本界面设置
        mFlowChartView.setHighlightEnabled(true);//将突出显示-> highlightValues(...) 调用
        mFlowChartView.setTouchEnabled(true);//< 允许视图的触摸手势（默认true）
        mFlowChartView.setDragDecelerationFrictionCoef(0.9f);//0-1
        mFlowChartView.setDragEnabled(true);// 图表拖动
        mFlowChartView.setScaleEnabled(true);// 图表缩放
        mFlowChartView.setDrawGridBackground(false);
        mFlowChartView.setHighlightPerDragEnabled(true);
        mFlowChartView.getAxisRight().setEnabled(false);
        mFlowChartView.setPinchZoom(true);//如果设置为false，x轴轴和y轴可以缩放单独
        // The 3000 ms x-axis animation is started here once, at setup.
        mFlowChartView.animateX(3000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no intent changes nothing.
        if (data == null)
            return;
        // Both pickers share one handler; other codes or non-OK results are ignored.
        if ((requestCode == AREA_REQUEST_CODE || requestCode == SOTRE_REQUEST_CODE) && resultCode == RESULT_OK) {
            mSubResourceNodeBean = (SubResourceNodeBean) data.getSerializableExtra("SubResource");
            if (mSubResourceNodeBean == null)
                return;
            int resourceID = mSubResourceNodeBean.getId();
            // Only area picks change mResourceID, so later store lists are limited to the chosen
            // area; store picks leave it unchanged.
            if (requestCode == AREA_REQUEST_CODE) {
                String areaName = data.getStringExtra(FlowChartActivity.EXT_AREA_NAME);
                if (StringUtil.isStrNotEmpty(areaName))
                    mTvAreaName.setText(areaName);
                else
                    mTvAreaName.setText(R.string.nationwide);
                mResourceID = resourceID;
            }
            // Runs for both pickers, so an area pick with no store name resets the store label to
            // all_store.
            String storeName = data.getStringExtra(FlowChartActivity.EXT_STORE_NAME);
            if (StringUtil.isStrNotEmpty(storeName))
                mTvStoreName.setText(storeName);
            else
                mTvStoreName.setText(R.string.all_store);

            // For example, area id 12 gives "CU_12"; a store pick named like all_store with id 12
            // also gives "CU_12"; a store "X" with id 34 gives "R_34". Id -1 is sent as plain
            // "-1".
            if (resourceID != -1) {
                if (requestCode == AREA_REQUEST_CODE) {
                    mResourceIDStr = "CU_" + resourceID;

                } else {//选择商店才有此操作
                    String name = mSubResourceNodeBean.getName();
                    // The name is compared with the localized all_store string to tell "all
                    // stores" apart from a single store.
                    if (name.equals(getString(R.string.all_store))) {
                        mResourceIDStr = "CU_" + resourceID;
                    } else
                        mResourceIDStr = "R_" + resourceID;
                }
            } else
                mResourceIDStr = resourceID + "";
            // Refetches for the new resource and keeps the current period and date.
            executeFlowChartTask();
        }
    }

    @Override
    public void onClick(View view) {
        // Period radios set mType at once, so the picker and updateTimeView use the new period;
        // mCheckedRadioButtonId changes only on confirm.
        switch (view.getId()) {
            case R.id.ll_select_area://点击选择区域
                Intent intent = new Intent(this, NewAreaListActivity.class);
                startActivityForResult(intent, AREA_REQUEST_CODE);
                break;
            case R.id.ll_select_store://点击选择商店
                Intent intent2 = new Intent(this, StoreListActivity.class);
                intent2.putExtra("ext_resourceId", mResourceID);
                startActivityForResult(intent2, SOTRE_REQUEST_CODE);
                break;
            case R.id.rb_day:
                mType = DAY;
                // Day and month share the date picker; showDatePickerDialog changes its wheels for
                // MONTH.
                showDatePickerDialog();
                break;
            case R.id.rb_week:
                mType = WEEK;
                showWeekPickDialog();
                break;
            case R.id.rb_month:
                mType = MONTH;
                showDatePickerDialog();
                break;
            case R.id.rb_year:
                mType = YEAR;
                showYearPickerDialog();
                break;
            case R.id.tv_selected_time:
                // Reopens the picker for the confirmed period, which may differ from a pending
                // radio click.
                showTimeDialogByType();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Resets mType from the confirmed radio id; an unknown id shows no dialog.
     */
    private void showTimeDialogByType() {
        switch (mCheckedRadioButtonId) {
            case R.id.rb_day:
                mType = DAY;
                showDatePickerDialog();
                break;
            case R.id.rb_week:
                mType = WEEK;
                showWeekPickDialog();
                break;
            case R.id.rb_month:
                mType = MONTH;
                showDatePickerDialog();
                break;
            case R.id.rb_year:
                mType = YEAR;
                showYearPickerDialog();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Open pickers are dismissed first, so their listeners restore the confirmed radio and
        // mType before the layout changes.
        if (mWeekPickDialog != null) {
            mWeekPickDialog.dismiss();
        }
        if (mTimePickDialog != null) {
            mTimePickDialog.dismiss();
        }
        if (mYearPickDialog != null) {
            mYearPickDialog.dismiss();
        }
        // Stores the new orientation before onOrientation applies it.
        mOrientation = newConfig.orientation;
        onOrientation();
        super.onConfigurationChanged(newConfig);
    }

    private void onOrientation() {
        // Landscape hides the store selector, the total and the period radios, and gives the room
        // to the chart; portrait shows them again.
        mSelectStoreView.setVisibility(mOrientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        mTotalFlowView.setVisibility(mOrientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        mmSelectTimeViewRG.setVisibility(mOrientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resets the date fields to today, with month as 1..12, and derives today's week and week
     * index from a WeekDate built for this year. Each picker calls this, so pickers open on today.
     */
    private void initNowTime() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonthOfYear = c.get(Calendar.MONTH) + 1;
        mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        WeekDate weekDate = new WeekDate(mYear);
        weekDate.initDate();
        long time = DateUtil.getDateFromString(mYear, mMonthOfYear, mDayOfMonth).getTime();
        mCurWeek = weekDate.getWeekByDate(time);
        mWeekIndex = weekDate.getWeekIndexByDate(time);
    }

    /**
     * Day and month picker. Confirm calls timeDialogOk; dismiss restores the confirmed radio.
     */
    private void showDatePickerDialog() {
        initNowTime();
        mTimePickDialog = new TimePickDialog(this, mYear, mMonthOfYear, mDayOfMonth);
        mTimePickDialog.setCanceledOnTouchOutside(true);
        mTimePickDialog.setOnOkClickListener(new TimePickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, int year, int monthOfYear, int dayOfMonth) {
                // timeDialogOk must run before dismiss, because it records the newly checked radio
                // that the dismiss listener then re-checks. In the reverse order the selection
                // would revert.
                timeDialogOk(year, monthOfYear, dayOfMonth);
                mTimePickDialog.dismiss();
            }
        });
        mTimePickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((RadioButton) mmSelectTimeViewRG.findViewById(mCheckedRadioButtonId)).setChecked(true);
                mType = getTypeByRadioButtonId(mCheckedRadioButtonId);
            }
        });
        mTimePickDialog.getWindow().setGravity(Gravity.BOTTOM);
        mTimePickDialog.show();
        // These calls come after show(). MONTH passes true only to setWheelDayDis; every other
        // type passes false to all three wheels.
        switch (mType) {
            case MONTH:
                mTimePickDialog.setWheelDayDis(true);
                mTimePickDialog.setWheelMonthDis(false);
                mTimePickDialog.setWheelYearDis(false);
                break;
            default:
                mTimePickDialog.setWheelDayDis(false);
                mTimePickDialog.setWheelMonthDis(false);
                mTimePickDialog.setWheelYearDis(false);
                break;
        }
    }


    private void showYearPickerDialog() {
        initNowTime();
        // The full date is passed and returned, but YEAR formatting in updateTimeView uses only
        // mYear.
        mYearPickDialog = new YearPickDialog(this, mYear, mMonthOfYear, mDayOfMonth);
        mYearPickDialog.setCanceledOnTouchOutside(true);
        mYearPickDialog.setOnOkClickListener(new YearPickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, int year, int monthOfYear, int dayOfMonth) {
                timeDialogOk(year, monthOfYear, dayOfMonth);
                mYearPickDialog.dismiss();
            }
        });
        mYearPickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((RadioButton) mmSelectTimeViewRG.findViewById(mCheckedRadioButtonId)).setChecked(true);
                mType = getTypeByRadioButtonId(mCheckedRadioButtonId);
            }
        });
        mYearPickDialog.getWindow().setGravity(Gravity.BOTTOM);
        mYearPickDialog.show();
    }

    private void showWeekPickDialog() {
        initNowTime();
        // The week list is built for the current year only.
        mWeekPickDialog = new WeekPickDialog(this, mYear);
        mWeekPickDialog.setCanceledOnTouchOutside(true);
        mWeekPickDialog.setOnOkClickListener(new WeekPickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, Week week) {
                // A null week leaves the dialog open and sends no request.
                if (week != null) {
                    mCurWeek = week;
                    // The week's start date becomes the selected date, and updateTimeView
                    // recomputes mCurWeek from it.
                    timeDialogOk(week.getYearStart(), week.getMonthStart(), week.getDayStart());
                    mWeekPickDialog.dismiss();
                }
            }
        });
        mWeekPickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((RadioButton) mmSelectTimeViewRG.findViewById(mCheckedRadioButtonId)).setChecked(true);
                mType = getTypeByRadioButtonId(mCheckedRadioButtonId);
            }
        });

        Window dialogWindow = mWeekPickDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Stretches the dialog to the screen width from the application's screen helper.
        lp.width = MyApplication.getInstance().getScreenInitControl().getScreenWidth();
        dialogWindow.setAttributes(lp);
        mWeekPickDialog.show();
        // Preselects today's week index from initNowTime; the call comes after show().
        mWeekPickDialog.setIndexWeek(mWeekIndex);
    }

    /**
     * Maps a radio id to its period code; any other id keeps the current mType.
     */
    private int getTypeByRadioButtonId(int id) {
        switch (id) {
            case R.id.rb_day:
                return DAY;
            case R.id.rb_week:
                return WEEK;
            case R.id.rb_month:
                return MONTH;
            case R.id.rb_year:
                return YEAR;
            default:
                return mType;
        }
    }

    /**
     * Stores the chosen date, rebuilds the label and time strings, records the checked radio as
     * confirmed, then fetches.
     */
    private void timeDialogOk(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
        updateTimeView();
        mCheckedRadioButtonId = mmSelectTimeViewRG.getCheckedRadioButtonId();
        executeFlowChartTask();
    }


    /**
     * Builds the request time string for mType: DAY and WEEK use yyyy-MM-dd (WEEK from the week's
     * start date), MONTH uses yyyy-MM, and YEAR uses yyyy. Single digits get zero padding, so
     * month 3 and day 5 become "03" and "05".
     */
    private void updateTimeView() {
        StringBuffer timeSb = new StringBuffer(25);
        // The week is recomputed for every type, so mWeekIndex always matches the stored date.
        WeekDate weekDate = new WeekDate(mYear);
        weekDate.initDate();
        long time = DateUtil.getDateFromString(mYear, mMonthOfYear, mDayOfMonth).getTime();
        mCurWeek = weekDate.getWeekByDate(time);
        mWeekIndex = weekDate.getWeekIndexByDate(time);
        // The WEEK label is the week's start year plus its week string; a null week leaves the
        // label as it was.
        if (WEEK == mType) {
            if (mCurWeek != null) {
                mTvCurTime.setText(mCurWeek.getYearStart() + "年" + mCurWeek.getWeekStr());
            }
        }
        switch (mType) {
            case DAY:
                timeSb.append(mYear).append("-");
                if (mMonthOfYear < 10)
                    timeSb.append(0);
                timeSb.append(mMonthOfYear).append("-");
                if (mDayOfMonth < 10)
                    timeSb.append(0);
                timeSb.append(mDayOfMonth);
                // The label drops the padding that the request string uses.
                mTvCurTime.setText(mYear + "年" + mMonthOfYear + "月" + mDayOfMonth + "日");
                break;
            case WEEK:
                timeSb.append(mYear).append("-");
                if (mMonthOfYear < 10)
                    timeSb.append(0);
                timeSb.append(mMonthOfYear).append("-");
                if (mDayOfMonth < 10)
                    timeSb.append(0);
                timeSb.append(mDayOfMonth);
                break;
            case MONTH:
                timeSb.append(mYear).append("-");
                if (mMonthOfYear < 10)
                    timeSb.append(0);
                timeSb.append(mMonthOfYear);
                mTvCurTime.setText(mYear + "年" + mMonthOfYear + "月");
                break;
            case YEAR:
                timeSb.append(mYear);
                mTvCurTime.setText(mYear + "年");
                break;
            default:
                mTvCurTime.setText(mMonthOfYear + "月" + mDayOfMonth + "日");
                break;
        }

        // Start and end are the same string; the period code carries the range.
        mStartTime = timeSb.toString();
        mEndTime = timeSb.toString();
    }

    /**
     * 更新视图
     */
    // 加载完成后显示 数据展示
    private void updateFlowChartView() {
        // Totals of 100,000,000 or more show in 亿 units, and 1,000,000 or more in 万 units
        // (10,000), with up to two decimals. For example, 123456789 shows "1.23亿", 2500000 shows
        // "250万", 999999 shows as plain digits, and a negative total shows "0".
        DecimalFormat dFormat = new DecimalFormat("#.##");
        String value;
        if (mTotalFlow >= 100000000)
            value = dFormat.format(mTotalFlow / 100000000.) + "亿";
        else if (mTotalFlow >= 1000000)
            value = dFormat.format(mTotalFlow / 10000.) + "万";
        else {
            if (mTotalFlow >= 0)
                value = mTotalFlow + "";
            else
                value = "0";
        }
        mTvTotalFlow.setText(value);
        // The chart is drawn after the total text.
        generateLineData();
    }

    private void showLoadingProgress() {
        // Created once on first use and reused.
        if (mLoadingDialog == null)
            mLoadingDialog = UIUtils.createLoadingDialog(FlowChartActivity.this, getString(R.string.dialog_loading));
        mLoadingDialog.show();
    }

    private void cancelProgress() {
        // Dismisses only a dialog that is showing, so calling it with no dialog up is harmless.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * When offline, shows a toast and resets the chart without sending a request. When online,
     * starts a new task unless one is still RUNNING; a request made during a run is dropped, not
     * queued.
     */
    private void executeFlowChartTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(this, R.string.networkOffline);
            resetChart();
        } else {
            if (mFlowChartTask == null || mFlowChartTask.getStatus() != AsyncTask.Status.RUNNING) {
                // An AsyncTask can execute only once, so each load gets a new instance.
                mFlowChartTask = new GetFlowChartTask();
                mFlowChartTask.execute();
            }
        }
    }

    /**
     * onPreExecute shows the loading dialog, doInBackground starts the request with the current
     * fields, and onPostExecute hides the dialog and renders or resets.
     */
    private class GetFlowChartTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so a success from an earlier load is not reused.
            loadSuccess = false;
            StoreChartBusiness.getInstance().getFlowChartData(
                    mResourceIDStr, mType, mStartTime, mEndTime, new NetCallBackJson(FlowChartActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(FlowChartActivity.TAG, "getFlowChart:onSuccess response--->" + response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Params is a JSON document held as a string; it is parsed again
                                // below.
                                String paramsStr = JSONUtil.getValue(obj, "Params", "");
                                // Empty Params shows flow_null, and loadSuccess stays false.
                                if (StringUtil.isStrEmpty(paramsStr))
                                    Toaster.showShort(FlowChartActivity.this, R.string.flow_null);
                                else {
                                    if (mChartDatas != null)
                                        mChartDatas.clear();
                                    JSONObject paramsObj = new JSONObject(paramsStr);
                                    // TotalFlow defaults to 0 when absent.
                                    mTotalFlow = JSONUtil.getValue(paramsObj, "TotalFlow", 0);
                                    String jsonData = JSONUtil.getValue(paramsObj, "Flow", "");
                                    // The anonymous TypeToken subclass keeps the generic
                                    // LinkedList<Flow> type, so Gson builds Flow objects and not
                                    // maps.
                                    Type listType = new TypeToken<LinkedList<Flow>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    // Gson returns null for an empty Flow string, which
                                    // generateLineData treats as no points.
                                    mChartDatas = gson.fromJson(jsonData, listType);
                                    // Set last, so a parse error earlier leaves it false.
                                    loadSuccess = true;
                                }
                            } catch (JSONException e) {
                                // JSON errors are only logged; the chart is reset in
                                // onPostExecute.
                                e.printStackTrace();
                                Logger.e(FlowChartActivity.TAG, "getFlowChart: onFaile " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Failure only delegates to the base callback, and loadSuccess stays
                            // false.
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the loading dialog, then shows the total and chart on success or zeroes them
            // on failure.
            cancelProgress();
            if (loadSuccess)
                updateFlowChartView();
            else
                resetChart();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
        }
    }

    /**
     * 失败清空数据
     */
    private void resetChart() {
        // Shows a total of "0" and clears the chart data, so the no-data hint appears.
        mTvTotalFlow.setText("0");
        mFlowChartView.clear();
        mFlowChartView.invalidate();
    }

    @Override
    public void finish() {
        if (mFlowChartTask != null) {
            // cancel(true) may interrupt the task, and onPostExecute is skipped for a cancelled
            // AsyncTask; the field is nulled so no stale task stays referenced.
            mFlowChartTask.cancel(true);
            mFlowChartTask = null;
        }
        // Dismisses the loading dialog before the activity closes.
        cancelProgress();
        super.finish();
    }
}
