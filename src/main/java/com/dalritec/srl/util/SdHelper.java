/*
 * Finds the app's folder on external storage, creates it and a hidden .cache subfolder inside it,
 * and caches the path in a static field for later calls.
 */
package com.dalritec.srl.util;

import android.os.Environment;

import java.io.File;

public class SdHelper {
	private static String APP_SD_PATH = null;
	
	public static String checkSdPath() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String prefix = "/appmaker/jjrl";
			String sufix = "/.cache";
			APP_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
			APP_SD_PATH = APP_SD_PATH + prefix;
			File fileDir = new File(APP_SD_PATH);
			if(!fileDir.exists())	//目录不存在时创建所需目录
				fileDir.mkdirs();
			fileDir = new File(APP_SD_PATH + sufix);
			if(!fileDir.exists())
				fileDir.mkdirs();
		}
		// When storage is not mounted, the previously cached path is returned unchanged, which is
		// null if storage was never mounted.
		return APP_SD_PATH;
	}
	
	public static String getAppSdPath() {
		// Retries the lookup only while no path has been cached.
		if (Tools.isEmpty(APP_SD_PATH)) checkSdPath();
		return APP_SD_PATH;
	}
}
