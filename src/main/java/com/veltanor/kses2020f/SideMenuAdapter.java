/*
 * Serves the side menu's two-level data from SideMenuList. Each SideMenuClass is a group row and
 * each item in its SubSideMenuList is a child row, both in insertion order. Group and child
 * positions also serve as ids, which hasStableIds reports as stable. Every view call inflates a
 * new row instead of reusing convertView, and a group row takes its text color, arrow and
 * backgrounds from isExpanded only when the entry has sub-entries.
 */
package com.veltanor.kses2020f;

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

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;

    /**
     * Public so the activity's click handlers can read entries by group position; add appends to
     * it and reset empties it.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();
    Context context;


    public SideMenuAdapter(Context context, int textViewResourceId){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void add(SideMenuClass smc){
        SideMenuList.add(smc);
    }

    @Override
    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return SideMenuList.size();
    }

    public void reset(){
        SideMenuList.clear();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SideMenuClass smc =  SideMenuList.get(groupPosition);
	    // A new row is inflated on every call, so no styling from a recycled view carries over to
	    // another group.
	    convertView = inflater.inflate(R.layout.fall2019_side_menu_item, parent, false);

        TextView name = (TextView)convertView.findViewById(R.id.name);
        name.setText(smc.info);
        
        ImageView img = (ImageView)convertView.findViewById(R.id.img);
        
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
        // Every icon gets the same fixed tint, whatever colors its drawable has.
        icon.setColorFilter(Color.parseColor("#c75d4e"));
        icon.setImageResource(smc.icon);
        LinearLayout sub_bg = (LinearLayout)convertView.findViewById(R.id.sub_bg);
        LinearLayout sub_line = (LinearLayout)convertView.findViewById(R.id.sub_line);
        
        // Only groups with at least one sub-entry switch style between expanded and collapsed;
        // leaf entries keep the layout's default text color, arrow and backgrounds.
        if(smc.SubSideMenuList != null && smc.SubSideMenuList.size() >0) {

        	if(isExpanded){
        		name.setTextColor(Color.parseColor("#e10133"));
        		img.setImageResource(R.drawable.arrowon);
                sub_bg.setBackgroundColor(Color.parseColor("#f7f7f7"));
                sub_line.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
            	name.setTextColor(Color.parseColor("#282828"));      		
                sub_bg.setBackgroundColor(Color.parseColor("#ffffff"));
                sub_line.setBackgroundColor(Color.parseColor("#cccccc"));
                img.setImageResource(R.drawable.arrow);
            }

        }
         
        return convertView;
    }

    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        // Assumes the group has a non-null sub-list; the activity only expands groups that have
        // one.
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Same precondition as getChild: a leaf group's null list would throw here.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.size(); // 두번째 계층 size
    }


    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is rebuilt on each call and only keeps the label it has just bound.
        viewHolder = new ViewHolder();

        convertView = inflater.inflate(R.layout.sub_sidemenu_item, null);


        viewHolder.info = (TextView)convertView.findViewById(R.id.info);
        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);


        return convertView;
        
    }


    @Override
    public long getGroupId(int groupPosition) {
       return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
       return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
       return true;
    }
     
	class ViewHolder{
		public TextView info;
	}
}
