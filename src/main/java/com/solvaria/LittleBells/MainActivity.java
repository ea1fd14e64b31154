/*
 * Unity activity that opens the system installer for a downloaded APK and reports paths and errors
 * to a Unity object named "Canvas". On API 24 and above the file is shared as a FileProvider
 * content URI with read permission granted. Older versions pass a plain file URI.
 */
package com.solvaria.LittleBells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainActivity extends UnityPlayerActivity {

	private Context mContext = null;

	public static MainActivity instance;

	/**
	 * Returns the static instance, constructing one with new if none is set.
	 */
	public static MainActivity getInstance() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/// <summary>
	/// 安装apk
	/// </summary>
	/// <param name="filepath">文件所在目录</param>
	/// <param name="name">文件名</param>
	public void installApk(String filepath, String name) {
		mContext = UnityPlayer.currentActivity.getApplicationContext();
		// For example, "/sdcard/dl" and "game.apk" give "/sdcard/dl/game.apk". A filepath that
		// ends in "/" yields a double slash.
		String apkFullPath = filepath + "/" + name;
		sendMsgForUnity("apkFullPath=" + apkFullPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is needed because startActivity is called on an application context, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apkFile = new File(apkFullPath);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// This must match the provider's declared authority; for example, package "com.x"
			// gives "com.x.fileProvider".
			String authority = mContext.getPackageName() + ".fileProvider";
			sendMsgForUnity("path=" + authority);
			Log.v("android", authority);
			try {
				uri = FileProvider.getUriForFile(mContext, authority, apkFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception err) {
				// If getUriForFile fails, for example when the file lies outside the provider's
				// configured paths, the message goes to Unity and no install starts.
				sendMsgForUnity(err.getMessage());
				return;
			}

		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		List<ResolveInfo> resolveLists = mContext.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Grants read access to every activity that can handle the intent, in addition to the flag
		// on the intent.
		for (ResolveInfo resolveInfo : resolveLists) {
			String packageName = resolveInfo.activityInfo.packageName;
			mContext.grantUriPermission(packageName, uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		mContext.startActivity(intent);
	}

	/// <summary>
	/// 发消息给 unity 组件
	/// </summary>
	public static void sendMsgForUnity(String msg) {
		// The object name "Canvas" and method "showMessage" are fixed, so the Unity scene must
		// provide both.
		UnityPlayer.UnitySendMessage("Canvas", "showMessage", msg);
	}

}
