/*
 * Keeps the single Application instance that AppConfig reaches through getInstance, and applies
 * the app language at start-up. A stored code "0" selects Locale.CHINA and "1" selects English.
 * With nothing stored, any Chinese system locale is kept and every other locale is replaced by
 * English.
 */
package com.briribex.yystar.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MyApplication extends Application{
    
    private static MyApplication instance;

    public static MyApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before setLanguage, which calls AppConfig.get and through it getInstance.
        instance=this;
        setLanguage();
    }
    
    public void setLanguage(){
    	Resources resources = getResources();
    	Configuration configuration = resources.getConfiguration();
    	String strData=AppConfig.get(AppConfig.KEY_CURR_LANGUAGE);
    	if(strData!=null&&strData.length()>0){
    		if(strData.equals("0")){
    			configuration.locale = Locale.CHINA;
    		}else if(strData.equals("1")){
    			configuration.locale = Locale.ENGLISH;
    		}
    	}else{
    		if(!configuration.locale.equals(Locale.CHINA)
        			&&!configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)
        			&&!configuration.locale.equals(Locale.TAIWAN)
        			&&!configuration.locale.equals(Locale.TRADITIONAL_CHINESE)
        			&&!configuration.locale.getLanguage().equals("zh")){
        		configuration.locale = Locale.ENGLISH;
        	}
    	}
    	// An unknown stored code leaves the locale unchanged, but the configuration is still
    	// pushed back here in every case.
    	getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
}
