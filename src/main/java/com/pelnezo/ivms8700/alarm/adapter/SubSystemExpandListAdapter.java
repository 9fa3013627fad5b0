/*
 * Shows alarm sub-systems as the groups of an expandable list. Each group row gets a state icon
 * and label chosen from the bean's state code, plus its name, its host name and a badge with its
 * alarm-zone count. Every group has exactly one child row, which holds a non-scrolling list of
 * that group's defences and an arrow image. Clicks on a defence or on the arrow are passed on,
 * with the group position, to the listener set through setOnChildClickListener. groupDataList and
 * childDataList are kept by reference and must stay index-aligned, so child list i belongs to
 * group i.
 */
package com.pelnezo.ivms8700.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;
import com.pelnezo.ivms8700.widget.NoScrollListView;

import java.util.ArrayList;

public class SubSystemExpandListAdapter extends BaseExpandableListAdapter {
    protected static final String TAG = SubSystemExpandListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;

    private ArrayList<SubSystemAndDefenceBean> groupDataList;
    /**
     * getChildView reads childDataList.get(groupPosition), so this list needs at least as many
     * entries as groupDataList has groups, or an IndexOutOfBoundsException is thrown.
     */
    private ArrayList<ArrayList<SubSystemAndDefenceBean>> childDataList;

    /**
     * May stay null; every click handler checks it first and drops the click when no listener is
     * set.
     */
    private OnChildClickListener childClickListener;

    public SubSystemExpandListAdapter(Context context,
                                      ArrayList<SubSystemAndDefenceBean> groupDataList,
                                      ArrayList<ArrayList<SubSystemAndDefenceBean>> childDataList) {
        mContext = context;
        this.groupDataList = groupDataList;
        this.childDataList = childDataList;
        // One inflater is built from the context and reused for every group and child row.
        inflater = LayoutInflater.from(mContext);
    }


    public void setOnChildClickListener(OnChildClickListener l) {
        childClickListener = l;
    }

    /**
     * onChildItemClick gets the group position and the tapped defence's index inside that group's
     * inner list; onArrowClick gets the arrow view itself so the receiver can change its image.
     */
    public interface OnChildClickListener {
        void onChildItemClick(int groupPosition, int itemPosition);

        void onArrowClick(ImageView ivVerticalArrow, int position);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        // A null convertView means a new row, so its views are looked up once and cached in the
        // tag; recycled rows reuse the holder and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarm_sub_system_group, parent, false);
            holder = new GroupViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.state = (TextView) convertView.findViewById(R.id.txt_state);
            holder.hostAndNum = (TextView) convertView.findViewById(R.id.txt_host_and_num);
            holder.unreadMsgNum = (TextView) convertView.findViewById(R.id.txt_unread_number);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Every field is set again on each call so that a recycled row never shows values left
        // over from the group it showed before.
        SubSystemAndDefenceBean bean = groupDataList.get(groupPosition);
        int stateImgResId = -1;
        int stateStrResId = -1;
        int subSystemState = bean.getState();
        // 1: armed, 2: disarmed, 0: unknown
        switch (subSystemState) {
            case 1:
                stateImgResId = R.drawable.img_alarm_subsystem_on;
                stateStrResId = R.string.sub_system_state_on;
                break;
            case 2:
                stateImgResId = R.drawable.img_alarm_subsystem_off;
                stateStrResId = R.string.sub_system_state_off;
                break;
            case 0:
                stateImgResId = R.drawable.img_alarm_subsystem_unknown;
                stateStrResId = R.string.sub_system_state_unknown;
                break;
            // Any other code gets the off image with the unknown label; for example, state 3 shows
            // img_alarm_subsystem_off with sub_system_state_unknown.
            default:
                stateImgResId = R.drawable.img_alarm_subsystem_off;
                stateStrResId = R.string.sub_system_state_unknown;
        }

        holder.icon.setImageResource(stateImgResId);
        holder.name.setText(bean.getName());
        holder.state.setText(mContext.getResources().getString(stateStrResId));
        holder.hostAndNum.setText(bean.getHostName());

        int alarmNum = bean.getAlarmZoneNum();
        // The badge shows only for a positive count; zero or a negative value sets it to GONE,
        // which also clears a badge left on a recycled row.
        if (alarmNum > 0) {
            holder.unreadMsgNum.setVisibility(View.VISIBLE);
            holder.unreadMsgNum.setText(String.valueOf(alarmNum));
        } else {
            holder.unreadMsgNum.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return (groupDataList != null) ? groupDataList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    /**
     * Only the upper bound is checked, so a negative position still reaches get and throws.
     */
    @Override
    public Object getGroup(int groupPosition) {
        // if target is legal, return the target; or give null
        return (groupPosition < getGroupCount()) ? groupDataList.get(groupPosition) : null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Builds a new DefenceAdapter over this group's defence list and attaches click listeners that
     * capture the group position; it runs on every getChildView call, so the listeners are
     * replaced each time.
     */
    private void initChildView(NoScrollListView _lv, final ImageView _iv, final int _groupPosition) {

        DefenceAdapter adapter = new DefenceAdapter(mContext, childDataList.get(_groupPosition));
        _lv.setAdapter(adapter);

        /*
        item click of defence listView.
         */
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (childClickListener != null) {
                    childClickListener.onChildItemClick(_groupPosition, position);
                }
            }
        });

        _iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onArrowClick(_iv, _groupPosition);
                }
            }
        });
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // convertView is ignored and the child row is inflated fresh on every call, along with a
        // new inner adapter.
        View view = inflater.inflate(R.layout.layout_alarm_sub_system_child_listview, parent, false);
        NoScrollListView childListView = (NoScrollListView) view
                .findViewById(R.id.view_child_listview);

        ImageView arrowImgView = (ImageView) view.findViewById(R.id.view_footer_vertical_arrow);
        // The arrow points down when the group has no defences and up otherwise; a group with 3
        // defences shows ic_arrow_up.
        arrowImgView.setImageResource(childDataList.get(groupPosition).isEmpty()
                ? R.drawable.ic_arrow_down
                : R.drawable.ic_arrow_up);
        initChildView(childListView, arrowImgView, groupPosition);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, because a single child row holds the whole defence list of the group.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int childrenCount = getChildrenCount(groupPosition);
        // With a child count of 1, only childPosition 0 passes, and it returns the group's first
        // defence; if that group's list is empty, get(0) throws.
        return (childPosition < childrenCount) ? childDataList.get(groupPosition).get(childPosition) : null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true so the child row can be selected and can take clicks.
        return true;
    }

    /**
     * Holds the views of one group row; it is stored as the row's tag in getGroupView.
     */
    public static class GroupViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView state;
        public TextView hostAndNum;
        public TextView unreadMsgNum;
    }

    public static class ChildViewHolder {
        public NoScrollListView listView;
    }
}
