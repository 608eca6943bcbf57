/*
 * A full-screen side menu that builds a fixed set of conference sections into an animated
 * expandable list and turns each tap into a launch of another screen. onCreate fills
 * SideMenuAdapter in display order, and the click listeners look entries up by that list position.
 * Groups built with a null sub-list open their target straight away, while groups with sub-entries
 * expand to show them. Leaf and child taps start the target with its URL under the "page" extra
 * and then finish this activity, while the booth and event-list buttons open their screens and
 * leave the menu in place.
 */
package com.veltanor.kses2019f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.SubSideMenuClass;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
    TextView eventBt;
    AnimatedExpandableListView menu_list;
    SideMenuAdapter sidemenuadapter;
    ImageView search, home,close,setting;
    TextView home1;
    EditText search_text;
    LinearLayout favor,booth;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    boolean login_chk;
    String push = "Y";
    int lastClickedPosition;
    boolean aniYN = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2019_activity_side_menu);

        // Overrides any window animation style from the theme with resource 0, so no custom enter
        // or exit animation is used.
        getWindow().setWindowAnimations(0);

        // This preferences file also holds the "sid" value that onClick reads to build the booth
        // URL.
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
        editor = prefs.edit();

        close=(ImageView)findViewById(R.id.close);
        close.setOnClickListener(this);

        booth=(LinearLayout)findViewById(R.id.booth);
        booth.setOnClickListener(this);
        eventBt = (TextView) findViewById(R.id.menu_event_list);
        eventBt.setOnClickListener(this);

        menu_list=(AnimatedExpandableListView)findViewById(R.id.menu_list);

        // Groups are added in display order, and the listeners below find entries by index: 0 is
        // About Congress, 1 Program, 4 Map and 9 My Favorite.
        sidemenuadapter=new SideMenuAdapter(this,R.layout.side_menu_item);
        menu_list.setAdapter(sidemenuadapter);

        // 2. about congress
        sidemenuadapter.add(new SideMenuClass("About Congress", R.drawable.fall2019_side1, WebActivity.class, "http://event-site.example/workshop/2019f/html/contents/invitation.html", null));

        // 3. program
        ArrayList<SubSideMenuClass> SubSideMenuList1=new ArrayList<SubSideMenuClass>();
        SubSideMenuList1.add(new SubSideMenuClass("- Program at a glance", "http://vote-host.example/voting/php/session/glance.php?code="+Global.CODE, WebActivity.class));
        SubSideMenuList1.add(new SubSideMenuClass("- Program", "http://vote-host.example/voting/php/session/list.php?tab=143&code="+Global.CODE, WebActivity.class));
        SubSideMenuList1.add(new SubSideMenuClass("- Now", "http://vote-host.example/voting/php/session/list.php?tab=-1&code="+Global.CODE, WebActivity.class));
        // A null activity and url make this a pure container: the group click handler only expands
        // it, and each child carries its own target.
        sidemenuadapter.add(new SideMenuClass("Program", R.drawable.fall2019_side2, null, null, SubSideMenuList1));
        // 4. abstract & presentation
        sidemenuadapter.add(new SideMenuClass("Abstract & Presentation", R.drawable.fall2019_side3, WebActivity.class, "http://vote-host.example/voting/php/session/abstract.php?code="+Global.CODE, null));

        // 5. 연자소개
        sidemenuadapter.add(new SideMenuClass("Invited Speakers", R.drawable.fall2019_side4, WebActivity.class, "http://vote-host.example/voting/php/faculty/list.php?code="+Global.CODE, null));

        // 6. map
        ArrayList<SubSideMenuClass> SubSideMenuList2=new ArrayList<SubSideMenuClass>();
        SubSideMenuList2.add(new SubSideMenuClass("- Venue", "http://event-site.example/workshop/2019f/html/contents/venue.html", WebActivity.class));
        SubSideMenuList2.add(new SubSideMenuClass("- Transportation", "http://event-site.example/workshop/2019f/html/contents/trans.html", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Map", R.drawable.fall2019_side5, null, null, SubSideMenuList2));

        // 7. Photo Gallery
        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.fall2019_side6, PhotoActivity.class, null, null));

        // 8. booth
        sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.fall2019_side7, WebActivity.class, "http://vote-host.example/voting/php/booth/list.php?code="+Global.CODE, null));

        // 9. notice
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.fall2019_side8, WebActivity.class, "http://vote-host.example/voting/php/bbs/list.php?code="+Global.CODE, null));

        // 10. question
        sidemenuadapter.add(new SideMenuClass("Q&A", R.drawable.fall2019_side9, Question.class, null, null));

        // 11. my favorite
        ArrayList<SubSideMenuClass> SubSideMenuList5=new ArrayList<SubSideMenuClass>();
        SubSideMenuList5.add(new SubSideMenuClass("- My Schedule", "http://vote-host.example/voting/php/session/list.php?tab=-2&code="+Global.CODE, WebActivity.class));
        SubSideMenuList5.add(new SubSideMenuClass("- My Memo", "http://vote-host.example/voting/php/session/list.php?tab=-6&code="+Global.CODE, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("My Favorite", R.drawable.fall2019_side10, null, null, SubSideMenuList5));





        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // This is read before the collapse below, so tapping the group that is already
                // open gives false and the group just closes. For example, with Program (1) open
                // and lastClickedPosition 1, a second tap collapses group 1 and skips the expand.
                Boolean isExpand = (!menu_list.isGroupExpanded(groupPosition));
                // This keeps at most one group open. lastClickedPosition starts at 0, which is a
                // leaf group, so the first check finds nothing expanded.
                if( menu_list.isGroupExpanded(lastClickedPosition) ) {
                    menu_list.collapseGroupWithAnimation( lastClickedPosition );
                }

                menu_list.setSelection(groupPosition);
                // A null sub-list marks a leaf entry. A leaf with no activity does nothing, but
                // the tap is still consumed.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {
                    if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null){
                        aniYN = false;
                        Intent intent=new Intent(SideMenuActivity.this,sidemenuadapter.SideMenuList.get(groupPosition).activity);
                        intent.putExtra("page",sidemenuadapter.SideMenuList.get(groupPosition).url);
                        // CLEAR_TOP brings an existing instance of the target forward if it is
                        // already in the task. finish then removes the menu so that Back does not
                        // return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    // Returning true stops ExpandableListView's own expand and collapse handling
                    // for every group, so only the animated calls here change group state.
                    return true;
                }
                if (isExpand)
                    menu_list.expandGroupWithAnimation(groupPosition);
                // This is stored even when the tap closed the group, so the next tap's collapse
                // check points at it.
                lastClickedPosition = groupPosition;
                menu_list.setSelection(groupPosition);
                return true;

            }
        });
        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                aniYN = false;
                // The target comes from the tapped group's sub-list. The "title" extra is the
                // child's label, including its leading dash.
                Intent intent=new Intent(SideMenuActivity.this,sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity);
                intent.putExtra("page",sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                intent.putExtra("title",sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);

                // This matches on the group's label text, so renaming the Program group would stop
                // the "program" extra from being sent.
                if(sidemenuadapter.getGroup(groupPosition).info.equals("Program")){
                    intent.putExtra("program",true);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                return false;
            }
        });

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.booth:
                Intent event = new Intent(this, BoothActivity.class);
                event.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The page URL joins the shared base, a fixed path and the stored "sid". With
                // nothing stored, the barcode parameter is empty. Unlike the menu entries, this
                // path does not finish the menu.
                event.putExtra("page",Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
                startActivity(event);
                break;
            case R.id.menu_event_list:
                // This starts with no flags and does not finish, so the menu stays beneath the
                // event list.
                Intent evt = new Intent(this, EventListActivity.class);
                startActivity(evt);
                break;
        }
    }
}
