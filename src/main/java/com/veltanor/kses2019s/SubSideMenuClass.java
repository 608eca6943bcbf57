package com.veltanor.kses2019s;

import android.widget.TextView;

/**
 * One sub item of a side-menu group: label, url and the activity it opens, plus the views the
 * half-ring menu shows for it.
 */
public class SubSideMenuClass {
	public TextView view;
	public TextView view2;
	public String info;
	public String url;
	public Class activity;
	public SubSideMenuClass(String info, String url, Class activity)
	{
		this.info=info;
		this.url=url;
		this.activity=activity;
	}

	public void setView(TextView view)
	{
		this.view =view;
	}

	public void setView2(TextView view)
	{
		this.view2 =view;
	}
}
