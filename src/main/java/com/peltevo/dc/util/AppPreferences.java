/*
 * Static accessors for the user id, the pay value and the prompt flag, all kept in one private
 * SharedPreferences file named "alabike"; setPwd only deletes its key. The application context is
 * read once, when the class loads, and every call reuses it. Writes use apply(), so the getters
 * see a new value at once while it reaches disk in the background. A getter returns "" or false
 * when nothing is stored.
 */
package com.peltevo.dc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltevo.dc.MyApplication;

public class AppPreferences {

	/**
	 * This runs during class loading, so MyApplication.getInstance() must return a usable object
	 * before this class is first touched.
	 */
	static private Context context = MyApplication.getInstance()
			.getApplication();

	public static String getUserId() {
		return context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE).getString("userid", "");
	}

	public static void setUserId(String userId) {
		SharedPreferences sharedPref = context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("userid", userId);
		editor.apply();
	}
	public static void setPromptsEnabled(boolean isEnabled) {
		SharedPreferences sharedPref = context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("prompts", isEnabled);
		editor.apply();
	}
	public static String getPay() {
		return context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE).getString("pay", "");
	}
	public static void setPwd(String pwd) {
		SharedPreferences sharedPref = context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Nothing reads the password back, so it is not kept: any stored one is cleared.
		editor.remove("pwd");
		editor.apply();
	}

	public static void setPay(String pay) {
		SharedPreferences sharedPref = context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("pay", pay);
		editor.apply();
	}

	public static boolean isPromptsEnabled() {
		return context.getSharedPreferences("alabike",
				Context.MODE_PRIVATE).getBoolean("prompts", false);
	}

}
