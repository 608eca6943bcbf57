/*
 * Holds one side menu group: its label, icon resource, target activity, optional page address and
 * optional child list. SideMenuAdapter and SideMenuActivity read these fields directly.
 */
package com.veltanor.kses2020s;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.kses2019s.SubSideMenuClass;

import java.util.ArrayList;

public class SideMenuClass {
	public String info;
	public int icon;
	public Class activity;
	public String url;
	public TextView view;
	public ImageView view2;
	public ImageView view3;
	public ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();


	public SideMenuClass(String info, int icon, Class activity, String url, ArrayList<SubSideMenuClass> s) {
		this.info = info;
		this.activity = activity;
		this.url = url;
		this.icon = icon;
		// The constructor replaces the default empty list, so passing null marks a leaf that the
		// activity launches directly.
		this.SubSideMenuList = s;
	}

	public void setView(TextView view) {
		this.view = view;
	}
	
	public void setView2(ImageView view2) {
		this.view2 = view2;
	}
	
	public void setView3(ImageView view3) {
		this.view3 = view3;
	}

}
