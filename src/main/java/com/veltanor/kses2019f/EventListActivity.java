package com.veltanor.kses2019f;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.veltanor.kses2019s.R;
import com.veltanor.kses2019s.databinding.ActivityEventListBinding;

public class EventListActivity extends Activity {
    ActivityEventListBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_event_list);
        binding.setEvent(this);

        new EventListViewModel(binding, this, this);
    }
}
