/*
 * The settings menu screen. It sets its layout before the base onCreate inflates it, gives the
 * title bar the settings title, and sends three buttons to the language, about and calibration
 * screens.
 */
package com.briribex.yystar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briribex.yystar.R;
import com.briribex.yystar.base.BaseActivity;

/**
 * The screen after a link, or in demo mode: opens the language, about and calibration screens.
 */
public class ModeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because BaseActivity passes layoutId to
		// setContentView there.
		super.layoutId = R.layout.activity_mode;
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_leftbottom_view).setOnClickListener(this);
		findViewById(R.id.set_btn_about).setOnClickListener(this);
		findViewById(R.id.set_btn_stand).setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_set);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The language screen reopens this one on Back, so this one closes.
		case R.id.btn_leftbottom_view:
			intent.setClass(this, LanguageActivity.class);
			startActivity(intent);
			finish();
			break;
		// The about and calibration screens stay on top of this one, so Back from either returns
		// here.
		case R.id.set_btn_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.set_btn_stand:
			intent.setClass(this, StandActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
