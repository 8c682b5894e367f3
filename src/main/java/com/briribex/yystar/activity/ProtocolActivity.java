/*
 * Shows the agreement screen; the checkbox state is saved on every change, and the button moves on
 * to DevicesActivity. Checking stores the key's own name as the value under KEY_PROTOCOLALERT;
 * unchecking overwrites it with an empty value.
 */
package com.briribex.yystar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private CheckBox	checkBox;
	private Button		button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.layoutId=R.layout.activity_protocol;
		super.onCreate(savedInstanceState);
		checkBox=(CheckBox)findViewById(R.id.nevershow);
		button=(Button)findViewById(R.id.submitbtn);
		checkBox.setOnCheckedChangeListener(this);
		button.setOnClickListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Saved right away, so the last state is kept however the screen is left.
		if (isChecked) {
			AppConfig.put(AppConfig.KEY_PROTOCOLALERT, AppConfig.KEY_PROTOCOLALERT);
		}
		else {
			AppConfig.put(AppConfig.KEY_PROTOCOLALERT, "");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitbtn:
			Intent intent=new Intent();
			// finish removes this screen from the back stack.
			intent.setClass(this, DevicesActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
