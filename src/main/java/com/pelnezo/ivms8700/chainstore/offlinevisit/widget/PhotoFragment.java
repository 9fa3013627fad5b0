/*
 * Lets the user gather up to nine local image paths from the camera or an album picker, shows them
 * in a one-row, horizontally scrolling grid, and uploads them through RatingBiz. In history mode
 * it shows remote image URLs from updateImgUrls instead, and the grid's add cell and long-press
 * delete are off. imgPathHolder is the state every source writes into, and each change is followed
 * by initGridView, which rebuilds the adapter, sizes and listeners. Upload progress and returned
 * URLs go to the host activity through PhotoFragmentListener, which onAttach requires it to
 * implement.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.ImageManager;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.PictureDirActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.RatingBiz;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.UploadImgsJson;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.util.BitmapUtils;
import com.pelnezo.ivms8700.util.FileService;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class PhotoFragment extends Fragment {
    /**
     * Argument key for the history flag; newInstance writes it and onCreateView reads it back.
     */
    private static final String IS_HISTORY_SHOW = "HISTORY";
    /**
     * Picture cap: reaching it blocks the chooser with a toast, and the album picker receives it
     * as maxSelect.
     */
    private static final int MAX_SELECTED_NUM = 9;
    /**
     * Request codes matched in onActivityResult to tell camera, single-pick and multi-pick results
     * apart.
     */
    private static final int REQ_TAKE_PICTURE = 0;
    private static final int REQ_PICK_PHOTO = 1;
    private static final int REQ_PICK_MUL_PHOTO = 2;

    protected static final String TAG = "PhotoFragment";

    /**
     * Local paths in grid order, so a grid position below its size indexes into it. It is handed
     * as-is to the album picker and returned live by getImgPaths.
     */
    private final ArrayList<String> imgPathHolder = new ArrayList<String>();
    /**
     * Remote picture URLs, appended by updateImgUrls and never cleared here; history mode decides
     * what to show from it.
     */
    private final List<String> imgUrls = new ArrayList<String>();

    private PhotoFragmentListener mListener;

    /**
     * Target file for the pending camera shot, set by startPhoto before the camera starts and read
     * back when its result arrives.
     */
    private String cameraPhotoTemp = "";
    private Uri photoUri = null;

    private boolean isHistoryShow = false;

    /**
     * Pixel size of the ten_dp dimension; every grid cell is 9.4 times this wide.
     */
    private float tenDp;
    private TextView noPictureView = null;
    private ImageView cameraBtn = null;
    private HorizontalScrollView horizontal = null;
    private GridView grid = null;
    private GridAdapter adapter = null;
    private PhotoPopupWindow popupWindow = null;

    /**
     * onCreateView reads the history flag from the arguments set here, so it needs them present.
     */
    public static PhotoFragment newInstance(boolean isHistoryShow) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_HISTORY_SHOW, isHistoryShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageManager.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        isHistoryShow = getArguments().getBoolean(IS_HISTORY_SHOW);

        noPictureView = (TextView) view
                .findViewById(R.id.fragment_photo_no_picture_tip);

        // Large camera button, made visible by initGridView while edit mode has no pictures; it
        // runs the same limit, storage and chooser steps as the grid's add cell.
        cameraBtn = (ImageView) view
                .findViewById(R.id.fragment_photo_camera_button);
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Utils.hideKeyboard(getActivity());

                // At MAX_SELECTED_NUM pictures a toast is shown instead of the chooser, so the
                // list can't grow past nine from here.
                if (imgPathHolder.size() >= MAX_SELECTED_NUM) {
                    Toaster.showShort(getActivity(),
                            R.string.fragment_photo_picture_num_overflow);
                } else {
                    String sdcardState = Environment.getExternalStorageState();
                    // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted
                    // external storage no chooser is offered.
                    if ("mounted".equals(sdcardState)) {
                        // The popup is anchored on the grid; its first listener starts the camera
                        // and its second the album picker, and each dismisses the popup after
                        // launching.
                        popupWindow = new PhotoPopupWindow(getActivity()
                                .getApplicationContext(), grid,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startPhoto();
                                        popupWindow.dismiss();
                                    }
                                }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                albumSelect();
                                popupWindow.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                "sdcard已拔出，不能选择照片",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        horizontal = (HorizontalScrollView) view
                .findViewById(R.id.fragment_photo_horizontal_scroll);

        grid = (GridView) view.findViewById(R.id.fragment_photo_grid);
        grid.setOnScrollListener(ImageManager.pauseScrollListener);
        // tenDp must be read before initGridView, which sizes every cell from it.
        tenDp = getResources().getDimension(R.dimen.ten_dp);

        // Builds the first layout; in edit mode with no pictures yet this shows the camera button
        // and hides the strip.
        initGridView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once when the host activity lacks PhotoFragmentListener, since uploads report
        // back through it.
        try {
            mListener = (PhotoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Each branch updates imgPathHolder and then rebuilds the grid so the changed list shows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQ_TAKE_PICTURE:
                if (Activity.RESULT_OK == resultCode) {
                    // Skips a result when no target file was recorded.
                    if (cameraPhotoTemp != null && !cameraPhotoTemp.isEmpty()) {
                        imgPathHolder.add(cameraPhotoTemp);
                        String filePath = imgPathHolder
                                .get(imgPathHolder.size() - 1);

                        initGridView();

                        // Asks the media scanner to index the new file so it appears in the
                        // gallery; skipped once the fragment has no activity.
                        Uri uri = Uri.fromFile(new File(filePath));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        Context context = getActivity();
                        if (null != context) {
                            context.sendBroadcast(intent);
                        }
                    }
                }
                break;
            case REQ_PICK_PHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    if (null != data) {
                        Uri selectedImage = data.getData();
                        // Converts the returned content Uri to a file path with BitmapUtils and
                        // appends it.
                        String path = BitmapUtils.getRealFilePath(getActivity(),
                                selectedImage);
                        imgPathHolder.add(path);
                        initGridView();
                    }
                }
                break;
            case REQ_PICK_MUL_PHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    // The picker returns its full selection under checkList, seeded from the
                    // current list passed as selectList, so it replaces imgPathHolder instead of
                    // being appended.
                    List<String> photos = data
                            .getStringArrayListExtra("checkList");

                    imgPathHolder.clear();
                    imgPathHolder.addAll(photos);
                    initGridView();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener and the picture list; uploadBitmaps and its callbacks fetch the
        // listener again from getActivity() when it is null.
        mListener = null;
        imgPathHolder.clear();
    }

    /**
     * Implemented by the host activity. uploadImgsState receives the codes listed above
     * uploadBitmaps, and on success deliverImgUrls is called just before state 2.
     */
    public interface PhotoFragmentListener {
        void uploadImgsState(int state);

        void deliverImgUrls(List<String> imgUrls);
    }

    /**
     * Rebuilds adapter, sizes and listeners from the current lists; call it after any change to
     * imgPathHolder or imgUrls. It touches views, so onCreateView must have run.
     */
    public void initGridView() {
        int size = imgPathHolder.size();
        // Edit mode counts one extra cell for adding, so size 1 means no pictures: the big camera
        // button shows and the strip hides. Three pictures give size 4 and show the strip instead.
        if (!isHistoryShow) {
            size += 1;
            if (1 == size) {
                cameraBtn.setVisibility(View.VISIBLE);
                horizontal.setVisibility(View.GONE);
            } else {
                cameraBtn.setVisibility(View.GONE);
                horizontal.setVisibility(View.VISIBLE);
            }
        }

        // History mode looks only at imgUrls and shows the no-picture tip when it is empty.
        if (isHistoryShow) {
            if (imgUrls.isEmpty()) {
                horizontal.setVisibility(View.GONE);
                noPictureView.setVisibility(View.VISIBLE);
            } else {
                horizontal.setVisibility(View.VISIBLE);
                noPictureView.setVisibility(View.GONE);
            }
        }

        // Fills the server's common URL into the picture URL template; the adapter gets it along
        // with both lists.
        String getPicUrl = String.format(Constants.URL.getPic,
                Constants.URL.getCommon_url());

        // A new adapter on every call, so the grid reflects the lists as they are now.
        adapter = new GridAdapter(getActivity().getApplicationContext(),
                getPicUrl, imgUrls, imgPathHolder, isHistoryShow);
        adapter.setSelectedPosition(0);

        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // Width is cell count times cell width and numColumns equals the count, so all cells sit
        // in one row inside the scroll view. Example: tenDp of 20 px gives (int)(188.0) = 188 px
        // cells, and 4 cells give a 752 px grid.
        final int width = adapter.getCount() * ((int) (tenDp * 9.4f));
        params.width = width;
        grid.setLayoutParams(params);

        grid.setColumnWidth((int) (tenDp * 9.4f));
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setNumColumns(adapter.getCount());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // In edit mode the position just past the last path is the add cell, e.g. position
                // 3 with 3 paths; it repeats the camera button's limit, storage and chooser steps.
                if (!isHistoryShow && (position == imgPathHolder.size())) {

                    Utils.hideKeyboard(getActivity());

                    if (imgPathHolder.size() >= MAX_SELECTED_NUM) {
                        Toaster.showShort(getActivity(),
                                R.string.fragment_photo_picture_num_overflow);
                    } else {
                        String sdcardState = Environment
                                .getExternalStorageState();
                        if ("mounted".equals(sdcardState)) {
                            popupWindow = new PhotoPopupWindow(getActivity()
                                    .getApplicationContext(), grid,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startPhoto();
                                            popupWindow.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    albumSelect();
                                    popupWindow.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    "sdcard已拔出，不能选择照片",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any other cell, and every cell in history mode, opens the preview at that
                    // position.
                    showPhoto(position);
                }
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int position, long object) {
                // In edit mode a long press on any cell but the last asks to delete that picture;
                // returning true consumes the press so no click follows.
                boolean isShow = false;
                if (!isHistoryShow) {
                    if (position != (grid.getCount() - 1)) {
                        showAlert(position);
                        isShow = true;
                    }
                }
                return isShow;
            }
        });

        // Once the rebuilt layout is measured, scrolls to the right end so the newest picture is
        // in view. The listener removes itself so it runs once per rebuild, and returning false
        // cancels that frame's draw, which then happens after the scroll.
        horizontal.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        horizontal.scrollTo(width, 0);
                        horizontal.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }

    /**
     * Confirmation dialog for deleting the picture at pos; confirm removes it and rebuilds the
     * grid, while cancel or a touch outside just closes it.
     */
    private void showAlert(final int pos) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("提  示");
        TextView content = (TextView) window.findViewById(R.id.tv_content);
        content.setText(getResources()
                .getString(R.string.offline_tip_delete_photo));
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // pos comes from the long press, so it indexes imgPathHolder in grid order.
                imgPathHolder.remove(pos);
                initGridView();
                alertDialog.cancel();
            }
        });
    }

    /**
     * Launches the camera app to write a new file into DCIM/Camera on external storage; without
     * mounted storage no target is made and nothing launches. Errors are printed and swallowed.
     */
    private void startPhoto() {
        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/DCIM/Camera/";
            File file = null;
            if ("mounted".equals(sdcardState)) {
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The name is the current time in milliseconds plus .JPEG; it is stored in
                // cameraPhotoTemp before launch so onActivityResult knows which file to add.
                String imgDir = sdcardPathDir + System.currentTimeMillis()
                        + ".JPEG";
                cameraPhotoTemp = imgDir;
                file = new File(imgDir);
            }
            if (file != null) {
                photoUri = Uri.fromFile(file);
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning a small bitmap in the result intent.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, REQ_TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the photo viewer through an implicit intent action, passing a copy of the path list
     * and the clicked position.
     */
    private void showPhoto(int position) {
        Intent intent = new Intent();
        intent.setAction("com.pelnezo.ivms8700.ShowPhoto");

        ArrayList<String> tempList = new ArrayList<String>();
        tempList.addAll(imgPathHolder);

        intent.putStringArrayListExtra("com.pelnezo.ivms8700.imgPathHolder",
                tempList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Opens the album picker with the cap and the current selection; its REQ_PICK_MUL_PHOTO result
     * replaces imgPathHolder.
     */
    private void albumSelect() {
        Intent intent = new Intent(getActivity(), PictureDirActivity.class);
        intent.putExtra("maxSelect", MAX_SELECTED_NUM);
        intent.putStringArrayListExtra("selectList", imgPathHolder);
        startActivityForResult(intent, REQ_PICK_MUL_PHOTO);
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after the next
     * initGridView.
     */
    public List<String> getImgPaths() {
        return imgPathHolder;
    }

    /**
     * Replaces the selection and redraws, so the view must already exist.
     */
    public void setImgPaths(List<String> paths) {
        imgPathHolder.clear();
        imgPathHolder.addAll(paths);
        initGridView();
    }

    /**
     * Appends without clearing, so repeated calls with the same URLs add duplicates.
     */
    public void updateImgUrls(List<String> imgUrls) {
        this.imgUrls.addAll(imgUrls);
        initGridView();
    }

    // Upload states: 1 started, 2 succeeded, 3 failed, 4 empty result
    public void uploadBitmaps() {
        // Stops with a toast when external storage is absent or there is nothing to upload;
        // neither case reports a state to the listener.
        if (!FileService.isSDCardPresent()) {
            Toaster.showShort(getActivity(), R.string.kExternalStoragyDisable);
            return;
        }

        if (imgPathHolder.isEmpty()) {
            Toaster.showShort(getActivity(),
                    R.string.fragment_photo_picture_num_zero);
            return;
        }

        // onDetach clears mListener, so it is fetched again from the activity before each report.
        if (mListener == null)
            mListener = (PhotoFragmentListener) getActivity();

        // State 1 goes out before the request is sent.
        mListener.uploadImgsState(1);

        // Uploads every path in imgPathHolder; the callback below reports the outcome.
        RatingBiz.getInstance().uploadBitmaps(imgPathHolder,
                new NetCallBackJson(getActivity()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        Logger.e(TAG, "onFailure》》》》上传图片错误："
                                + responseString);

                        // A failed request reports state 3 when a listener can still be found.
                        if (mListener == null)
                            mListener = (PhotoFragmentListener) getActivity();

                        if (mListener != null)
                            mListener.uploadImgsState(3);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        Logger.i(TAG, "onSuccess》》》》上传图片成功返回："
                                + responseString);

                        // Parses the body as UploadImgsJson; status 200 leads on to the URL list,
                        // and any other status reports 3.
                        Gson gson = new Gson();
                        UploadImgsJson mUploadImgsJson = gson.fromJson(
                                responseString, UploadImgsJson.class);

                        int status = mUploadImgsJson.getStatus();
                        switch (status) {
                            case 200:
                                // If the activity is already gone, the result is logged and
                                // dropped with no state sent.
                                if (mListener == null) {
                                    mListener = (PhotoFragmentListener) getActivity();
                                    if (mListener == null) {
                                        Logger.e(TAG,
                                                "上传图片成功，但此时PhotoFragment附着的Activity已经被提前销毁");
                                        return;
                                    }
                                }

                                List<String> imgUrls = mUploadImgsJson
                                        .getParams().getUrl();

                                if (mListener == null) {
                                    mListener = (PhotoFragmentListener) getActivity();
                                    if (mListener == null)
                                        return;
                                }

                                // A 200 with a null or empty URL list reports 4; otherwise the
                                // URLs are delivered first and state 2 follows.
                                if (null == imgUrls || imgUrls.isEmpty()) {
                                    mListener
                                            .uploadImgsState(4);
                                } else {
                                    mListener.deliverImgUrls(imgUrls);
                                    mListener
                                            .uploadImgsState(2);
                                }
                                break;
                            default:
                                // Any status other than 200 counts as a failure and reports state
                                // 3.
                                if (mListener == null)
                                    mListener = (PhotoFragmentListener) getActivity();
                                if (mListener != null)
                                    mListener
                                            .uploadImgsState(3);
                                Logger.e(TAG,
                                        "上传图片成功，但返回数据Status值异常");
                                break;
                        }
                    }

                });
    }

}
