/*
 * Shows a tabbed resource panel inside PreviewPlaybackHomeActivity, with a device tree page, a
 * favorites page and, on newer versions, a search page, plus two bottom buttons: play and collect
 * or uncollect. The play button takes the selected node from the current page, works out live and
 * playback permission from its capability string, then asks the activity to start preview or
 * playback. On the favorites page it first fetches fresh camera info from the server, and Oblatix
 * devices log in on a background task first. Favorites are rows in the local database keyed by
 * camera ID, user name and server address, and every change sends a refresh broadcast. The
 * operation button's tag records whether it collects or uncancels, and it is switched whenever the
 * page changes.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.db.dao.CameraCollectDao;
import com.pelnezo.ivms8700.oblatix.OblatixBussiness;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.CameraInfoBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.IconPagerAdapter;
import com.pelnezo.ivms8700.widget.TabPageIndicator;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;
import com.treeview.model.TreeNode;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ResourceFuncFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView; the collect and uncollect helpers reject their input with a failure
     * toast while it is still null.
     */
    private DbService dbService;
    /**
     * Stored as the tag of txtOperation so the operation button knows whether a click adds a
     * favorite or removes one.
     */
    private enum OperationState {
        STATE_COLLECT, STATE_CANCEL_COLLECT
    }

    private final static String TAG = ResourceFuncFragment.class
            .getSimpleName();
    private ViewPager funcViewPager;
    /**
     * Page fragments in tab order; the ViewPager's current index is used directly as an index into
     * this list, so its order must match the icon array built in initPages.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private TabPageIndicator mIndicator;

    private ResFuncTabAdapter mResFuncTabAdapter;

    private PreviewPlaybackHomeActivity mActivity;

    private TextView txtOperation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast ties this fragment to PreviewPlaybackHomeActivity; its currentState and
        // startPreviewOrPlayback are used later.
        mActivity = (PreviewPlaybackHomeActivity) getActivity();
        View rootView = inflater.inflate(
                R.layout.layout_review_playback_menu_fragment, container, false);
        // Consumes every touch on the root view, so taps on empty areas of the panel do not fall
        // through to views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        funcViewPager = (ViewPager) rootView.findViewById(R.id.vp_content);

        rootView.findViewById(R.id.layout_bottom_btn_play).setOnClickListener(
                this);
        rootView.findViewById(R.id.layout_bottom_btn_operation)
                .setOnClickListener(this);

        txtOperation = (TextView) rootView
                .findViewById(R.id.bottom_btn_operation);
        // The first page is the tree, so the button starts in collect mode before any page change
        // has been reported.
        txtOperation.setTag(OperationState.STATE_COLLECT);
        // Runs before dbService is assigned, which is fine because page setup does not touch the
        // database.
        initPages();
        dbService = DbService.getInstance();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initPages() {
        // Tree first and favorites second, matching the first two icons below.
        fragmentList.add(new ResVideoListFragment());
        fragmentList.add(new ResCollectFragment());
        // The search tab is added only when the version constant parses to 2.4 or more; for
        // example "2.3" gives two tabs and "2.4" gives three. A non-numeric version would make
        // Double.valueOf throw here.
        if (2.4 <= Double.valueOf(Constants.VERSION)) {
            fragmentList.add(new ResSearchFragment());
        }
        final int[] iconResIdArr;
        // Uses the same version test as above, so the icon count always equals the fragment count;
        // getCount relies on this.
        if (2.4 <= Double.valueOf(Constants.VERSION)) {
            iconResIdArr = new int[] {
                    R.drawable.selector_res_tab_icon_indicator_tree,
                    R.drawable.selector_res_tab_icon_indicator_collect,
                    R.drawable.selector_res_tab_icon_indicator_search };
        } else {
            iconResIdArr = new int[] {
                    R.drawable.selector_res_tab_icon_indicator_tree,
                    R.drawable.selector_res_tab_icon_indicator_collect };
        }
        mResFuncTabAdapter = new ResFuncTabAdapter(getChildFragmentManager(),
                iconResIdArr, fragmentList);
        funcViewPager.setAdapter(mResFuncTabAdapter);
        // Keeps every page alive off screen; with three pages the limit is 2, so the tree
        // selection and search results survive switching tabs.
        funcViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        funcViewPager.setPageMargin(getResources().getDimensionPixelOffset(
                R.dimen.res_page_margin));
        // The listener goes on the indicator, not the pager, because setViewPager below makes the
        // indicator the pager's listener and it forwards page events.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int resId;
                int drawablId;
                OperationState operationState;
                // On the favorites page the button becomes "cancel collect"; on every other page
                // it is "collect". The tag set here decides which branch onClick takes.
                if (fragmentList.get(position) instanceof ResCollectFragment) {
                    resId = R.string.collect_cancel;
                    drawablId = R.drawable.img_video_pop_btn_collect_cancel;
                    operationState = OperationState.STATE_CANCEL_COLLECT;
                } else {
                    resId = R.string.favorite;
                    drawablId = R.drawable.img_video_pop_btn_collect;
                    operationState = OperationState.STATE_COLLECT;
                }
                txtOperation.setText(getResources().getString(resId));
                txtOperation.setTag(operationState);
                Drawable drawable = getResources().getDrawable(drawablId);
                // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
                // own minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                txtOperation.setCompoundDrawables(drawable, null, null, null);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Binds the indicator to the pager and selects page 0.
        mIndicator.setViewPager(funcViewPager, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 实例化摄像头信息
     */
    public Camera initCameraInfo(SubResourceNodeBean curTreeNodeData) {
        // Copies a tree or search node into a Camera; the numeric id becomes the string ID that
        // the favorites table keys on.
        Camera camera = new Camera();
        camera.setID(String.valueOf(curTreeNodeData.getId()));
        camera.setIsOnline(curTreeNodeData.getIsOnline());
        camera.setName(curTreeNodeData.getName());
        camera.setSysCode(curTreeNodeData.getSysCode());
        camera.setUserCapability(curTreeNodeData.getUserCapability());
        camera.setCascadeFlag(curTreeNodeData.getCascadeFlag());
        camera.setOblatixCameraId(curTreeNodeData.getOblatixCameraId());
        camera.setOblatixDevice(curTreeNodeData.isOblatixDevice());
        return camera;
    }

    /**
     * Builds a Camera from a server reply; an Oblatix flag of 1 marks an Oblatix device and any
     * other value does not.
     */
    public Camera initCameraInfo(CameraInfo cameraInfo) {
        Camera camera = new Camera();
        camera.setID(cameraInfo.getID());
        camera.setIsOnline(cameraInfo.getIsOnline());
        camera.setName(cameraInfo.getName());
        camera.setSysCode(cameraInfo.getSysCode());
        camera.setUserCapability(cameraInfo.getUserCapability());
        camera.setCascadeFlag(cameraInfo.getCascadeFlag());
        camera.setOblatixCameraId(cameraInfo.getOblatixCameraID());
        camera.setOblatixDevice(cameraInfo.getOblatixFlag() == 1);
        return camera;
    }

    /**
     * Builds a Camera from a stored favorite row.
     */
    public Camera initCameraInfo(CameraCollect cameraCollect) {
        Camera camera = new Camera();
        camera.setID(String.valueOf(cameraCollect.getID()));
        // The row stores online state as text; text that is not a number, such as "abc", is logged
        // and read as 0.
        int onLine = 0;
        try {
            onLine = Integer.valueOf(cameraCollect.getIsOnline());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        camera.setIsOnline(onLine);
        camera.setName(cameraCollect.getName());
        camera.setSysCode(cameraCollect.getSysCode());
        camera.setUserCapability(cameraCollect.getUserCapability());
        camera.setOblatixCameraId(cameraCollect.getOblatixCameraId());
        camera.setOblatixDevice(cameraCollect.getIsOblatixDevice() == 1);
        return camera;
    }

    /**
     * Saves a camera as a favorite for the current user and server, or overwrites the existing
     * row. The toast is "already collected" when a row existed, "success" when a new row was
     * saved, and "failed" when the save returns 0 or less.
     */
    private void collectOrUpdateCameraInfo(Camera camera, boolean showToast) {
        if (dbService == null || camera == null
                || TextUtils.isEmpty(camera.getID())) {
            Toaster.showShort(mActivity, R.string.collect_failed);
            return;
        }
        CameraCollect cameraCol = null;
        boolean isUpdateData = false;
        int resId = R.string.collect_failed;
        try {
            // Looks up the row by camera ID, user name and server address. Any exception from the
            // query leaves cameraCol null, so a new record is built instead.
            QueryBuilder<CameraCollect> collectManager = DbService
                    .getInstance().getIBeaconCollectQueryBuilder();
            cameraCol = collectManager.where(
                    CameraCollectDao.Properties.ID.eq(camera.getID()),
                    CameraCollectDao.Properties.UserName.eq(Config.getIns()
                            .getName()),
                    CameraCollectDao.Properties.ServerAddr.eq(Config.getIns()
                            .getServerAddr())).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraCol != null) {
            isUpdateData = true;
            resId = R.string.collect_already;
        } else {
            cameraCol = new CameraCollect();
        }
        // Every field is rewritten, so an existing favorite picks up the latest name, online state
        // and capability.
        cameraCol.setID(camera.getID());
        cameraCol.setName(camera.getName());
        cameraCol.setIsOnline(camera.getIsOnline() + "");
        cameraCol.setSysCode(camera.getSysCode());
        cameraCol.setType(camera.getType() + "");
        cameraCol.setUserCapability(camera.getUserCapability());
        cameraCol.setUserName(Config.getIns().getName());
        cameraCol.setServerAddr(Config.getIns().getServerAddr());
        cameraCol.setIsOblatixDevice(camera.isOblatixDevice() ? 1 : 0);
        cameraCol.setOblatixCameraId(camera.getOblatixCameraId());
        // Only a positive return counts as saved; only then does the favorites list get the
        // refresh broadcast.
        long flag = dbService.saveCameraCollect(cameraCol);
        if (0 < flag) {
            if (!isUpdateData) {
                resId = R.string.collect_success;
            }
            mActivity.sendBroadcast(new Intent(
                    "com.pelnezo.ivms8700.camera_collect_list_refresh"));
        }
        // getCameraInfo passes false, so the silent refresh done before playback shows no toast.
        if (showToast) {
            Toaster.showShort(mActivity, resId);
        }
    }

    /**
     * Removes the current user's favorite for this camera on this server and tells the favorites
     * list to refresh.
     */
    private void disCollectCameraInfo(Camera camera) {
        if (dbService == null || camera == null
                || TextUtils.isEmpty(camera.getID())) {
            Toaster.showShort(mActivity, R.string.collect_failed);
            return;
        }
        List<CameraCollect> collects = null;
        // The three parameters fill the three placeholders of the where clause in order: ID,
        // USER_NAME, SERVER_ADDR.
        String[] param = new String[] { camera.getID(),
                Config.getIns().getName(), Config.getIns().getServerAddr() };
        try {
            collects = dbService
                    .queryCameraCollect(
                            "where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?",
                            param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CameraCollect cameraCol = null;
        if (collects != null && collects.size() > 0) {
            // If several rows match, only the first is deleted.
            cameraCol = collects.get(0);
        }
        if (cameraCol == null) {
            Toaster.showShort(mActivity, R.string.cancel_collect_failed);
        } else {
            dbService.deleteCameraCollect(cameraCol);
            Intent intent = new Intent("com.pelnezo.ivms8700.camera_collect_list_refresh");
            // The extra tells receivers of the refresh broadcast that it was caused by removing a
            // favorite.
            intent.putExtra("KEY_DIS_COLLECT", true);
            mActivity.sendBroadcast(intent);
            Toaster.showShort(mActivity, R.string.cancel_collect_success);
        }
    }

    /**
     * Only nodes whose type is 3 are played; others get the choose-one-camera toast. Permissions
     * are recomputed from the capability string before the activity's current mode is checked, and
     * in any mode other than LIVE or PLAYBACK nothing happens.
     */
    public void executePreviewOrPlayback(SubResourceNodeBean curTreeNodeData) {
        if (3 != curTreeNodeData.getNodeType()) {
            Toaster.showShort(mActivity, R.string.choose_one_camera);
        } else {
            Camera camera = initCameraInfo(curTreeNodeData);
            // Writes the permission flags into curTreeNodeData, which the checks below read.
            initPermission(camera, curTreeNodeData);
            if (PreviewPlaybackHomeActivity.State.LIVE == mActivity.currentState) {
                if (curTreeNodeData.isHasPermissionLive()) {
                    mActivity.startPreviewOrPlayback(camera);
                } else {
                    Toaster.showShort(mActivity, R.string.no_permission);
                }
            } else if (PreviewPlaybackHomeActivity.State.PLAYBACK == mActivity.currentState) {
                if (curTreeNodeData.isHasPermissionPlayback()) {
                    mActivity.startPreviewOrPlayback(camera);
                } else {
                    Toaster.showShort(mActivity, R.string.no_permission);
                }
            }
        }
    }

    /**
     * 初始化权限
     * 
     * @param camera
     */
    private void initPermission(Camera camera, SubResourceNodeBean bean) {
        // The results go to the bean, not the camera. If camera is null, the bean's flags keep
        // their old values.
        if (camera != null) {
            boolean hasPermissionLive = false;
            boolean hasPermissionPlayBack = false;
            String userCapability = camera.getUserCapability();
            // Parses the capability string. For example "1,2" grants both live and playback, "2"
            // grants playback only, "1,3" grants live only, and an empty string grants neither.
            if (!StringUtil.isStrEmpty(userCapability)) {
                // A string without a comma is compared whole, so "12" matches neither value.
                if (userCapability.indexOf(",") != -1) {
                    String[] arrUserCapability = userCapability.split(",");
                    for (String permission : arrUserCapability) {
                        if (permission.equals("1")) {
                            // 实时浏览权限
                            hasPermissionLive = true;
                        } else if (permission.equals("2")) {
                            // 录像回放权限
                            hasPermissionPlayBack = true;
                        }
                    }
                } else {
                    if (userCapability.equals("1")) {
                        // 实时浏览权限
                        hasPermissionLive = true;
                    } else if (userCapability.equals("2")) {
                        // 录像回放权限
                        hasPermissionPlayBack = true;
                    }
                }
            }
            // Both flags are always overwritten, so a permission removed on the server is cleared
            // here too.
            bean.setHasPermissionLive(hasPermissionLive);
            bean.setHasPermissionPlayback(hasPermissionPlayBack);
        }
    }

    /**
     * Checks for a network first, so no login task or loading dialog starts while offline.
     */
    private void executeOblatixLoginTask(SubResourceNodeBean bean) {
        if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance()
                .getApplicationContext())) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeOblatixLoginTask: off-line");
            return;
        }
        OblatixLoginTask oblatixLoginTask = new OblatixLoginTask(bean);
        // AsyncTask instances run once, so a new task is built for every click.
        oblatixLoginTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        switch (v.getId()) {
        case R.id.layout_bottom_btn_play:
            Fragment fragment = fragmentList.get(funcViewPager
                    .getCurrentItem());
            // Only pages that implement ResourceOperator can supply a node to play; other pages
            // only log.
            if (fragment instanceof ResourceOperator) {
                ResourceOperator resourceOperator = (ResourceOperator) fragment;
                SubResourceNodeBean curTreeNodeData = resourceOperator
                        .getPlayResData();
                if (curTreeNodeData == null
                        || 3 != curTreeNodeData
                                .getNodeType()) {
                    Toaster.showShort(mActivity, R.string.choose_one_camera);
                } else {
                    // On the favorites page the camera is fetched from the server first, because
                    // the stored row may hold an outdated capability string. getCameraInfo then
                    // plays the camera itself.
                    if (fragmentList.get(funcViewPager.getCurrentItem()) instanceof ResCollectFragment) {
                        getCameraInfo(curTreeNodeData);
                    } else {
                        // Oblatix devices need an account login before playback; OblatixLoginTask
                        // calls executePreviewOrPlayback once the login succeeds.
                        if (curTreeNodeData.isOblatixDevice()) {
                            executeOblatixLoginTask(curTreeNodeData);
                        } else {
                            executePreviewOrPlayback(curTreeNodeData);
                        }
                    }
                }
            } else {
                Logger.i(TAG, "choose_one_camera");
            }

            break;
        case R.id.layout_bottom_btn_operation:
            // The tag is set in onCreateView and onPageSelected, so it decides between collecting
            // and uncollecting.
            if (txtOperation.getTag() instanceof OperationState) {
                Fragment curViewPagerFragment = fragmentList.get(funcViewPager
                        .getCurrentItem());
                if (OperationState.STATE_COLLECT == (OperationState) txtOperation
                        .getTag()) {
                    if (curViewPagerFragment instanceof ResVideoListFragment) {
                        // The tree page gives its selection through its tree view; a node with no
                        // value counts as nothing selected.
                        TreeNode curTreeNode = ((ResVideoListFragment) curViewPagerFragment)
                                .getTreeView().getCurSelectedNode();
                        if (curTreeNode == null || curTreeNode.getValue() == null) {
                            Toaster.showShort(mActivity,
                                    R.string.choose_one_camera);
                        } else {
                            SubResourceNodeBean bean = (SubResourceNodeBean) curTreeNode
                                    .getValue();
                            // Copies the numeric id into the string ID field before building the
                            // Camera.
                            bean.setID(bean.getId() + "");
                            Camera camera = initCameraInfo(bean);
                            collectOrUpdateCameraInfo(camera, true);
                        }
                    } else if (curViewPagerFragment instanceof ResSearchFragment) {
                        SubResourceNodeBean bean = ((ResSearchFragment) curViewPagerFragment)
                                .getCurSelectedBean();
                        if (bean == null) {
                            Toaster.showShort(mActivity,
                                    R.string.choose_one_camera);
                        } else {
                            Camera camera = initCameraInfo(bean);
                            collectOrUpdateCameraInfo(camera, true);
                        }
                    }
                } else {
                    // In cancel mode only the favorites page acts. Its selected row is turned into
                    // a Camera so the delete can look it up by ID.
                    if (curViewPagerFragment instanceof ResCollectFragment) {
                        CameraCollect camera = ((ResCollectFragment) curViewPagerFragment)
                                .getCurSelectedCameraCollect();
                        if (camera == null) {
                            Toaster.showShort(mActivity,
                                    R.string.choose_one_camera);
                        } else {
                            disCollectCameraInfo(initCameraInfo(camera));
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Supplies the page fragments and the tab icons. Pages are FragmentStatePagerAdapter pages
     * created through the child fragment manager.
     */
    class ResFuncTabAdapter extends FragmentStatePagerAdapter implements
            IconPagerAdapter {
        private int[] mIconResIdArr;
        private int iconResIdCount;
        private List<Fragment> mFragments;
        FragmentManager fm;

        public ResFuncTabAdapter(FragmentManager fm, int[] iconResIdArr,
                List<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.mIconResIdArr = iconResIdArr;
            // A null icon array gives a count of 0, so getIconResId returns 0 for any index.
            iconResIdCount = this.mIconResIdArr == null ? 0
                    : this.mIconResIdArr.length;
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty or null list; instantiateItem checks for that null.
            return mFragments == null || mFragments.size() == 0 ? null
                    : mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the data set changes, instead
            // of reusing fragments.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null rather than passing a missing fragment to the superclass.
            if (container == null || null == getItem(position)) {
                return null;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // The page count comes from the icon array, so icons and fragments must have the same
            // length.
            return mIconResIdArr.length;
        }

        @Override
        public int getIconResId(int index) {
            // Out-of-range indexes give 0. For example, with three icons index 3 or -1 returns 0.
            return 0 < iconResIdCount && index >= 0 && index < iconResIdCount ? mIconResIdArr[index]
                    : 0;
        }
    }

    /**
     * Fetches one camera's details from the server for the favorites page. It updates the node's
     * capability, refreshes the stored favorite silently and then plays the camera. With no
     * session ID it returns at once and shows no dialog or toast.
     */
    private void getCameraInfo(final SubResourceNodeBean bean) {
        String sessionID = Config.getIns().getSessionID();
        if (StringUtil.isStrEmpty(sessionID)) {
            return;
        }
        UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        RequestParams params = new RequestParams();
        // sysCode is sent empty; the camera is identified by session and camera ID only.
        params.put("sessionID", sessionID);
        params.put("cameraID", bean.getId() + "");
        params.put("sysCode", "");
        // The endpoint template from Constants.URL is filled with the common base URL.
        String url = String.format(Constants.URL.getCameraInfo, Constants.URL.getCommon_url());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params,
                new NetCallBack(mActivity, true) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String response, Throwable error) {
                        Logger.i(TAG,
                                "onFailure response getCameraInfo--->"
                                        + response);
                        super.onFailure(statusCode, headers, response, error);
                        // The loading dialog opened above is closed on failure as well as on
                        // success, so it cannot stay on screen.
                        UIUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.i(TAG, "onSuccess response getCameraInfo--->"
                                + response);
                        UIUtils.cancelProgressDialog();
                        CameraInfoBody body = AsyncHttpExecute.getIns()
                                .parser(response, CameraInfoBody.class);
                        // Anything other than a parsed body with status 200 and params is reported
                        // as a server connection error.
                        if (body == null || body.getStatus() != 200
                                || null == body.getParams()) {
                            Toaster.showShort(mActivity,
                                    R.string.serverWrokConnectError);
                            return;
                        }
                        CameraInfo cameraInfo = body.getParams();
                        if (cameraInfo == null) {
                            return;
                        }
                        // Copies the server's capability into the node before playback, so
                        // initPermission works from current rights rather than the stored
                        // favorite's.
                        bean.setUserCapability(cameraInfo.getUserCapability());
                        collectOrUpdateCameraInfo(initCameraInfo(cameraInfo),
                                false);
                        // Uses the original node rather than the reply, so its type and id from
                        // the favorites page decide playback.
                        executePreviewOrPlayback(bean);
                    }
                });
    }

    /**
     * Pages that can supply a selected resource implement this; the play button uses
     * getPlayResData.
     */
    public interface ResourceOperator {
        Object getCollectResData();

        SubResourceNodeBean getPlayResData();
    }

    /**
     * Logs in to the Oblatix account off the UI thread while a loading dialog is shown, then plays
     * the stored node if the login succeeded.
     */
    private class OblatixLoginTask extends AsyncTask<Void, Void, Boolean> {

        private SubResourceNodeBean bean;

        public OblatixLoginTask(SubResourceNodeBean bean) {
            this.bean = bean;
        }

        @Override
        protected void onPreExecute() {
            UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread, so the login may block without freezing the UI; account and
            // password come from the same business singleton.
            boolean isSucc = OblatixBussiness.getIns().login(
                    OblatixBussiness.getIns().getOblatixAccount(),
                    OblatixBussiness.getIns().getOblatixPassword());
            String loginResult = isSucc ? "success" : "failure";
            Logger.i(TAG,
                    new StringBuffer()
                            .append("OblatixBussiness.getIns().login()")
                            .append(" ").append(loginResult).toString());
            // Reads the SDK's access token after login only to log its expiry time; the result
            // does not depend on it.
            EZAccessToken token = EZOpenSDK.getInstance().getEZAccessToken();
            if (token != null) {
                Logger.i(TAG,
                        String.format("token expire=%d",
                                Integer.valueOf(token.getExpire())));
            }
            return isSucc;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the dialog can be closed and a toast shown or playback
            // started.
            UIUtils.cancelProgressDialog();
            if (!result.booleanValue()) {
                Toaster.showShort(mActivity, R.string.oblatix_login_failure);
            } else {
                executePreviewOrPlayback(bean);
            }
        }
    }

}
