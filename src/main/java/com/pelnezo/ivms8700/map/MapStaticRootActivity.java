/*
 * Runs a map screen made of three parts: a horizontal breadcrumb navigator at the top, a
 * resource-tree panel (MapResTreeFragment) that slides in and out, and a content area that holds a
 * MapDetailFragment for the chosen node. A tap on the navigator toggles the panel while
 * isTogglePressNavi is true. Confirming in the tree can close the panel, rewrite the breadcrumbs,
 * replace the map fragment and turn toggling back on. The panel's visibility decides the slide
 * direction and the arrow icon. MyAnimListener then sets the panel's bottom margin to match the
 * final state.
 */
package com.pelnezo.ivms8700.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.navigation.DividerItemDecoration;
import com.pelnezo.ivms8700.alarm.navigation.NavigationAdapter;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.treeview.model.TreeNode;

import java.util.ArrayList;

public class MapStaticRootActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = MapStaticRootActivity.class.getSimpleName();
	private RecyclerView viewHorizontalNavigator;
	private ViewGroup viewContent;
	private View viewPopContent;
	private ImageView imgNavigatorArrow;
	private NavigationAdapter naviAdapter;

	/**
	 * One listener serves both slide directions; it reads the panel's visibility when the
	 * animation ends to pick the margin.
	 */
	private final MyAnimListener animListener = new MyAnimListener();
	private final DecelerateInterpolator decInterpolator = new DecelerateInterpolator();
	/**
	 * The adapter is given this same list instance, so updateNavigator changes it in place and
	 * then notifies the adapter.
	 */
	private ArrayList<String> naviDataList = new ArrayList<>();
	/**
	 * Gates navigator taps. The confirm callback sets it back to true after every confirm, and
	 * setTogglePressNavi can change it from outside.
	 */
	private boolean isTogglePressNavi = true;

	
	/**
	 * The panel is toggled before anything else when the tree asks for it. Breadcrumbs and the map
	 * are updated only when both the node and the name list are non-null. The node's value must be
	 * a MapListItem, because it is cast here.
	 */
	private MapResTreeFragment.OnConfirmBtnClickListener confirmBtnClickListener = new MapResTreeFragment.OnConfirmBtnClickListener() {
		@Override
		public void onConfirmClick(TreeNode node, ArrayList<String> nodeNameList, boolean shouldToggleFuncLayout) {
			if (shouldToggleFuncLayout) {
				toggleFuncLayout();
			}
			if (node != null && nodeNameList != null) { 
				updateNavigator(nodeNameList);
				initMapByNode((MapListItem) node.getValue());//初始化地图
			}
			// Re-enabled even when no node was chosen, so navigator taps work again after any
			// confirm.
			isTogglePressNavi = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_static);
		initTitleView();
		initView();
		initFragment();
	}

	private void initTitleView() {
		initeBaseView();
		mBack.setOnClickListener(this);
		mRightImg.setVisibility(View.INVISIBLE);
		
		mTitle.setText(R.string.home_model_name_map_8700);
	}

	private void initView() {
		initTopNavigator();
		imgNavigatorArrow = (ImageView) findViewById(R.id.view_top_navigation_arrow);
		viewContent = (ViewGroup) findViewById(R.id.layout_map_content);
		viewPopContent = findViewById(R.id.layout_map_pop_res);
		// Deferred to after layout so getHeight() returns the measured height instead of 0.
		viewPopContent.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPopContent.getLayoutParams();
				lp.setMargins(0, 0, 0, viewPopContent.getHeight());
				viewPopContent.requestLayout();
			}
		});
	}

	private void initTopNavigator() {
		View navigator = findViewById(R.id.layout_navigation_bar);
		navigator.setOnClickListener(this);

		viewHorizontalNavigator = (RecyclerView) findViewById(R.id.view_top_navigation);
		viewHorizontalNavigator.setOnClickListener(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		viewHorizontalNavigator.setLayoutManager(linearLayoutManager);
		// Draws the arrow drawable between breadcrumb items.
		viewHorizontalNavigator.addItemDecoration(new DividerItemDecoration(this, R.drawable.ic_arrow_right, 0));

		naviAdapter = new NavigationAdapter(this);
		naviAdapter.setData(naviDataList);
		viewHorizontalNavigator.setAdapter(naviAdapter);
	}

	private void initFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			MapResTreeFragment resTreeFragment = new MapResTreeFragment();
			resTreeFragment.setConfirmBtnClickListener(confirmBtnClickListener);
			// The fragment is tagged with its class name so it can later be looked up by tag.
			transaction.replace(R.id.layout_map_pop_res, resTreeFragment, MapResTreeFragment.class.getName());
		transaction.commit();
	}

	public void initMapByNode(MapListItem bean) { 

		// Each call replaces the previous map fragment in the content area.
		Fragment fragment = MapDetailFragment.newInstance(bean); 
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.layout_map_content, fragment);
		transaction.commit();
	}

	public void toggleFuncLayout() {
		int txtDrawableId;
		// From INVISIBLE the panel is shown and slides down from -height to 0 over 300 ms; for
		// example, with a height of 400 it moves from y=-400 to 0. From VISIBLE it slides back up.
		// Any other visibility, such as GONE, only resets the arrow.
		if (View.INVISIBLE == viewPopContent.getVisibility()) {
			txtDrawableId = R.drawable.ic_arrow_up;
			viewPopContent.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -viewPopContent.getHeight(), 0);
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(decInterpolator);
			translateAnimation.setAnimationListener(animListener);
			viewPopContent.startAnimation(translateAnimation);
		} else if (viewPopContent.getVisibility() == View.VISIBLE) {
			txtDrawableId = R.drawable.ic_arrow_down;
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -viewPopContent.getHeight());
			translateAnimation.setDuration(300);
			translateAnimation.setInterpolator(decInterpolator);
			translateAnimation.setAnimationListener(animListener);
			viewPopContent.startAnimation(translateAnimation);
			// Visibility is set to INVISIBLE right after the animation starts, and onAnimationEnd
			// reads this new value to choose the hidden margin.
			viewPopContent.setVisibility(View.INVISIBLE);
		} else {
			txtDrawableId = R.drawable.ic_arrow_down;
		}
		imgNavigatorArrow.setImageResource(txtDrawableId);
	}

	public void updateNavigator(ArrayList<String> nodeNameList) {
		naviDataList.clear();
		// A null or empty list becomes a single "choose map" placeholder, so the navigator never
		// shows an empty bar.
		if (null != nodeNameList && nodeNameList.size() > 0) {
			naviDataList.addAll(nodeNameList);
		} else {
			naviDataList.add(getString(R.string.choose_map));
		}
		naviAdapter.notifyDataSetChanged();
		viewHorizontalNavigator.setVisibility(View.VISIBLE);
	}
	
	

	/**
	 * Finishes both slide animations by setting margins that match the panel's new visibility.
	 */
	private class MyAnimListener implements Animation.AnimationListener {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) { 
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPopContent.getLayoutParams();
			if (viewPopContent.getVisibility() == View.VISIBLE) {
				// A shown panel gets no bottom margin; a hidden one gets a negative margin equal
				// to its height. clearAnimation drops the animation transform, and requestLayout
				// applies the new margins.
				lp.setMargins(0, 0, 0, 0);
			} else if (View.INVISIBLE == viewPopContent.getVisibility()) {
				lp.setMargins(0, 0, 0, -viewPopContent.getHeight());
			}
			viewPopContent.clearAnimation();
			viewPopContent.requestLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public void onClick(View v) {
		// The bar and the RecyclerView inside it do the same thing, so a tap anywhere on the
		// navigator toggles the panel.
		switch (v.getId()) {
			case R.id.layout_navigation_bar :
				if (isTogglePressNavi) {
					toggleFuncLayout();
				}
				break;
			case R.id.view_top_navigation :
				if (isTogglePressNavi) {
					toggleFuncLayout();
				}
				break;
			case R.id.title_back :
				finish();
				break; 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lets other code suspend navigator toggling; the next confirm from the tree turns it back on.
	 */
	public void setTogglePressNavi(boolean isTogglePressNavi) {
		this.isTogglePressNavi = isTogglePressNavi;
	}
}
