/*
 * Supplies the side menu's rows to the animated expandable list from a list of SideMenuClass
 * groups. Group positions index SideMenuList, and child positions index each group's
 * SubSideMenuList. Every row view is inflated fresh on each call. Expandable groups are drawn in
 * highlight or plain colours with a matching arrow depending on whether they are open.
 */
package com.veltanor.kses2019s;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.AnimatedExpandableListView;

import java.util.ArrayList;

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	// holder for the child row views
	class ViewHolder {
		public TextView info;
	}

	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;
	/**
	 * Public so the activity's click listeners can read entries by position; the add order is the
	 * display order.
	 */
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	Context context;

	public SideMenuAdapter(Context context, int layout) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void add(SideMenuClass data) {
		this.SideMenuList.add(data);
	}

	public SideMenuClass getGroup(int groupPosition) {
		return SideMenuList.get(groupPosition);
	}

	public int getGroupCount() {
		return SideMenuList.size();

	}

	/**
	 * Empties the group list.
	 */
	public void reset() {
		SideMenuList.clear();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SideMenuClass mc = SideMenuList.get(groupPosition);
		
		// convertView is ignored and a new row is inflated each time. Passing parent with false
		// gives the row its layout parameters without attaching it.
		convertView = inflater.inflate(R.layout.side_menu_item, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.name); // 메뉴이름
		name.setText(mc.info);
		ImageView img = (ImageView) convertView.findViewById(R.id.img); // 메뉴이미지
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon); // 메뉴아이콘
		icon.setImageResource(mc.icon);
		LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.sub_bg); // 배경
		LinearLayout line = (LinearLayout) convertView.findViewById(R.id.sub_line);

		// Only groups with at least one child get the open or closed colours and arrow; leaf
		// groups keep the layout's defaults.
		if(mc.SubSideMenuList != null) {
			if (mc.SubSideMenuList.size() > 0) {
				if (isExpanded) {
					name.setTextColor(Color.parseColor("#e10133"));
					img.setImageResource(R.drawable.arrowon);
					bg.setBackgroundColor(Color.parseColor("#f7f7f7"));
					line.setBackgroundColor(Color.parseColor("#f7f7f7"));
				} else {
					name.setTextColor(Color.parseColor("#282828"));
					bg.setBackgroundColor(Color.parseColor("#ffffff"));
					line.setBackgroundColor(Color.parseColor("#cccccc"));
					img.setImageResource(R.drawable.arrow);
				}
			}
		}

		return convertView;
	}

	public SubSideMenuClass getChild(int groupPosition, int childPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
	}

	/**
	 * Child ids are just their positions within the group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The holder is rebuilt on every call and only used while filling this row.
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.sub_sidemenu_item, null);

		viewHolder.info = (TextView) convertView.findViewById(R.id.info);
		viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList
				.get(childPosition).info);
		return convertView;
	}

	/**
	 * Group ids equal their positions, so they stay stable only while the list is not changed.
	 */
	@Override
	public long getGroupId(int groupId) {
		return groupId;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
