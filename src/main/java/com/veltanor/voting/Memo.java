package com.veltanor.voting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltanor.kses2019s.R;
import com.veltanor.module.Custom_SharedPreferences;

public class Memo extends Activity implements View.OnClickListener {

	EditText memo_text;
	Button save;
	Button close;

	Custom_SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voting_memo);

		pref = new Custom_SharedPreferences(Memo.this);

		memo_text = (EditText)findViewById(R.id.memo_text);
		save = (Button)findViewById(R.id.save);
		save.setOnClickListener(Memo.this);
		close = (Button)findViewById(R.id.close);
		close.setOnClickListener(Memo.this);

		//저장된 메모 불러오기
		memo_text.setText(pref.getValue("memo", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			//기기에 메모 저장
			pref.put("memo", memo_text.getText().toString());
			Toast.makeText(Memo.this, R.string.voting_memo_saved, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.close:
			finish();
			break;
		}
	}
}
