/*
 * Builds the side navigation menu as an animated expandable list and turns taps on it into
 * activity launches. onCreate fills a SideMenuAdapter with SideMenuClass groups. Each group is
 * either a leaf carrying a target activity and an optional page address, or a parent holding
 * SubSideMenuClass children that carry their own address and activity. The group listener keeps at
 * most one parent expanded at a time, tracked in lastClickedPosition, while leaf and child taps
 * start their target with a "page" extra and then finish this menu. onClick handles the close,
 * event list and booth controls that sit outside the list.
 */
package com.veltanor.kses2020s;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.kses2019f.EventListActivity;
import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.SubSideMenuClass;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
    ImageView close;					//close button
    ImageView home;

    SideMenuAdapter sidemenuadapter;
    TextView eventBt;
    TextView home1;
    EditText search_text;
    ImageView search;
    LinearLayout booth;
    LinearLayout favor;
    ImageView setting;
    /**
     * Position of the group most recently expanded through the group listener; it starts at 0, so
     * the first tap checks group 0 and may collapse it.
     */
    int lastClickedPosition;
    AnimatedExpandableListView menu_list;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    boolean login_chk;
    boolean aniYN=true;
    String push="Y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring2020_activity_side_menu);

        // Passing 0 sets no window animation resource, so the menu appears and leaves without a
        // styled transition.
        getWindow().setWindowAnimations(0);
        // The m2comm preferences also supply the "sid" value used to build the booth page address
        // in onClick.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        booth = (LinearLayout)findViewById(R.id.booth);
        booth.setOnClickListener(this);

        eventBt = (TextView) findViewById(R.id.menu_event_list);
        eventBt.setOnClickListener(this);

        menu_list =  (AnimatedExpandableListView)findViewById(R.id.menu_list);
        // Groups show in the order they are added below, and that order gives the groupPosition
        // both listeners receive.
        sidemenuadapter = new SideMenuAdapter(this, R.layout.side_menu_item);

        menu_list.setAdapter(sidemenuadapter);

        // Parent group: a non-null child list makes a tap only expand the group, so the activity
        // given to the group itself is not launched; each child opens its own address.
        ArrayList<SubSideMenuClass> life = new ArrayList<>();
        life.add(new SubSideMenuClass("- Welcome Message",  "http://conference.example/society/workshop/2020s/html/contents/welcome.html", com.veltanor.kses2020s.WebActivity.class));
        life.add(new SubSideMenuClass("- Overview",  "http://conference.example/society/workshop/2020s/html/contents/overview.html", com.veltanor.kses2020s.WebActivity.class));
        life.add(new SubSideMenuClass("- Committee",  "http://conference.example/society/workshop/2020s/html/contents/committee.html", com.veltanor.kses2020s.WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("About Congress", R.drawable.spring2020_side1, com.veltanor.kses2020s.WebActivity.class, null, life));

        ArrayList<SubSideMenuClass> program = new ArrayList<>();
        // Session pages carry Global.CODE as the code query parameter, read once here when the
        // menu is built.
        program.add(new SubSideMenuClass("- Program at a glance",  "http://conference.example/voting/php/session/glance.php?code="+Global.CODE, com.veltanor.kses2020s.WebActivity.class));
        program.add(new SubSideMenuClass("- Program", "http://conference.example/voting/php/session/list.php?&code="+Global.CODE, com.veltanor.kses2020s.WebActivity.class));
        program.add(new SubSideMenuClass("- Now",  "http://conference.example/voting/php/session/list.php?tab=-1&code="+Global.CODE, com.veltanor.kses2020s.WebActivity.class));
        // The label "Program" is matched in the child listener to add the "program" extra, so
        // renaming it changes what these children send.
        sidemenuadapter.add(new SideMenuClass("Program", R.drawable.spring2020_side2, null, null, program));

        // Leaf group: a null child list plus an activity makes a tap launch that activity with
        // this address as "page".
        sidemenuadapter.add(new SideMenuClass("Abstract & Presentation", R.drawable.spring2020_side3, com.veltanor.kses2020s.WebActivity.class, "http://conference.example/voting/php/session/abstract.php?code="+Global.CODE, null));
        sidemenuadapter.add(new SideMenuClass("Invited Speakers", R.drawable.spring2020_side4, com.veltanor.kses2020s.WebActivity.class, "http://conference.example/voting/php/faculty/list.php?code="+Global.CODE, null));

        ArrayList<SubSideMenuClass> map = new ArrayList<>();
        map.add(new SubSideMenuClass("- Venue",  "http://conference.example/society/workshop/2020s/html/contents/venue.html", com.veltanor.kses2020s.WebActivity.class));
        map.add(new SubSideMenuClass("- Transportation",  "http://conference.example/society/workshop/2020s/html/contents/trans_01_a.html", com.veltanor.kses2020s.WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Map", R.drawable.spring2020_side5, null, null, map));

        // Leaves without an address send a null "page" extra to their activity.
        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.spring2020_side6, com.veltanor.kses2020s.PhotoActivity.class, null, null));
        sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.spring2020_side7, com.veltanor.kses2020s.WebActivity.class, "http://conference.example/voting/php/booth/list.php?code="+Global.CODE, null));
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.spring2020_side8, com.veltanor.kses2020s.WebActivity.class, "http://conference.example/voting/php/bbs/list.php?code="+Global.CODE, null));
        sidemenuadapter.add(new SideMenuClass("Q&A", R.drawable.spring2020_side9, Question.class, null, null));

        ArrayList<SubSideMenuClass> favorite = new ArrayList<>();
        favorite.add(new SubSideMenuClass("- My Schedule",  "http://conference.example/voting/php/session/list.php?tab=-2&code="+Global.CODE, com.veltanor.kses2020s.WebActivity.class));
        favorite.add(new SubSideMenuClass("- My Memo",  "http://conference.example/voting/php/session/list.php?tab=-6&code="+Global.CODE, com.veltanor.kses2020s.WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("My Favorite", R.drawable.spring2020_side10, null, null, favorite));


        // Handles every group tap itself and returns true, so the list's built-in expand and
        // collapse never runs; expansion goes only through the animated calls.
        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Read before any collapse, so tapping the open group gives false and it only
                // closes. Example: group 0 open, tap Map (4): group 0 collapses, group 4 expands
                // and lastClickedPosition becomes 4; tap Map again: shouldExpand is false, group 4
                // collapses and stays shut.
                Boolean shouldExpand = !menu_list.isGroupExpanded(groupPosition);

                // Check to see if the group is expanded
                if (menu_list.isGroupExpanded(lastClickedPosition)) {

                    // Collapse the expanded group
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }
                // Scrolls the tapped group to the top of the visible list.
                menu_list.setSelection(groupPosition);

                // A group with no child list is a leaf; one with neither children nor an activity
                // does nothing beyond the collapse above.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null){
                    if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {
                        aniYN = false;
                        Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
                        intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                        // CLEAR_TOP clears any activities above an existing instance of the target
                        // in the task, and finish() then removes this menu so back does not return
                        // to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    if (shouldExpand) {
                        menu_list.expandGroupWithAnimation(groupPosition);
                    }
                    // Recorded only for parent groups, so the next tap collapses the last group
                    // that was expanded.
                    lastClickedPosition = groupPosition;
                    menu_list.setSelection(groupPosition);
                }

                return true;
            }

        });



        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                aniYN = false;
                // Child taps always launch: the child's activity receives the child's address as
                // "page" and its label as "title".
                Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity);
                intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                // Only children of the group labelled "Program" get the boolean "program" extra.
                if(sidemenuadapter.getGroup(groupPosition).info.equals("Program")) intent.putExtra("program", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;
            }

        });
    }

    //click button event
    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three controls registered in onCreate; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.menu_event_list:
                // Unlike list taps, the event list opens on top of this menu without finishing it.
                startActivity(new Intent(SideMenuActivity.this, EventListActivity.class));
                break;
            case R.id.booth:
                Intent intent = new Intent(SideMenuActivity.this, com.veltanor.kses2020s.BoothActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The address joins Global.EZVURL, the booth event path and the stored "sid"
                // preference as the barcode parameter; the menu stays open beneath the booth
                // screen.
                intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("sid", ""));
                startActivity(intent);
                break;
        }
    }


}
