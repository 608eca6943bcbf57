/*
 * An adapter that shows SideMenuClass entries as group rows and their SubSideMenuClass entries as
 * child rows in the animated expandable list. Entries are appended with add in the order the
 * activity builds them, and each group and child id is just its position. Group rows switch text
 * colour, background and arrow when expanded, but only for entries that actually have sub-items.
 */
package com.veltanor.kses2019f;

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
     * This is public so the activity's click handlers can read entries directly by group position.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();
    Context context;
    /**
     * The context is kept only to create the inflater used for every row.
     */
    public SideMenuAdapter(Context context, int resource) {

        this.context = context;
        inflater = LayoutInflater.from(context);
    };

    public void add(SideMenuClass task){
        SideMenuList.add(task);
    }
    @Override
    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return SideMenuList.size();
    }

    /**
     * This empties the entries without notifying the list, so the caller has to refresh the view
     * afterwards.
     */
    public void reset(){
        this.SideMenuList.clear();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        SideMenuClass temp=SideMenuList.get(groupPosition);
        // A new row is inflated on every call instead of reusing the given view, so no styling
        // carries over from another group's row.
        view= inflater.inflate(R.layout.fall2019_side_menu_item,viewGroup,false);
        TextView info;
        info=(TextView)view.findViewById(R.id.name);
        info.setText(temp.info);

        ImageView arrow=(ImageView)view.findViewById(R.id.img);


        ImageView icon=(ImageView)view.findViewById(android.support.v4.R.id.icon);
        icon.setImageResource(temp.icon);

        LinearLayout sub_bg = view.findViewById(R.id.sub_bg);
        LinearLayout sub_line = view.findViewById(R.id.sub_line);
        // Groups with sub menus show expanded/collapsed styling
        if(temp.SubSideMenuList!=null && temp.SubSideMenuList.size() > 0){
            // Expanded groups get a highlight label colour, the "on" arrow and light backgrounds.
            // Collapsed groups return to dark text, a white background and a grey divider. Leaf
            // entries keep the layout's default look.
            if( isExpanded ) {
                info.setTextColor(Color.parseColor("#e10133"));
                arrow.setImageResource(R.drawable.arrowon);
                sub_bg.setBackgroundColor(Color.parseColor("#f7f7f7"));
                sub_line.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }else{
                info.setTextColor(Color.parseColor("#282828"));
                sub_bg.setBackgroundColor(Color.parseColor("#ffffff"));
                sub_line.setBackgroundColor(Color.parseColor("#cccccc"));
                arrow.setImageResource(R.drawable.arrow);

            }
        }
        return view;
    }



    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        // This assumes the group has a non-null sub-list. Leaf entries are built with null.
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which holds only while entries are not reordered or removed.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        // A new holder and row are created on each call. The holder field only ever keeps the
        // latest one.
        viewHolder = new ViewHolder();
        // With a null parent, the layout's root layout parameters are not applied when it is
        // inflated.
        view = inflater.inflate(R.layout.sub_sidemenu_item, null);

        viewHolder.info = (TextView) view.findViewById(android.support.v4.R.id.info);

        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

        return view;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // As with getChild, this requires a non-null sub-list for the group.
        return SideMenuList.get(groupPosition).SubSideMenuList.size();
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

    class ViewHolder {
        public TextView info;

    }
}
