/*
 * Adapts a list of SideMenuClass groups to the animated expandable list in SideMenuActivity.
 * Groups come from SideMenuList in insertion order, and each group's SubSideMenuList supplies its
 * children. Ids are plain positions, reported as stable. Group rows are inflated fresh on every
 * call and styled by whether the group has children and is expanded, while child rows show only
 * the child label.
 */
package com.veltanor.kses2020s;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.SubSideMenuClass;
import com.veltanor.module.AnimatedExpandableListView;

import java.util.ArrayList;

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;
	Context context;
	/**
	 * Public because SideMenuActivity reads entries by group position in its click listener; add
	 * and reset are the only adapter methods that change it.
	 */
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	class ViewHolder{
		public TextView info;
	}

	public SideMenuAdapter(Context context, int rowResourceId) {
		this.context = context;
		inflater = LayoutInflater.from(context);

	}
	


	public void add(SideMenuClass object) {
		SideMenuList.add(object);
	}


	public void reset() {
		SideMenuList.clear();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public SideMenuClass getGroup(int groupPosition) {
		return SideMenuList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return SideMenuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Position doubles as id, so reordering or removing entries would give the same id to a
		// different group.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SideMenuClass item = SideMenuList.get(groupPosition);

		// convertView is discarded and a new row inflated each time, so no styling carries over
		// from a recycled row.
		convertView = inflater.inflate(R.layout.fall2019_side_menu_item, parent, false);

		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(item.info);

		ImageView arrowView = (ImageView) convertView.findViewById(R.id.img);

		ImageView view = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
		view.setImageResource(item.icon);

        LinearLayout subBg = (LinearLayout)convertView.findViewById(R.id.sub_bg);
        LinearLayout subLine = (LinearLayout)convertView.findViewById(R.id.sub_line);

		// Only groups with at least one child get state styling; leaf groups keep the layout's
		// default colours and arrow image.
		if(item.SubSideMenuList != null && item.SubSideMenuList.size() > 0) {

			// Expanded groups get a red label, the arrowon image and a light grey row and line;
			// collapsed ones get dark text, a white row, a grey line and the plain arrow.
			if(isExpanded) {
				nameView.setTextColor(Color.parseColor("#e10133"));
				arrowView.setImageResource(R.drawable.arrowon);
				subBg.setBackgroundColor(Color.parseColor("#f7f7f7"));
				subLine.setBackgroundColor(Color.parseColor("#f7f7f7"));
			}else{
				nameView.setTextColor(Color.parseColor("#282828"));
                subBg.setBackgroundColor(Color.parseColor("#ffffff"));
				subLine.setBackgroundColor(Color.parseColor("#cccccc"));
				arrowView.setImageResource(R.drawable.arrow);
			}
		}
		return convertView;
	}

	@Override
	public SubSideMenuClass getChild(int groupPosition, final int childPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its position within its group, so children of different groups share
		// ids.
		return childPosition;
	}
	

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new holder and row are built on each call; the holder field keeps only the latest one.
		viewHolder = new ViewHolder();

		convertView = inflater.inflate(R.layout.sub_sidemenu_item, null);

		viewHolder.info = (TextView) convertView.findViewById(android.support.v4.R.id.info);

		viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

		return convertView;

	}


	@Override
	public int getRealChildrenCount(int groupPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList.size();
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
