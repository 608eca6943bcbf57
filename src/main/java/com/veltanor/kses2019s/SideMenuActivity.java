/*
 * Shows a full-screen side menu as an animated expandable list and starts the chosen screen from
 * it. onCreate fills a SideMenuAdapter with SideMenuClass groups in display order; a group either
 * carries its own target activity and page, or a list of SubSideMenuClass children. The group
 * click listener opens leaf groups directly or toggles expansion, collapsing the group clicked
 * before. The child click listener opens the child's screen. Both listeners read the adapter's
 * list by position, and both finish this activity after starting the target.
 */
package com.veltanor.kses2019s;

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
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.voting.Memo;
import com.veltanor.voting.Question;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;
	
	ImageView close;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	LinearLayout booth;
	boolean login_chk;
	TextView eventBt;
	LinearLayout favor;
	ImageView setting, search, home;
	TextView home1;
	EditText search_text;
	/**
	 * Set to false just before a menu entry starts another screen.
	 */
	boolean aniYN = true;
	
	
	/**
	 * Position of the last expandable group clicked, starting at 0; the next group click collapses
	 * it if it is still open.
	 */
	int lastClickedPosition;
	String push = "Y";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_menu);
		
		// Passing 0 gives this window no custom animation style resource.
		getWindow().setWindowAnimations(0); 
		
		// Read in onClick for the stored "sid" value that goes into the booth page address.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		
		((ImageView) findViewById(R.id.close)).setOnClickListener(this);
		
		booth = (LinearLayout) findViewById(R.id.booth);
		booth.setOnClickListener(this);

		
		eventBt = (TextView) findViewById(R.id.menu_event_list);
		eventBt.setOnClickListener(this);
		
		
		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		// The order of the add calls below sets each group's position, which the click listeners
		// use as an index into the adapter's list.
		sidemenuadapter = new SideMenuAdapter(this, R.layout.side_menu_item);
		menu_list.setAdapter(sidemenuadapter);
		
		
			//<<<About Congress>>>
			ArrayList<SideMenuClass> smc = new ArrayList<SideMenuClass>();
			ArrayList<SubSideMenuClass> subsmc = new ArrayList<SubSideMenuClass>();
			subsmc.add(new SubSideMenuClass("- Invitation",  "http://workshop.example/workshop/2019s/html/contents/invitation.html", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- Congress Overview",  "http://workshop.example/workshop/2019s/html/contents/overview.html", WebActivity.class));
			// A null activity and url with a child list makes this an expandable group; its
			// children carry the targets.
			sidemenuadapter.add(new SideMenuClass("About Congress", R.drawable.icon01, null, null, subsmc));
			
			//<<<Program>>>
			subsmc = new ArrayList<SubSideMenuClass>();
			subsmc.add(new SubSideMenuClass("- Program at a glance",  "http://voting.example/voting/php/session/glance.php?code=kses2019s", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- Mar 29 (Fri)",  "http://voting.example/voting/php/session/list.php?tab=35&code=kses2019s", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- Mar 30 (Sat)",  "http://voting.example/voting/php/session/list.php?tab=36&code=kses2019s", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- Now",  "http://voting.example/voting/php/session/list.php?tab=-1&code=kses2019s", WebActivity.class));
			sidemenuadapter.add(new SideMenuClass("Program", R.drawable.icon02, null, null, subsmc));

			//<<<Abstract & Presentation>>>
			sidemenuadapter.add(new SideMenuClass("Abstract & Presentation", R.drawable.icon03, WebActivity.class, "http://voting.example/voting/php/session/abstract.php?code=kses2019s", null));
			//<<<Invited Speakers>>>
			sidemenuadapter.add(new SideMenuClass("Invited Speakers", R.drawable.icon04, WebActivity.class, "http://voting.example/voting/php/faculty/list.php?code=kses2019s", null));
			//<<<Map>>>
			subsmc = new ArrayList<SubSideMenuClass>();
			subsmc.add(new SubSideMenuClass("- Venue",  "http://workshop.example/workshop/2019s/html/contents/venue.html", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- Transportation",  "http://workshop.example/workshop/2019s/html/contents/trans_01_a.html", WebActivity.class));
			sidemenuadapter.add(new SideMenuClass("Map", R.drawable.icon01, null, null, subsmc));
			//<<<Photo Gallery>>>
			sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.icon05, PhotoActivity.class, null, null));			
			//<<<Sponsors>>>
			sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.icon06, WebActivity.class, "http://voting.example/voting/php/booth/list.php?code=kses2019s", null));
			//<<<Notice>>>
			sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.icon06, WebActivity.class, "http://voting.example/voting/php/bbs/list.php?code=kses2019s", null));
			//<<<Q&A>>>
			sidemenuadapter.add(new SideMenuClass("Q&A", R.drawable.icon06, Question.class, null, null));
			//<<<Memo>>>
			sidemenuadapter.add(new SideMenuClass("Memo", R.drawable.icon06, Memo.class, "http://voting.example/voting/php/session/list.php?tab=-6&code=kses2019s", null));
			


			
			//<<<My Favorite>>>
			subsmc = new ArrayList<SubSideMenuClass>();
			subsmc.add(new SubSideMenuClass("- My Schedule",  "http://voting.example/voting/php/session/list.php?tab=-2&code=kses2019s", WebActivity.class));
			subsmc.add(new SubSideMenuClass("- My Memo",  "http://voting.example/voting/php/session/list.php?tab=-6&code=kses2019s", WebActivity.class));
			sidemenuadapter.add(new SideMenuClass("My Favorite", R.drawable.icon06, null, null, subsmc));
			


			


			

			menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View clickedView, int groupPosition, long id) {
					
					// Computed before the previous group is collapsed, so clicking the open group
					// again closes it. Example: group 1 open, tap 1, isExpanding is false, 1
					// collapses and stays closed; tap 4 instead, isExpanding is true, 1 collapses
					// and 4 expands.
					Boolean isExpanding = !menu_list.isGroupExpanded(groupPosition);
					if (menu_list.isGroupExpanded(lastClickedPosition))
						menu_list.collapseGroupWithAnimation(lastClickedPosition);
					menu_list.setSelection(groupPosition);
					
					// groups without sub items open their screen directly
					if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {
						if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {
							aniYN = false;
							Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
							intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
							// CLEAR_TOP removes activities above an existing instance of the
							// target in the task, and finish() then closes the menu.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();				
						}
						
						// Returning true stops the list's built-in expand handling, so only the
						// animated calls here change the state.
						return true;
					}
					
					if (isExpanding)
						menu_list.expandGroupWithAnimation(groupPosition);
					
					// Updated only for expandable groups, because leaf clicks leave this screen.
					lastClickedPosition = groupPosition;
					
					menu_list.setSelection(groupPosition);
					return true;
				}
			});

			menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View clickedView, int groupPosition, int childPosition, long id) {
					
					
					aniYN = false;
					// Each child supplies its own activity, page and title; the title is the label
					// shown, dash prefix included.
					Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity);
					intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
					intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
					
					// Matched on the group's label text, so the "program" flag depends on the
					// group keeping the exact name "Program".
					if(sidemenuadapter.getGroup(groupPosition).info.equals("Program")) {
						intent.putExtra("program", true);
					}
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return false;
				}
			});
			
			
			

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the id of the view that was clicked, covering the close icon, the event
		// list text and the booth layout.
		switch(v.getId()) {
		case R.id.close:
			finish();
			break;

		case R.id.menu_event_list:
			intent = new Intent(SideMenuActivity.this, EventListActivity.class);
			startActivity(intent);
			break;
		case R.id.booth:
			
			intent = new Intent(SideMenuActivity.this, BoothActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The booth page address is Global.EZVURL plus the booth path and the stored "sid";
			// when no sid is saved, the barcode parameter is empty.
			intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
			startActivity(intent);
		default:
			
		}
	}
}
