/*
 * Holds the app's external-storage paths under one root folder, plus helpers for time-based file
 * names. createDirectories makes the folders and switches back to the default save location if the
 * saved one is missing. getSaveRoot returns either the root or a user-chosen folder from
 * FeatureFlags; when the chosen folder has gone, it stores the default again and falls back to the
 * root. getTempDir creates its folder on every call.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StorageDirs {

	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/masaikedama/";
	private static final String MATERIAL_DIR = ROOT_DIR + "material/";
	public static final String ADVERT_DIR = ROOT_DIR + "advertisement_info/";
	private static final String CAMERA_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	public static String EMOTICON_DIR = Environment
			.getExternalStorageDirectory() + "/表情相册/";

	public static final String TEMP_FACE_PATH = ROOT_DIR + ".temp/"
			+ "facestar.jpg";

	private static Uri tempUri = null;

	/** 获取根目录 */
	public static String getRootDir() {
		return ROOT_DIR;
	}

	/** 获取当前时间戳格式化文件名 */
	public static String timestampName(String suffix) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		// For example, suffix ".jpg" gives a name in the form yyyyMMdd_HHmmss_SSS.jpg; a null
		// suffix adds nothing.
		return sdf.format(cal.getTime()) + (suffix == null ? "" : suffix);
	}

	/** 建立应用使用到的所有目录 */
	public static void createDirectories(Context context) {
		new File(getRootDir()).mkdirs(); // 应用程序根目录
		new File(getSettingsDir()).mkdirs(); // 应用程序配置目录
		new File(getTempDir()).mkdirs(); // 应用程序通用缓存目录
		new File(getGifTempDir()).mkdirs(); // GIF缓存目录
		new File(getCameraDir()).mkdirs(); // 相机目录
		new File(getTempMaterialDir()).mkdirs(); // 下载的临时目录
		new File(getCacheDir()).mkdirs(); // 应用程序通用缓存目录
		new File(getEmoticonDir()).mkdirs(); // 表情相册目录
		new File(getHistoryHeadDir()).mkdirs(); // 历史头像目录
		new File(EMOTICON_DIR).mkdirs(); // 表情相册目录
		new File(getLongCacheDir()).mkdirs(); // 长缓存目录
		new File(getDapianTvDir()).mkdirs(); // 电视大片目录
		// 保存目录不存在时恢复使用默认目录
		File file = new File(getSaveRoot());
		// Checked after the folders exist, so a missing custom save folder sends saving back to
		// the root.
		if (!file.exists())
			FeatureFlags.setDirectoryDefault(true);
	}

	/** 获取最新的保存根目录 */
	public static String getSaveRoot() {
		String savePath = null;
		if (FeatureFlags.isDirectoryDefault())
			savePath = ROOT_DIR;
		else {
			File pathDir = new File(FeatureFlags.getDefaultDirectoryPath());
			if (!pathDir.exists() || !pathDir.isDirectory()) {
				// Both the flag and the stored path are reset, so later calls go straight to the
				// default branch.
				FeatureFlags.setDirectoryDefault(true);
				FeatureFlags.setDefaultDirectoryPath(ROOT_DIR);
				savePath = ROOT_DIR;
			} else
				savePath = FeatureFlags.getDefaultDirectoryPath();
		}
		return savePath;
	}

	/** 获取相机拍摄目录 */
	public static String getCameraDir() {
		return CAMERA_DIR;
	}

	/** 获取素材商店目录 */
	public static String getMaterialDir() {
		return MATERIAL_DIR;
	}

	/** 获取电视大片目录 */
	public static String getDapianTvDir() {
		return MATERIAL_DIR + "dapian_tv/";
	}

	/** 获取表情目录 */
	public static String getEmoticonDir() {
		return EMOTICON_DIR;
	}

	/** 获取临时目录 */
	public static String getTempDir() {
		String dir = ROOT_DIR + ".temp/";
		File file = new File(dir);
		// Calling this, or any getter built on it, creates the .temp folder as a side effect.
		if (!file.exists())
			file.mkdirs();
		return dir;
	}

	/** 获取GIF临时目录 */
	public static String getGifTempDir() {
		return getTempDir() + "gif_temp/";
	}

	/** 获取历史头像目录 */
	public static String getHistoryHeadDir() {
		return ROOT_DIR + ".history_head/";
	}

	/** 获取临时素材目录 */
	public static String getTempMaterialDir() {
		return ROOT_DIR + ".temp/material/";

	}

	/** 获取缓存目录 */
	public static String getCacheDir() {
		return getTempDir() + "/cache/";
	}

	/** 获取长缓存目录 */
	public static String getLongCacheDir() {
		return ROOT_DIR + "longcache/";
	}

	/** 获取设置目录 */
	public static String getSettingsDir() {
		return ROOT_DIR + "settings/";
	}

	public static String newImageName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Only the day is encoded, so every name made on the same day is "IMG_" plus the same
		// yyyyMMdd string.
		return "IMG_" + sdf.format(date);
	}
} // End Of Class
