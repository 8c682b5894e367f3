/*
 * Shows the text from AppConfig.showSetPwdUser in the ID label, and through a hidden gesture
 * switches password use on or off. Three taps on the version text within 2 s flip the KEY_USE_RPWD
 * flag, show a toast, and show or hide the title button that opens PwdModifyActivity. initHandler
 * resets the tap count when the window ends.
 */
package com.briribex.yystar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView vTextID,vTextVersion;
	private Button vBtnPwd;
	/**
	 * Taps on the version text in the current 2 s window: 0, 1 or 2.
	 */
	private int nUserPwdCount = 0;
	private long lSpanTime=2000;		//等待2s
	private Handler initHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        nUserPwdCount = 0;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.layoutId=R.layout.activity_about;
		super.onCreate(savedInstanceState);
		
		vTextID=(TextView)findViewById(R.id.about_value_ID);
		vTextVersion=(TextView)findViewById(R.id.about_version_data);
		vTextVersion.setOnClickListener(this);
		nUserPwdCount = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String strPwd = AppConfig.showSetPwdUser();
		// A null or empty value falls back to a fixed placeholder before it is formatted into the
		// label.
		if(strPwd == null || strPwd.length() == 0){
			strPwd = "00**00";
		}
		vTextID.setText(getString(R.string.about_value_ID,strPwd));
		
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		TextView textTitle=(TextView)findViewById(R.id.title_text);
		textTitle.setText(R.string.title_about);
		vBtnPwd=(Button)findViewById(R.id.rightBtn);
		if(vBtnPwd!=null){
			vBtnPwd.setText(R.string.set_lable_pwd_value);
			
			// The button is visible only while password use is on.
			if(AppConfig.IsUserPwd()) {
				vBtnPwd.setVisibility(View.VISIBLE);
			}
			else {
				vBtnPwd.setVisibility(View.INVISIBLE);
			}
			
			vBtnPwd.setOnClickListener(this);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.rightBtn:
			Intent intent=new Intent();
			intent.setClass(this, PwdModifyActivity.class);
			startActivity(intent);
			break;
		case R.id.about_version_data:
			// Trace: tap 1 schedules the reset and sets 1, tap 2 sets 2, and tap 3 toggles and
			// sets 0. If the reset fires before tap 3, counting starts over.
			if(nUserPwdCount == 0) {
				initHandler.sendEmptyMessageDelayed(0, lSpanTime);
				nUserPwdCount++;
			}
			else if(nUserPwdCount == 2) {
				nUserPwdCount = 0;
				
				if(AppConfig.IsUserPwd()) {
					AppConfig.put(AppConfig.KEY_USE_RPWD, AppConfig.FLAG_USE_NOPWD);
					vBtnPwd.setVisibility(View.INVISIBLE);
					Toast.makeText(AboutActivity.this, R.string.toast_userpwd_switch_no, Toast.LENGTH_SHORT).show();
					
				}
				else {
					AppConfig.put(AppConfig.KEY_USE_RPWD, AppConfig.FLAG_USE_PWD);
					vBtnPwd.setVisibility(View.VISIBLE);
					Toast.makeText(AboutActivity.this, R.string.toast_userpwd_switch_yes, Toast.LENGTH_SHORT).show();
				}
				
			}
			else {
				nUserPwdCount++;
			}
			break;
		default:
			break;
		}
	}
}
