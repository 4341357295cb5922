/*
 * Wraps one named, private SharedPreferences file, reading and writing several integer counters
 * and the privacy-agreement flag. Every setter writes through the single editor made in the
 * constructor and commits at once; every integer getter returns -1 when its key was never written.
 */
package com.torvevan.modfuts.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/* 
 * sharedpreferences存取，读取隐私协议的标志和各计数器
 */
@SuppressLint("NewApi")
public class PrefsStore {


	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/*
	 * 绑定sharedpreferences
	 */
	public PrefsStore(Context context, String storeName) {
		prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		// One editor is kept for the object's life and reused by every setter.
		editor = prefs.edit();
	}

	//获取count计数
	public int getCount(){
		return prefs.getInt("count", -1);
	}
	//设置count计数
	public void setCount(int count){
		editor.putInt("count", count);
		// commit() writes synchronously, so the new value is stored before the setter returns.
		editor.commit();
	}
	//设置是否同意隐私协议
	public void setAgreePrivacy(boolean agree){
		editor.putBoolean("isAgreePrivacy", agree);
		editor.commit();
	}


	/*
	 * 其他计数器
	 */
	//获取listcount计数器
	public int getListCount(){
		return prefs.getInt("listcount", -1);
	}
	//设置listcount计数器
	public void setListCount(int count){
		editor.putInt("listcount", count);
		editor.commit();
	}
	//获取detailcount计数器
	public int getDetailCount(){
		return prefs.getInt("detailcount", -1);
	}
	//设置detailcount计数器
	public void setDetailCount(int count){
		editor.putInt("detailcount", count);
		editor.commit();
	}
	//获取rsplashcount计数器
	public int getRsplashCount(){
		return prefs.getInt("rsplashcount", -1);
	}
	//设置rsplashcount计数器
	public void setRsplashCount(int count){
		editor.putInt("rsplashcount", count);
		editor.commit();
	}
	
	
	/*
	 * 与隐私协议操作相关
	 */
	//是否同意隐私协议
	public boolean isAgreePrivacy(){
		// Defaults to false, so a fresh install counts as not having agreed.
		return prefs.getBoolean("isAgreePrivacy", false);

	}
	

}
