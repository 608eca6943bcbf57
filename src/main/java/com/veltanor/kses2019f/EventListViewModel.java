/*
 * Drives the event list screen bound through ActivityEventListBinding: it fills a year filter
 * spinner, watches a search box and opens the screen for the chosen event. The spinner and the
 * search box both toggle the visibility of the same four event rows, so whichever changed last
 * decides what is shown. Clicks on a row start the MainActivity of the matching package with
 * FLAG_ACTIVITY_CLEAR_TOP. The close button finishes the host activity.
 */
package com.veltanor.kses2019f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.databinding.ActivityEventListBinding;

import java.util.ArrayList;
import java.util.List;

public class EventListViewModel implements AdapterView.OnItemSelectedListener, View.OnClickListener{
    ActivityEventListBinding binding;
    private Context c;
    private Globar scaler;
    private List<String> data;
    private Activity activity;
    private List_SpinnerAdapter adapterSpinner1;

    /**
     * Titles matched against the search text. Position i is tied to one fixed row in
     * onTextChanged, so reordering the list changes which row each title controls.
     */
    private ArrayList<String> titleComparard;
    private void listenerRegister(){
        binding.listSpinner.setOnItemSelectedListener(this);
        binding.eventEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each title gets a case-insensitive substring test. An empty query matches every
                // title and shows each row they map to. For example, typing "congress" matches
                // only index 2, which shows event2019 and hides event2020f and event2019f. Typing
                // "27" matches indices 1 and 2.
                for(int i = 0; i < titleComparard.size(); i++) {
                    if (titleComparard.get(i).toUpperCase().contains(s.toString().toUpperCase())) {
                        if (i==0){
                            binding.event2020f.setVisibility(View.VISIBLE);
                        }else if (i==1){
                            binding.event2019f.setVisibility(View.VISIBLE);
                        }else if (i==2){
                            binding.event2019.setVisibility(View.VISIBLE);
                        }else if (i==3){
                            binding.event2020s.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (i==0){
                            binding.event2020f.setVisibility(View.GONE);
                        }else if (i==1){
                            binding.event2019f.setVisibility(View.GONE);
                        }else if (i==2){
                            binding.event2019.setVisibility(View.GONE);
                        }else if (i==3){
                            binding.event2020s.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        binding.eventClose.setOnClickListener(this);
        binding.event2019.setOnClickListener(this);
        binding.event2019f.setOnClickListener(this);
        binding.event2020s.setOnClickListener(this);
        binding.event2020f.setOnClickListener(this);

    }
    /**
     * Listeners are registered and the lists filled during construction, so the binding must
     * already be inflated when it is passed in.
     */
    public EventListViewModel(ActivityEventListBinding binding, Context c, Activity activity) {
        this.binding = binding;
        this.c = c;
        this.activity = activity;
        init();
    }
    private void init(){
        listenerRegister();

        data =  new ArrayList<String>();
        // The order of these labels fixes the positions handled in onItemSelected: 0 for all
        // events, 1 for the 2020 rows and 2 for the 2019 rows.
        data.add("  전체   ▼");
        data.add("  2020");
        data.add("  2019");

        adapterSpinner1 = new List_SpinnerAdapter(c, data);
        binding.listSpinner.setAdapter(adapterSpinner1);

        titleComparard = new ArrayList<String>();

        titleComparard.add("2020년 (사)예시학회\n추계학술대회");
        titleComparard.add("제 27차 예시학회 추계학술대회");
        titleComparard.add("The 27th Congress of Example Society");

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // event2020s is hidden under every filter choice. Positions other than 0 to 2 leave
        // visibility unchanged.
        if(position == 0){
            binding.event2020f.setVisibility(View.VISIBLE);
            binding.event2020s.setVisibility(View.GONE);
            binding.event2019f.setVisibility(View.VISIBLE);
            binding.event2019.setVisibility(View.VISIBLE);
        }else if(position == 1){
            binding.event2020f.setVisibility(View.VISIBLE);
            binding.event2020s.setVisibility(View.GONE);
            binding.event2019f.setVisibility(View.GONE);
            binding.event2019.setVisibility(View.GONE);
        }else if(position == 2){
            binding.event2020f.setVisibility(View.GONE);
            binding.event2020s.setVisibility(View.GONE);
            binding.event2019f.setVisibility(View.VISIBLE);
            binding.event2019.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()) {
            case R.id.event_close:
                // Calling overridePendingTransition(0,0) right after finish suppresses the exit
                // animation.
                activity.finish();
                activity.overridePendingTransition(0,0);
                break;
            case R.id.event_2019f:
                intent = new Intent(c, MainActivity.class);
                // CLEAR_TOP reuses an existing instance of the target activity in the task and
                // removes the activities above it, instead of stacking a duplicate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.event_2019:
                intent = new Intent(c, com.veltanor.kses2019s.MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.event_2020f:
                intent = new Intent(c, com.veltanor.kses2020f.MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.event_2020s:
                intent = new Intent(c, com.veltanor.kses2020s.MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;

        }
    }
}
