/*
 * Reads and writes whether lunar dates are shown, kept under one key in a private preferences
 * file.
 */
package com.dalritec.srl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
	private static final String SP_NAME = "srl.sp";
	
	/**
	 * 是否显示农历日期
	 */
	public static boolean isShowLunar(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Defaults to showing lunar dates when the key was never written.
		return sp.getBoolean("lunar_show_type", true);
	}
	public static void setIsShowLunar(Context context, boolean show) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("lunar_show_type", show);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}
	
	
}
