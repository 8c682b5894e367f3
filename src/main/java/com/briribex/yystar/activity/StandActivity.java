/*
 * Calibrates a stand value from two readings taken over BLE. Tapping start or end arms a one-shot
 * capture through nDataType, and the next receiverBLEDataSearch call decodes a 24-bit count and
 * stores it in the armed slot. After the end reading, the call also derives nResult as a fifth of
 * the difference. The result and default buttons only open confirmation dialogs, and onAlertOk
 * does the actual save or clear, so the flag passed to onAlertDlg must match its branch there. The
 * toggle only shows or hides the detail panel.
 */
package com.briribex.yystar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;

public class StandActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private View vLayoutStandDetail;
	private TextView vTextDefault;
	private TextView vTextStart;
	private TextView vTextEnd;
	private TextView vTextResult;
	private Button vBtnDefault,vBtnStart,vBtnEnd,vBtnResult;
	private ToggleButton vToggleStand;
	/**
	 * Chooses which reading the next BLE packet fills: 0 means none, 1 means start and 2 means
	 * end. Each capture sets it back to 0.
	 */
	private int nDataType=0;
	private int nStartValue=0;
	private int nEndValue=0;
	/**
	 * Stays 0 until an end reading arrives, so the result button shows its error toast until a
	 * measurement exists.
	 */
	private int nResult=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		layoutId=R.layout.activity_stand;
		super.onCreate(savedInstanceState);
		vLayoutStandDetail=findViewById(R.id.stand_detail_layout);
		vTextDefault=(TextView) findViewById(R.id.stand_value_default);
		vTextStart=(TextView) findViewById(R.id.stand_value_start);
		vTextEnd=(TextView) findViewById(R.id.stand_value_end);
		vTextResult=(TextView) findViewById(R.id.stand_value_result);
		vBtnDefault=(Button) findViewById(R.id.stand_btn_default);
		vBtnStart=(Button) findViewById(R.id.stand_btn_start);
		vBtnEnd=(Button) findViewById(R.id.stand_btn_end);
		vBtnResult=(Button) findViewById(R.id.stand_btn_result);
		vToggleStand=(ToggleButton) findViewById(R.id.stand_btn_stand);
		
		vBtnDefault.setOnClickListener(this);
		vBtnStart.setOnClickListener(this);
		vBtnEnd.setOnClickListener(this);
		vBtnResult.setOnClickListener(this);
		
		vToggleStand.setOnCheckedChangeListener(this);
		
		vTextDefault.setText(getString(R.string.stand_value_default, String.valueOf(AppConfig.getStandValue())));
		vTextStart.setText(getString(R.string.stand_value_start, "?"));
		vTextEnd.setText(getString(R.string.stand_value_end, "?"));
		vTextResult.setText(getString(R.string.stand_value_result, "?"));
		nDataType=0;
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_stand);
	}


	@Override
	protected void onResume() {
		super.onResume();
		onStartReqTimer();
	}
	
	@Override
	public void onAlertOk(int nFlag) {
		super.onAlertOk(nFlag);
		// Flag 1 clears the stored value, so getStandValue falls back to its default of 130. Flag
		// 2 saves nResult and also copies it to standValue.
		if(nFlag==1){
			AppConfig.put(AppConfig.TAG_STAND_VALUE, "");
			vTextDefault.setText(getString(R.string.stand_value_default, String.valueOf(AppConfig.getStandValue())));
		}else if(nFlag==2){
			AppConfig.put(AppConfig.TAG_STAND_VALUE, String.valueOf(nResult));
			standValue=nResult;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stand_btn_default:
			onAlertDlg(getString(R.string.string_stand_dlg_default), 1);
			break;
		case R.id.stand_btn_start:
			nDataType=1;
			vTextStart.setText(getString(R.string.stand_value_start, getString(R.string.string_stand_data_geting)));
			break;
		case R.id.stand_btn_end:
			nDataType=2;
			vTextEnd.setText(getString(R.string.stand_value_end, getString(R.string.string_stand_data_geting)));
			break;
		case R.id.stand_btn_result:
			// Only values from 1 to 1000 may be saved. A 0 before any measurement, or a negative
			// value when the end count is below the start, shows the toast instead.
			if(nResult>=1&&nResult<=1000){
				onAlertDlg(getString(R.string.alert_dlg_set_stand), 2);
			}else{
				Toast.makeText(this, R.string.toast_set_stand_error, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			vLayoutStandDetail.setVisibility(View.VISIBLE);
		}else{
			vLayoutStandDetail.setVisibility(View.GONE);
		}
	}
	
	@Override
	public String receiverBLEDataSearch(int[] data) {
		int mileageHigh=data[6];
		int mileageMiddle=data[7];
		int mileageLow=data[8];
		// Bytes 6, 7 and 8 form a big-endian 24-bit count, so data needs at least nine entries.
		// Example: 1, 2, 3 gives 65536 + 512 + 3 = 66051.
		int value=mileageHigh*256*256+mileageMiddle*256+mileageLow;
		// With nDataType at 0 the packet is decoded and then dropped, so only the first packet
		// after a tap is recorded.
		if(nDataType==1){
			nStartValue=value;
			nDataType=0;
			vTextStart.setText(getString(R.string.stand_value_start, String.valueOf(nStartValue)));
		}else if(nDataType==2){
			nEndValue=value;
			nDataType=0;
			vTextEnd.setText(getString(R.string.stand_value_end, String.valueOf(nEndValue)));
			
			// Integer division truncates toward zero. Example: start 1000 and end 1652 give 652 /
			// 5 = 130. An end taken without a start uses nStartValue 0.
			nResult=(nEndValue-nStartValue)/5;
			vTextResult.setText(getString(R.string.stand_value_result, String.valueOf(nResult)));
		}
		return "";
	}

}
