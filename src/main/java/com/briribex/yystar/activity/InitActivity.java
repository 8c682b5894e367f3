/*
 * Splash screen that, after 3 s, opens DevicesActivity when AppConfig.IsProtocolAlert() is true
 * and ProtocolActivity otherwise, then finishes.
 */
package com.briribex.yystar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;

public class InitActivity extends BaseActivity {

	private Handler mUiHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.layoutId=R.layout.activity_init;
		super.onCreate(savedInstanceState);
		mUiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent=new Intent();
				if(AppConfig.IsProtocolAlert()) {
					intent.setClass(InitActivity.this, DevicesActivity.class);
				}
				else {
					intent.setClass(InitActivity.this, ProtocolActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending jump so that leaving early opens no next screen.
		mUiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
