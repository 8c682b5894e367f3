/*
 * Lets the user choose between two languages by tapping a row, saves the choice and restarts at
 * the device list. The index 0 or 1 is stored as a string under KEY_CURR_LANGUAGE before
 * MyApplication applies it. Back goes to ModeActivity.
 */
package com.briribex.yystar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.application.MyApplication;
import com.briribex.yystar.base.BaseActivity;

public class LanguageActivity extends BaseActivity implements View.OnClickListener{

	private View vLayoutChina,vLayoutEnglish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.layoutId = R.layout.activity_language;
		super.onCreate(savedInstanceState);
		
		vLayoutChina = findViewById(R.id.language_layout_china);
		vLayoutEnglish = findViewById(R.id.language_layout_english);
		vLayoutChina.setOnClickListener(this);
		vLayoutEnglish.setOnClickListener(this);
		
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		TextView textTitle = (TextView) findViewById(R.id.title_text);
		textTitle.setText(R.string.title_language);
		 
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.language_layout_china:
			switchLang(0);
			break;
		case R.id.language_layout_english:
			switchLang(1);
			break;
		default:
			break;
		}
	}
	private void switchLang(int nFlag) {
		AppConfig.put(AppConfig.KEY_CURR_LANGUAGE, ""+nFlag);
		MyApplication.getInstance().setLanguage();
		Intent intent = new Intent();
		intent.setClass(LanguageActivity.this, DevicesActivity.class);
		// false stops DevicesActivity from offering the reconnect prompt again.
		intent.putExtra(AppConfig.KEY_SHOW_MYDEVICE, false);
        startActivity(intent);
        finish();
	}

	@Override
	protected void onReturnBack() {
		// Opens ModeActivity before the base back handling runs.
		Intent intent = new Intent();
		intent.setClass(LanguageActivity.this, ModeActivity.class);
        startActivity(intent);
        super.onReturnBack();
	}
}
