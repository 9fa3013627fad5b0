/*
 * Binds a scrolling list of messages, each row showing name, description, formatted time, a level
 * badge, a handling state and an icon chosen by type and state. Rows are recycled through a
 * ViewHolder kept in the view tag. Every bind re-applies all fields and the click listener, so
 * nothing carries over from the previous message. Clicking a row opens a detail screen chosen by
 * message type and by the numeric value of Constants.VERSION. setData appends to the held list, so
 * replacing the content takes clearData first.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.msg.MsgDetailActivity;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MsgListAdapter extends BaseAdapter
{

	private final String TAG = MsgListAdapter.class.getSimpleName();
	/**
	 * Starts empty and is only cleared or appended to by this class, never replaced.
	 */
	private List<Message> mData =new ArrayList<Message>();
	private Activity mActivity;
	
	public MsgListAdapter(Activity fa)
	{
		super();
		this.mActivity = fa;
	}
	
	
	/**
	 * A null argument is ignored; rows already held stay ahead of the new ones.
	 */
	public void setData(List<Message> data)
	{
		if(null != data)
		{
			mData.addAll(data);
		}
	}
	/**
	 * Returns the field itself, so changes made to it reach the adapter directly.
	 */
	public List<Message> getData()
	{
		return mData;
	}
	
	public void clearData()
	{
		if(null != mData)
		{
			mData.clear();
		}
	}
	@Override
	public int getCount()
	{
		return (null != mData)?mData.size():0;
	}

	@Override
	public Message getItem(int position)
	{
		return (null != mData)?mData.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a newly inflated row needs its child views looked up; a recycled row already
		// carries its holder in its tag.
		if (null == convertView)
		{
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_msg_list_item, null);
			holder.tvType = (TextView)convertView.findViewById(R.id.tx_type);
			holder.tvTime =(TextView)convertView.findViewById(R.id.tx_time);
			holder.tvDetail =(TextView)convertView.findViewById(R.id.tx_detail);
			holder.itemImg = (ImageView)convertView.findViewById(R.id.img_icon);
			holder.tvState =(TextView)convertView.findViewById(R.id.tx_state);
			holder.tvLevel =(TextView)convertView.findViewById(R.id.tx_level);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Message itemData = getItem(position);
		if (null != itemData)
		{
			//消息类型
			String name =itemData.getName();
			// An empty name is written as empty text explicitly so a recycled row does not keep
			// the previous message's text.
			if (!StringUtil.isStrEmpty(name))
			{
				holder.tvType.setText(name);
			}
			else
			{
				holder.tvType.setText("");
			}
			
			//事件描述
			String type_describe = itemData.getSubTypeDescribe();
			
			if (!StringUtil.isStrEmpty(type_describe))
			{
				holder.tvDetail.setText(type_describe);
			}
			else
			{
				holder.tvDetail.setText("");
			}
			
			//时间处理
			long original_time = itemData.getCreateTime();
			String time = processTime(original_time);
			holder.tvTime.setText(time);
			
			//处理状态和类型图片
			int msgType = itemData.getType();
			
			//处理级别
			int level = itemData.getLevel();
			handleMsgLevel(holder, level);
			int stateType = itemData.getState();
			handleMsgStateAndImg(holder, msgType, stateType);
			
			// A new listener on each bind captures this row's message, replacing the one left by
			// the view's previous position.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					gotoDetail(itemData);
				}});
		}
		return convertView;
	}

	
	
	private void handleMsgLevel(ViewHolder holder,int level)
	{
		if (null == holder)
		{
			Logger.i(TAG, "handleMsgLevel:null == holder");
		}
		else
		{
			int resLevelImg;
			int resLevelStr;
			// Constants.VERSION is parsed as a number: 2.3 or above uses the three-level badge
			// set, anything lower the four-level set, and unknown levels fall to the default badge
			// in either branch.
			if (Double.valueOf(Constants.VERSION)>= 2.3)
			{
				switch (level)
				{
					case 1:
					{
						resLevelImg = R.drawable.shape_msg_high;
						resLevelStr = R.string.msg_new_level_1;
						break;
					}
					case 2:
					{
						resLevelImg = R.drawable.shape_msg_middle;
						resLevelStr = R.string.msg_new_level_2;
						break;
					}
					case 3:
					{
						resLevelImg = R.drawable.shape_msg_low;
						resLevelStr = R.string.msg_new_level_3;
						break;
					}
					default:
					{
						resLevelImg = R.drawable.shape_msg_default;
						resLevelStr = R.string.msg_new_level_default;
						break;
					}
				}
			}
			else {
				switch (level)
				{
					case 1:
					{
						resLevelImg = R.drawable.msg_level_1;
						resLevelStr = R.string.msg_level_1;
						break;
					}
					case 2:
					{
						resLevelImg = R.drawable.msg_level_2;
						resLevelStr = R.string.msg_level_2;
						break;
					}
					case 3:
					{
						resLevelImg = R.drawable.msg_level_3;
						resLevelStr = R.string.msg_level_3;
						break;
					}
					case 4:
					{
						resLevelImg = R.drawable.msg_level_4;
						resLevelStr = R.string.msg_level_4;
						break;
					}
					default:
					{
						resLevelImg = R.drawable.msg_level_default;
						resLevelStr = R.string.msg_level_default;
						break;
					}
				}
			}
			
			// Text and background both come from the same branch above, so badge colour and label
			// always match.
			holder.tvLevel.setText(mActivity.getResources().getString(resLevelStr));
			holder.tvLevel.setBackgroundResource(resLevelImg);
		}
		
	}
	

	/*
	 * @Function: handleMsgStateAndImg
	 * @Description:处理消息条目的背景和状态
	 * @Parameters:
	 * 				ViewHolder
	 * 				msgType
	 * 				stateType
	 * @Return:
	 * @Calls:
	 * @Call By:
	 * @Access: private
	 * 
	 * */
	private void handleMsgStateAndImg(ViewHolder holder,int msgType,int stateType)
	{
		if(null == holder)
		{
			Logger.i(TAG, "handleMsgStateAndImg:null == holder");
		}
		else
		{
			int resState;
			int resStateColor;
			// State 0 and any unknown state show in red; only state 1 uses the grey colour.
			switch (stateType)
			{
				case 0:
				{
					resState =R.string.msg_comment_undone;
					resStateColor =R.color.main_red_default;
					break;
				}
				case 1:
				{
					resState =R.string.msg_comment_done;
					resStateColor =R.color.main_content_text_color_99;
					break;
				}
				default:
				{
					resState =R.string.msg_state_un;
					resStateColor =R.color.main_red_default;
					break;
				}
			}
			
			// Type 5 rows hide the state label, though its text and colour are still set below.
			if (5 == msgType)
			{
				holder.tvState.setVisibility(View.GONE);
			}else
			{
				holder.tvState.setVisibility(View.VISIBLE);
			}
			
			holder.tvState.setText(mActivity.getResources().getString(resState));
			holder.tvState.setTextColor(mActivity.getResources().getColor(resStateColor));
			// The name turns grey only when the row is marked done, recognised by the grey colour
			// chosen above; otherwise it uses the darker text colour.
			if(resStateColor == R.color.main_content_text_color_99)
			{
				holder.tvType.setTextColor(mActivity.getResources().getColor(resStateColor));
			}else {
				holder.tvType.setTextColor(mActivity.getResources().getColor(R.color.main_content_text_color_5d));
			}
			/**************处理图片**********************/
			int res;
			// Each listed type has a checked and an unchecked icon; state 1 selects checked and
			// every other state unchecked, while unlisted types, such as 6, use the default pair.
			switch (msgType)
			{
				case 1:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_video):(R.drawable.msg_state_uncheck_video);
					break;
				}
				case 3:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_guest):(R.drawable.msg_state_uncheck_guest);
					break;
				}
				case 4:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_elevator):(R.drawable.msg_state_uncheck_elevator);
					break;
				}
				case 5:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_chain):(R.drawable.msg_state_uncheck_chain);
					break;
				}
				case 2:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_door):(R.drawable.msg_state_uncheck_door);
					break;
				}
				case 7:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_invade):(R.drawable.msg_state_uncheck_invade);
					break;
				}
				case 8:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_inspect):(R.drawable.msg_state_uncheck_inspect);
					break;
				}
				case 9:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_chat):(R.drawable.msg_state_uncheck_chat);
					break;
				}
				default:
				{
					res = (stateType == 1)?(R.drawable.msg_state_check_default):(R.drawable.msg_state_uncheck_default);
					break;
				}
			}
			holder.itemImg.setImageResource(res);
		}
		
	}
	
	
	/*
	 * @Function: processTime
	 * @Description:处理显示时间，如果同一天显示今天+具体当天时间，同年显示月日时间，否则显示全部日期时间
	 * @Parameters:
	 * @Return:
	 * @Calls:
	 * @Call By:getView
	 * 
	 * */
	private String processTime(long originalTime)
	{
		String time_str;
		// Zero or negative timestamps show a fixed midnight string instead of a date.
		if (originalTime <=0)
		{
			time_str ="00:00:00";
		}
		else
		{
			SimpleDateFormat time =new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat time1 =new SimpleDateFormat("MM-dd HH:mm:ss");
			SimpleDateFormat time2 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar tady = Calendar.getInstance();
			tady.setTimeInMillis(System.currentTimeMillis());
			Calendar calendar =Calendar.getInstance();
			calendar.setTimeInMillis(originalTime);
			
			// In the same year, a message from today shows the today label plus HH:mm:ss and one
			// from another day shows MM-dd HH:mm:ss; a message from another year shows the full
			// yyyy-MM-dd HH:mm:ss.
			if (tady.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
			{
				// Month and day are compared only after the year matches, so the same calendar day
				// in another year is not treated as today.
				if (tady.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && tady.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
				{
					time_str ="今天"+time.format(originalTime);
					
				}
				else
				{
					time_str =time1.format(originalTime);
				}
			}
			else
			{
				time_str =time2.format(originalTime);
			}
		}
		return time_str;
	}
	
	protected void gotoDetail( Message info )
	{
		if (info != null)
		{
			Intent intent;
			// Below version 2.3, type 5 opens MsgDetailActivity and every other type opens
			// MessageDetailActivity.
			if (5 == info.getType())
			{
				intent = new Intent(mActivity, MsgDetailActivity.class);
			}
			else
			{
				intent = new Intent(mActivity, MessageDetailActivity.class);
			}
			// For version 2.3 and above the choice is made again: type 5 still goes to
			// MsgDetailActivity, while every other type goes to MsgDetailHomeActivity instead.
			if(Double.valueOf(Constants.VERSION)>= 2.3)
			{
				if (5 == info.getType())
				{
					intent = new Intent(mActivity, MsgDetailActivity.class);
				}
				else
				{
					intent = new Intent(mActivity, MsgDetailHomeActivity.class);
				}
			}
			// The whole message is passed to the detail screen under the "Message" extra key.
			intent.putExtra("Message", info);
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static final class ViewHolder
	{
		private TextView tvType,tvTime, tvDetail,tvState,tvLevel;
		private ImageView itemImg;
	}

}
