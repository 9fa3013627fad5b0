/*
 * Adapter that renders message comments as list rows, each with a name and a formatted handle
 * time. Depending on the comment's type, a row also shows either the comment text or a status mark
 * with an icon and a background. The owning screen hands in a list through setCommentList and
 * calls notifyDataSetChanged after refilling it. getView inflates or reuses a row, caches its
 * child views in a holder and passes the holder and the comment to updateItemView, which fills the
 * row.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.msgcentre.bean.MsgComment;
import com.pelnezo.ivms8700.widget.AlwaysMarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @ClassName: MsgCommentAdapter
 * @Description: 系统消息评论的适配器
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class MsgCommentAdapter extends BaseAdapter {

	private List<MsgComment> mCommentList;
	private Activity mActivity;

	public MsgCommentAdapter(Activity activity) {
		mActivity = activity;
	}

	// Returns the list object the adapter holds, not a copy, so changes made through it show in
	// the adapter after a notify.
	public List<MsgComment> getCommentList() {
		return mCommentList;
	}

	public void setCommentList(List<MsgComment> commentList) {
		this.mCommentList = commentList;
	}

	@Override
	public int getCount() {
		return mCommentList == null ? 0 : mCommentList.size();
	}

	@Override
	public MsgComment getItem(int position) {
		// Returns null for a null or empty list instead of indexing into it, and getView then
		// skips binding that row.
		return mCommentList == null || mCommentList.size() == 0 ? null
				: mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgComment msgComment = getItem(position);
		if (msgComment != null) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.msg_comment_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.tvName = (AlwaysMarqueeTextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tvDetail = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.rlMain = (LinearLayout) convertView
						.findViewById(R.id.rl_main);
				viewHolder.tvMark = (TextView) convertView
						.findViewById(R.id.tv_mark);

				// The holder is stored on the row so a recycled row reaches its child views
				// without another findViewById.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			updateItemView(viewHolder, msgComment);
		}
		return convertView;
	}

	private void updateItemView(ViewHolder viewHolder, MsgComment msgComment) {
		if (viewHolder != null && msgComment != null) {
			viewHolder.tvDetail.setText(msgComment.getContent());
			viewHolder.tvName.setText(msgComment.getName());
			// A new formatter is built on each bind. The pattern gives a four-digit year,
			// two-digit month and day, and a 24-hour time with seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			viewHolder.tvTime.setText(df.format(msgComment.getHandleTime()));
			// Types 0 and 1 hide the comment text and show a coloured mark with its own row
			// background. Type 2 shows the text and hides the mark while keeping its space, since
			// INVISIBLE still takes layout room. Any other type changes none of these views, so
			// they keep the state from the row's previous bind.
			switch (msgComment.getType()) {
			case 0:// 未处理
				viewHolder.tvDetail.setVisibility(View.GONE);
				viewHolder.tvMark.setVisibility(View.VISIBLE);
				viewHolder.tvMark.setText(R.string.msg_comment_undone);
				viewHolder.tvMark.setTextColor(Color.parseColor("#ee3035"));
				Drawable undone_image = mActivity.getResources().getDrawable(
						R.drawable.msg_mark_undone);
				// setCompoundDrawables draws the icon with exactly these bounds, so it keeps its
				// intrinsic size and sits 3 pixels lower, because top is 3 and bottom is 3 plus
				// the height. Without bounds the drawable would have zero size.
				undone_image.setBounds(0, 3, undone_image.getIntrinsicWidth(),
						3 + undone_image.getIntrinsicHeight());
				viewHolder.tvMark.setCompoundDrawables(undone_image, null,
						null, null);
				viewHolder.rlMain.setBackground(mActivity.getResources()
						.getDrawable(R.drawable.msg_mark_undone_bg));
				break;
			case 1:// 已处理
				viewHolder.tvDetail.setVisibility(View.GONE);
				viewHolder.tvMark.setVisibility(View.VISIBLE);
				viewHolder.tvMark.setText(R.string.msg_comment_done);
				viewHolder.tvMark.setTextColor(Color.parseColor("#45b52b"));
				Drawable done_image = mActivity.getResources().getDrawable(
						R.drawable.msg_mark_done);
				done_image.setBounds(0, 3, done_image.getIntrinsicWidth(),
						3 + done_image.getIntrinsicHeight());
				viewHolder.tvMark.setCompoundDrawables(done_image, null, null,
						null);
				viewHolder.rlMain.setBackground(mActivity.getResources()
						.getDrawable(R.drawable.msg_mark_done_bg));
				break;
			case 2:// 添加评论

				viewHolder.tvDetail.setVisibility(View.VISIBLE);
				viewHolder.tvMark.setVisibility(View.INVISIBLE);
				// Clearing the background removes a mark background that a recycled row of type 0
				// or 1 may still carry.
				viewHolder.rlMain.setBackground(null);

				break;
			}
		}
	}

	private final static class ViewHolder {

		private AlwaysMarqueeTextView tvName;

		private TextView tvTime;

		private TextView tvDetail;

		private LinearLayout rlMain;

		private TextView tvMark;
	}
}
