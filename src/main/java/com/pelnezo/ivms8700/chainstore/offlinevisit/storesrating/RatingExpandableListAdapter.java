/*
 * Expandable list of rating items. Each RatingParent is a group showing its name, its score and an
 * optional expand arrow. Its RatingChild entries are the children, showing a name and score, with
 * the full score appended when one is set. Any negative score is displayed with the not-rated
 * string resource. The data list is held by reference.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingChild;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean.RatingParent;

import java.util.List;

/**
 * 评分项适配器：评分大项为group，评分细项为child，未评分的项分数为-1
 */
public class RatingExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RatingParent> mData;
    /** group是否显示展开/收起箭头 */
    private boolean mShowArrow;

    /**
     * showArrow is fixed here and applies to every group row.
     */
    public RatingExpandableListAdapter(Context context, List<RatingParent> data, boolean showArrow) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mShowArrow = showArrow;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each parent must return a non-null child list.
        return mData.get(groupPosition).getChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_rating_parent_item, parent, false);
        }
        RatingParent parentItem = mData.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.chain_rating_item_name)).setText(parentItem.getName());
        ((TextView) convertView.findViewById(R.id.chain_rating_item_score)).setText(scoreText(parentItem.getScore()));
        ImageView icon = (ImageView) convertView.findViewById(R.id.rating_item_parent_icon);
        // With the arrow disabled the icon is GONE and takes no space, though its image is still
        // set.
        icon.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);
        // The arrow points up while the group is expanded and down while it is collapsed.
        icon.setImageResource(isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_rating_child_item, parent, false);
        }
        RatingChild child = mData.get(groupPosition).getChilds().get(childPosition);
        String score = scoreText(child.getScore());
        // Examples: score 8 with width 10 shows "8/10"; score -1 with width 10 shows the not-rated
        // text followed by "/10"; width 0 shows just the score.
        if (child.getScoreWidth() > 0) {
            // 显示满分
            score += "/" + child.getScoreWidth();
        }
        ((TextView) convertView.findViewById(R.id.chain_rating_item_name)).setText(child.getName());
        ((TextView) convertView.findViewById(R.id.chain_rating_item_score)).setText(score);
        return convertView;
    }

    private String scoreText(int score) {
        // Only negative values count as not rated, so 0 displays as "0".
        return score < 0 ? mContext.getString(R.string.chain_not_rated) : String.valueOf(score);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
