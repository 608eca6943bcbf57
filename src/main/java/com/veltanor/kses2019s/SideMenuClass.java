/*
 * Holds one side menu group: its label, icon resource, and either a target activity class and page
 * url or a list of child entries.
 */
package com.veltanor.kses2019s;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SideMenuClass {
	public TextView view;
	public ImageView view2;
	public ImageView view3;
	/**
	 * The constructor replaces this initial list with its argument, so leaf entries end up with
	 * null, which the adapter and the activity use to tell leaves from groups.
	 */
	public ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();
	public String info;
	public Class activity;
	public String url;
	public int icon;
	public SideMenuClass(String info, int icon, Class activity, String url, ArrayList<SubSideMenuClass> SubSideMenuList)
	{
		this.info=info;
		this.activity=activity;
		this.url=url;
		this.icon = icon;
		this.SubSideMenuList = SubSideMenuList;
	}

	

	public void setView(TextView view)
	{
		this.view =view;
	}

	public void setView2(ImageView view)
	{
		this.view2 =view;
	}
	public void setView3(ImageView view)
	{
		this.view3 =view;
	}
	
}
