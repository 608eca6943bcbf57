/*
 * A plain data holder for one side-menu group: its label, icon resource, target activity, page URL
 * and optional list of sub-entries.
 */
package com.veltanor.kses2019f;

import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.kses2019s.SubSideMenuClass;

import java.util.ArrayList;

public class SideMenuClass {
        public String info;
        public String url;
        public TextView view;
        public ImageView view2;
        public ImageView view3;
        public Class activity;
        public int icon;
        public ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();

        public SideMenuClass(String info,  int icon, Class activity, String url, ArrayList<SubSideMenuClass> subSideMenuList) {

            this.info = info;
            this.activity=activity;
            this.url=url;
            this.icon=icon;
            // This replaces the default empty list, so a null argument leaves the field null. The
            // activity treats null as a leaf that opens its target directly.
            this.SubSideMenuList = subSideMenuList;
        }

        public void setView(TextView view){
            this.view=view;
        }
        public void setView2(ImageView view2){
            this.view2=view2;
        }

        public void setView3(ImageView view3){
            this.view3=view3;
        }


    }
