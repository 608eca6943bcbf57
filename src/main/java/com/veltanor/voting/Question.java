package com.veltanor.voting;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltanor.kses2019s.Global;
import com.veltanor.kses2019s.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class Question extends Activity implements View.OnClickListener {

	EditText question_text;
	Button send;
	Button close;

	String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voting_question);

		//세션 sid (없으면 "")
		sid = getIntent().getStringExtra("sid");
		if (sid == null) sid = "";

		question_text = (EditText)findViewById(R.id.question_text);
		send = (Button)findViewById(R.id.send);
		send.setOnClickListener(Question.this);
		close = (Button)findViewById(R.id.close);
		close.setOnClickListener(Question.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String question = question_text.getText().toString().trim();
			if (question.length() == 0) {
				Toast.makeText(Question.this, R.string.voting_question_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			//질문 전송
			new HttpAsyncTask(Question.this, new HttpInterface() {

				@Override
				public void onResult(String response) {
					if (response.equals("Y")) {
						Toast.makeText(Question.this, R.string.voting_question_sent, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Question.this, R.string.voting_question_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}).execute(new HttpParam("url", Global.EZVURL + "php/question/insert.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("sid", sid),
					new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
					new HttpParam("question", question));
			break;
		case R.id.close:
			finish();
			break;
		}
	}
}
