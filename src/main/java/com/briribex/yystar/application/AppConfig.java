/*
 * Keeps app settings and trip statistics as strings in one SharedPreferences file, read and
 * written through get and put. get returns KEY_UNDEF for absent keys, so the typed helpers test
 * for a non-empty string before parsing and otherwise fall back to a default. The trip helpers
 * work together: putStartTime records the first start, getRunTime and getSpeed measure from it,
 * and getODO and putODO add a trip distance to the stored odometer. reset clears the start and run
 * times and folds the trip into the odometer. Every call goes through MyApplication.getInstance,
 * so nothing here works before that application's onCreate has run.
 */
package com.briribex.yystar.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.TextView;

import com.briribex.yystar.struts.ItemDevice;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class AppConfig {
	/**
	 * 共享文件
	 */
	private static final String KEY_SHARENAME="yystar";
	/**
	 * 未定义的值
	 */
	public static final String KEY_UNDEF ="";
	/**
	 * 标题
	 */
	public static final String TAG_TITLE_NAME ="TAG_TITLE_NAME";
	/**
	 * 对象
	 */
	public static final String TAG_OBJ ="TAG_OBJ";
	/**
	 * 列表
	 */
	public static final String TAG_SET_LIST ="TAG_SET_LIST";
	/**
	 * 标识
	 */
	public static final String TAG_SET_FLAG ="TAG_SET_FLAG";
	/**
	 * 最后蓝牙设备名称
	 */
	public static final String KEY_PRE_DEVICENAME ="KEY_PRE_DEVICENAME";
	/**
	 * 最后蓝牙设备地址
	 */
	public static final String KEY_PRE_DEVICEADDR ="KEY_PRE_DEVICEADDR";
	/**
	 * 记录用户使用时的密码
	 */
	public static final String KEY_CURR_PWD ="KEY_CURR_PWD";
	/**
	 * 是否需要密码登录
	 */
	public static final String KEY_USE_RPWD ="KEY_USE_RPWD";
	/**
	 * 设置里程表 
	 */
	public static final String KEY_CURR_ODO="KEY_CURR_ODO";
	/**
	 * 开始时间
	 */
	public static final String KEY_CURR_STARTTIME="KEY_CURR_STARTTIME";
	/**
	 * 设置运行时间
	 */
	public static final String KEY_CURR_RUNTIME="KEY_CURR_RUNTIME";
	/**
	 * 设置最大速度
	 */
	public static final String KEY_CURR_MAXS ="KEY_CURR_MAXS";
	/**
	 * 语言设置
	 */
	public static final String KEY_CURR_LANGUAGE ="KEY_CURR_LANGUAGE";
	
	//有密码
	public static final String FLAG_USE_PWD ="1";
	//无密码
	public static final String FLAG_USE_NOPWD ="0";
	
	public static final String TAG_DEMO_TEST ="TAG_DEMO_TEST";
	/**
	 * 显示我的电动车
	 */
	public static final String KEY_SHOW_MYDEVICE ="KEY_SHOW_MYDEVICE";
	
	public static final String KEY_PROTOCOLALERT ="KEY_PROTOCOLALERT";
	
	/**
	 * Hard Start  硬启动
	 */
	public static final int FLAG_HARDSTART=0;
	/**
	 * Soft Start 软启动
	 */
	public static final int FLAG_SOFTSTART=1;
	/**
	 * speeding region 调速区
	 */
	public static final int FLAG_SPEEDING=2;
	/**
	 * rotation region 旋转区
	 */
	public static final int FLAG_ROTATION=3;
	/**
	 * hand cruise 手推巡航
	 */
	public static final int FLAG_HANDCRUISE=4;
	/**
	 * auto cruise 自动巡航
	 */
	public static final int FLAG_AUTOCRUISE=5;
	/**
	 * speed limit 限速
	 */
	public static final int FLAG_SPEEDLIMIT=6;
	/**
	 * reverse speed 倒车限速
	 */
	public static final int FLAG_REVERSESPEED=7;
	/**
	 * EBS brake 电子刹车
	 */
	public static final int FLAG_EBSBRAKE=8;
	/**
	 * max allowed current setting 最大允许电流设定
	 */
	public static final int FLAG_MAXA=9;
	/**
	 * max alloed stator current 电机最大允许相电流设定
	 */
	public static final int FLAG_MAXPAHASEA=10;
	/**
	 * holzer frequency setting 霍尔频率设定
	 */
	public static final int FLAG_HOLZER=11;
	/**
	 * power save 节电率
	 */
	public static final int FLAG_POWERSAVE=12;
	/**
	 * speed curve 速度曲线
	 */
	public static final int FLAG_CURVES=13;
	/**
	 * boost power 加速强度
	 */
	public static final int FLAG_BOOSTPOWER=14;
	/**
	 * undervoltage protection 欠压保护
	 */
	public static final int FLAG_UNDERVOLTAGE=15;
	/**
	 * anti-theft 防盗
	 */
	public static final int FLAG_ANTITHEFT=16;
	/**
	 * init
	 */
	public static final int FLAG_INIT=17;
	/**
	 * 标定值
	 */
	public static final String TAG_STAND_VALUE="TAG_STAND_VALUE";

	/**
	 * Returns 130 when nothing is stored. A stored string that is not an integer makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public static int getStandValue(){
		int defRet=130;
		String strData=get(TAG_STAND_VALUE);
		if(null!=strData&&strData.length()>0){
			defRet=Integer.valueOf(strData);
		}
		return defRet;
	}
	
	public static boolean IsUserPwd(){
		boolean defRet=false;
		String strData=get(KEY_USE_RPWD);
		// True only for exactly FLAG_USE_PWD; any other stored text counts as no password.
		if(null!=strData&&strData.length()>0&&!strData.equals(FLAG_USE_NOPWD)&&strData.equals(FLAG_USE_PWD)){
			defRet=true;
		}
		return defRet;
	}
	
	/**
	 * Returns the stored code if there is one. Otherwise it returns "0" for a Chinese system
	 * language, "1" for English, and an empty string for any other language.
	 */
	public static String getLanguage(){
		String defRet="";
		String strData=get(KEY_CURR_LANGUAGE);
		if(null!=strData&&strData.length()>0){
			defRet=strData;
		}else{
			Resources resources = MyApplication.getInstance().getResources();
			Configuration configuration = resources.getConfiguration();
			Locale locale=configuration.locale;
			if(locale.getLanguage().equals("zh")){
				defRet="0";
			}else if(locale.getLanguage().equals("en")){
				defRet="1";
			}
		}
		return defRet;
	}
	
	public static boolean IsProtocolAlert(){
		boolean defRet=false;
		String strData=get(KEY_PROTOCOLALERT);
		if(null!=strData&&!strData.equals(KEY_UNDEF)){
			defRet=true;
		}
		return defRet;
	}
	
	/**
	 * Compares the current speed with the maximum shown in textView and saves the current one when
	 * it is higher. Example: text "25.5" and current "30" store "30" and return "30.0". Empty text
	 * counts as 0, while unparsable text throws NumberFormatException.
	 */
	public static String getMaxS(String strCurS,TextView textView){
		float nResult=0;
		String strData=textView.getText().toString();
		if(null!=strData&&strData.length()>0){
			nResult=Float.parseFloat(strData);
		}
		float nCurrs=Float.parseFloat(strCurS);
		if(nResult<nCurrs){
			nResult=nCurrs;
			put(KEY_CURR_MAXS, strCurS);
		}
		return String.valueOf(nResult);
	}
	
	/**
	 * Adds the trip distance to the stored odometer for display only, without saving. NumberFormat
	 * follows the default locale, so the text can carry grouping, e.g. 1234.56 becomes "1,234.6"
	 * in an English locale.
	 */
	public static String getODO(String strCurrMidd){
		float curr=Float.parseFloat(strCurrMidd);
		float odo=0;
		String strData=get(KEY_CURR_ODO);
		if(null!=strData&&strData.length()>0){
			odo=Float.parseFloat(strData);
		}
		odo+=curr;
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		return nf.format(odo);
	}
	
	public static void putODO(String strCurrMidd){
		float curr=Float.parseFloat(strCurrMidd);
		float odo=0;
		String strData=get(KEY_CURR_ODO);
		if(null!=strData&&strData.length()>0){
			odo=Float.parseFloat(strData);
		}
		odo+=curr;
		// Saved as plain String.valueOf text, so it stays parseable by Float.parseFloat, unlike
		// getODO's formatted output.
		strData=String.valueOf(odo);
		put(KEY_CURR_ODO,strData);
	}
	
	public static void putStartTime(long nTime){
		String strData=get(KEY_CURR_STARTTIME);
		// Only the first start after a reset is kept; later calls are ignored while a value
		// exists.
		if(null==strData||strData.length()<=0){
			put(KEY_CURR_STARTTIME,String.valueOf(nTime));
		}
	}
	
	public static long getRunTime(long nCurrTime){
		long lTime=0;
		String strData=get(KEY_CURR_STARTTIME);
		if(null!=strData&&strData.length()>0){
			lTime=Long.parseLong(strData);
		}
		// With no start stored, lTime stays 0 and the whole nCurrTime is returned.
		return nCurrTime-lTime;
	}
	
	public static long putRunTime(long lCurrTime){
		long lTime=0;
		String strData=get(KEY_CURR_RUNTIME);
		if(null!=strData&&strData.length()>0){
			lTime=Long.parseLong(strData);
		}
		long tempTime=lCurrTime-lTime;
		// The stored run time cancels out, so the result is lCurrTime minus the stored start.
		// Example: start 1000, stored run 300 and current 5000 give 4700 + (300 - 1000) = 4000.
		lTime=getRunTime(lTime)+tempTime;
		put(KEY_CURR_RUNTIME, String.valueOf(lTime));
		return lTime;
	}
	
	public static String getSpeed(float currSpeed,long currTime,String sMidd,String strMaxSpeed){
		String strRet="";
		// Returns an empty string when currSpeed is 1 or less, without reading any stored value.
		if(currSpeed>1){
			double runTime=AppConfig.getRunTime(currTime);
			double lMidd=Double.parseDouble(sMidd);
			double lMaxSpeed=Double.parseDouble(strMaxSpeed);
			//以小时为单位
			BigDecimal decimal = new BigDecimal(runTime/1000/60/60);
			// Hours rounded to 3 decimals. Example: 1,800,000 ms is 0.5 h, so 12 units give 24.
			// Under 1.8 s rounds to 0, and the resulting infinity is capped at strMaxSpeed; zero
			// distance gives 0.
			runTime = decimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
			double speed=lMidd==0?0:lMidd/runTime;
			if(speed>lMaxSpeed){
				speed=lMaxSpeed;
			}
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(1);
			strRet= nf.format(speed);
		}
		return strRet;
	}
	
	public static String getSetPwd(){
		String strData=get(AppConfig.KEY_CURR_PWD);
		if(null!=strData&&strData.length()>0){
		}else{
			// Used when no password is stored.
			strData="123456";
		}
		return strData;
	}
	
	public static String showSetPwdUser(){
		String strData=get(AppConfig.KEY_CURR_PWD);
		if(null==strData){
			strData="";
		}
		// Only six-character values are masked, by hiding the third and fourth characters:
		// "abcdef" becomes "ab**ef". Other lengths come back unmasked.
		if(strData.length()==6){
			strData=strData.substring(0, 2)+"**"+strData.substring(4);
		}
		return strData;
	}
	
	public static ItemDevice getLastLinkDevice(){
		ItemDevice itemDevice=null;
		//get data
		String strName=get(KEY_PRE_DEVICENAME);
		String strAddr=get(KEY_PRE_DEVICEADDR);
		// get returns KEY_UNDEF rather than null for absent keys, so this usually builds an
		// ItemDevice, with an empty name and address if none was saved.
		if(strName!=null&&strAddr!=null){
			itemDevice=new ItemDevice();
			itemDevice.setAddress(strAddr);
			itemDevice.setName(strName);
		}
		return itemDevice;
	}
	  
	public static void putLastLinkDevice(ItemDevice itemDevice){
		//name
		String strName=itemDevice.getName();
		String strAddr=itemDevice.getAddress();
		//save data
		put(KEY_PRE_DEVICEADDR, strAddr);
		put(KEY_PRE_DEVICENAME, strName);
	}
	
	public static final String get(String key) {
		Context ctx = MyApplication.getInstance().getApplicationContext();
		// Looked up on every call through the application context. MODE_MULTI_PROCESS makes
		// Android check the file on disk for changes even when it is already loaded.
		SharedPreferences sp = ctx.getSharedPreferences(KEY_SHARENAME, Context.MODE_MULTI_PROCESS);
		return sp.getString(key, KEY_UNDEF);
	}
	
	public static void put(String key, String value){
		Context ctx = MyApplication.getInstance().getApplicationContext();
		SharedPreferences sp = ctx.getSharedPreferences(KEY_SHARENAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
	
	public static void reset(String strCurrMidd){
		put(KEY_CURR_STARTTIME, "");
		put(KEY_CURR_RUNTIME, "");
		// The trip distance goes into the odometer only when it parses to a non-zero number;
		// non-numeric text throws NumberFormatException.
		if(strCurrMidd!=null&&strCurrMidd.length()>0&&Float.parseFloat(strCurrMidd)!=0){
			AppConfig.putODO(strCurrMidd);
		}
	}
	
}
