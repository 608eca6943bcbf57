/*
 * Shows a full-screen side menu and routes each tap to another screen. onCreate loads the layout,
 * attaches a SideMenuAdapter to the animated expandable list and fills it, in display order, with
 * entries that carry either a target activity plus page URL or a list of sub-entries. A group tap
 * on a leaf entry starts that entry's activity with the URL as the "page" extra and finishes this
 * menu. A tap on a group with sub-entries expands it and collapses the group opened before, which
 * is tracked in lastClickedPosition. Child taps and the header buttons launch screens in the same
 * way, with extras built from the entry or from stored preferences.
 */
package com.veltanor.kses2020f;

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

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
	
	SharedPreferences prefs ;
	
	/**
	 * Index of the group most recently expanded by the group-click handler; it starts at 0, so the
	 * first tap checks group 0 for an open state.
	 */
	int lastClickedPosition = 0;
    AnimatedExpandableListView menu_list;
    boolean aniYN=true;
    ImageView search,setting,home,close;
    EditText search_text;
    SideMenuAdapter sidemenuadapter;
    LinearLayout favor,booth, f2020_streaming;
    TextView home1;
    SharedPreferences.Editor editor;
    boolean login_chk;
    String push = "Y";
    TextView eventBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fall2020_activity_side_menu);
        // No window transition animation
        getWindow().setWindowAnimations(0);
        
        // Opened in private mode; the booth button reads its "sid" entry.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(this);
        booth = (LinearLayout)findViewById(R.id.booth);
        booth.setOnClickListener(this);
        
        eventBt = (TextView)findViewById(R.id.menu_event_list);
        eventBt.setOnClickListener(this);
        
        menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
        sidemenuadapter = new SideMenuAdapter(this, R.layout.side_menu_item);
        menu_list.setAdapter(sidemenuadapter);
        home = (ImageView)findViewById(R.id.f2020_menu_home);
        // Goes back to MainActivity and finishes the menu so Back does not reopen it.
        home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(SideMenuActivity.this.getApplicationContext(),MainActivity.class);
				startActivity(i);
				SideMenuActivity.this.finish();
			}
		});
        f2020_streaming = (LinearLayout) findViewById(R.id.f2020_streaming);
        f2020_streaming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
        
        ArrayList<SubSideMenuClass> list = new ArrayList<SubSideMenuClass>();
        ArrayList<SubSideMenuClass> list1 = new ArrayList<SubSideMenuClass>();
        ArrayList<SubSideMenuClass> list3 = new ArrayList<SubSideMenuClass>();
        ArrayList<SubSideMenuClass> list4 = new ArrayList<SubSideMenuClass>();
        ArrayList<SubSideMenuClass> list5 = new ArrayList<SubSideMenuClass>();
       
        
        // Entries appear in the order they are added. A leaf entry passes an activity and a URL
        // with a null sub-list; a group passes a null activity and URL along with its sub-list.
        sidemenuadapter.add(new SideMenuClass("About Congress", R.drawable.fall2019_side1, WebActivity.class, "http://congress-app.example/society/workshop/2020f/html/contents/welcome.html", null));

        list1.add(new SubSideMenuClass("- Program at a glance", "http://congress-app.example/voting/php/session/glance.php?code=" + Global.CODE, WebActivity.class));
		list1.add(new SubSideMenuClass("- Program", "http://congress-app.example/voting/php/session/list.php?tab=249&code=" + Global.CODE, WebActivity.class));
		list1.add(new SubSideMenuClass("- Now", "http://congress-app.example/voting/php/session/list.php?tab=-1&code=" + Global.CODE, WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Program", R.drawable.fall2019_side2, null, null, list1));

		sidemenuadapter.add(new SideMenuClass("Live Streaming", R.drawable.fall2020_side3_2, WebActivity.class, "https://webinar.congkong.net/kses", null));
		sidemenuadapter.add(new SideMenuClass("Abstract & Presentation", R.drawable.fall2019_side3, WebActivity.class, "http://congress-app.example/voting/php/session/abstract.php?code=" + Global.CODE, null));
        sidemenuadapter.add(new SideMenuClass("Invited Speakers", R.drawable.fall2019_side4, WebActivity.class, "http://congress-app.example/voting/php/faculty/list.php?code=" + Global.CODE, null));

        list.add(new SubSideMenuClass("- Venue", "http://workshop-site.example/workshop/2019f/html/contents/venue.html", WebActivity.class));
        list.add(new SubSideMenuClass("- Transportation", "http://workshop-site.example/workshop/2019f/html/contents/trans.html", WebActivity.class));
        // Photo Gallery has no URL, so launching it puts a null "page" extra.
        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.fall2019_side6, PhotoActivity.class, null, null));
        sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.fall2019_side7, WebActivity.class, "http://congress-app.example/voting/php/booth/list.php?code=" + Global.CODE, null));
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.fall2019_side8, WebActivity.class, "http://congress-app.example/voting/php/bbs/list.php?code=" + Global.CODE, null));

        list3.add(new SubSideMenuClass("- My Schedule", "http://congress-app.example/voting/php/session/list.php?tab=-2&code=" + Global.CODE, WebActivity.class));
        list3.add(new SubSideMenuClass("- My Memo", "http://congress-app.example/voting/php/session/list.php?tab=-6&code=" + Global.CODE, WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("My Favorite", R.drawable.fall2019_side10, null, null, list3));

        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Read before anything collapses: tapping the group that is already open gives
                // false here, so after the collapse below it is not expanded again and the tap
                // just closes it. Example: with group 1 (Program) open and lastClickedPosition 1,
                // tapping group 8 (My Favorite) gives true, collapses group 1, expands group 8 and
                // sets lastClickedPosition to 8.
                Boolean wasCollapsed = !menu_list.isGroupExpanded(groupPosition);
                if (menu_list.isGroupExpanded(lastClickedPosition)) {
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }
                menu_list.setSelection(groupPosition);

                // Leaf entry: open its screen instead of expanding. CLEAR_TOP clears any screens
                // above an existing instance of the target in the task, and finish removes the
                // menu from the back stack. An entry with neither a sub-list nor an activity does
                // nothing. Returning true consumes the tap so the list's built-in toggle does not
                // run on top of the animated one.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {
                    if (sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {
                        aniYN = false;
                        Intent i = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
                        i.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                        SideMenuActivity.this.finish();

                    }
                    return true;
                }

                if(wasCollapsed){
                    menu_list.expandGroupWithAnimation(groupPosition);
                }

                // Remembered so the next group tap collapses this group.
                lastClickedPosition = groupPosition;
                menu_list.setSelection(groupPosition);

                return true;

            }
        });

        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				aniYN = false;
				// Reads the target activity, URL and title from the sub-entry at the same group
				// and child positions the adapter used to draw the row.
				Intent i = new Intent(SideMenuActivity.this, sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity);
				i.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
				i.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
				
				// Marks screens opened from the Program group's sub-entries by comparing the
				// group's label text, so renaming that label drops the flag.
				if(sidemenuadapter.getGroup(groupPosition).info.equals("Program"))
					i.putExtra("program", true);

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				SideMenuActivity.this.finish();
				return false;
			}
		});
    }

	@Override
	public void onClick(View v) {
		
		// Handles the header buttons registered in onCreate, by view id.
		switch(v.getId()){
		case R.id.close :
		{			
			this.finish();
		}
		break;
		case R.id.menu_event_list :
		{	
			// Opens the event list without finishing, so Back returns to this menu.
			Intent n= new Intent(this,EventListActivity.class);
			startActivity(n);
			
		}
		break;
		case R.id.booth : {
			Intent n= new Intent(this,BoothActivity.class);
			n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The page URL joins Global.EZVURL, the booth event path and the stored "sid" as the
			// barcode parameter; the menu stays open underneath.
			n.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("sid", ""));
			startActivity(n);
		}
			break;

		
		}
		
		
			
	}

}
