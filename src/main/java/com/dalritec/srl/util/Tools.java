/*
 * Shared helpers for empty-string checks, width-based scaling from a measured screen size, saving
 * a bitmap as a JPEG file and formatting a Calendar as text.
 */
package com.dalritec.srl.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {
	/**
	 * Assumes a 320×480 screen until getScreenSize overwrites it; that method fills and returns
	 * this same array.
	 */
	public static int[] screenSize = new int[]{320, 480};
	
	public static final boolean isEmpty(String str) {
		return (str == null || "".equals(str));
	}
	
	public static final int[] getScreenSize(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		screenSize[0] = display.getWidth();
		screenSize[1] = display.getHeight();
		return screenSize;
	}
	
	public static final int dpToPx(int dp) {
		// Scales by the screen width relative to 320 px: on a 480-wide screen, 10 dp gives 15.
		return (int)(dp * (screenSize[0] / 320.f));
	}
	
	/**
	 * 保存图片到本地文件
	 * @param bitmap 图片位图
	 * @param path 保存的路径
	 * @param fileName 保存的文件名字
	 */
	public static void saveBitmapToSD(Bitmap bitmap, String path, String fileName) {
		File folder = new File(path);
		// mkdir creates only the last folder level, so the parent path must already exist.
		if(!folder.exists())folder.mkdir();

		File file = new File(path, fileName);
		FileOutputStream stream = null;
		try {
			if (file.exists()) {
				// An existing file is replaced rather than appended to.
				file.delete();
			}
			file.createNewFile();
			stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write deletes the partly written file.
			file.delete();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static final String calendarToString(Context context, Calendar cal) {
		Date date = new Date();
		date.setTime(cal.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Calendar months are zero-based, hence the +1. Date parts are not zero-padded, giving for
		// example "2011-5-6  09:30".
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH)
				+ "  " + sdf.format(date);
	}
}
