/*
 * Holds one top-level side-menu entry: its label, icon resource, and either a target activity with
 * a page URL or a list of sub-entries that makes it an expandable group.
 */
package com.veltanor.kses2020f;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.kses2019s.SubSideMenuClass;

import java.util.ArrayList;

public class SideMenuClass {
	
    public TextView view;
    public ImageView view2;
    public ImageView view3;
    public String info;
    public Class activity;
    public String url;
    public int icon;


    /**
     * The constructor replaces this empty list with its argument, so passing null leaves the field
     * null, which marks a leaf entry.
     */
    public ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();
    
    public SideMenuClass(String info, int icon, Class activity, String url, ArrayList<SubSideMenuClass> SubSideMenuList){
        this.info = info;
        this.activity = activity;
        this.url = url;
        this.icon = icon;
        this.SubSideMenuList = SubSideMenuList;
    }
    
    public void setView(TextView view){
    	this.view = view;
    }
    
    public void setView2(ImageView view2){
    	this.view2 = view2;
    }
    
    public void setView3(ImageView view3){
    	this.view3 = view3;
    }
}
