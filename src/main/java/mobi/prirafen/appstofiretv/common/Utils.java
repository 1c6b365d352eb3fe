/*
 * Static helpers shared by the app's screens, covering several areas. These are Android version
 * checks, installed-package queries, alert, exit and toast dialogs, keyboard control, launching
 * settings or a browser, and file icons and sizes. They also store the Fire TV IP and list data in
 * the Apps2FirePrefs preferences file, the same file App reads its ADB setting from. The list
 * writers and readers are paired by key, FIRETV_APPLIST and KEY_FIRETV_FILESYSTEM, and store
 * string sets, so order and duplicates are lost on write and the readers sort on the way back.
 * Every showAlertDialog variant checks that the activity is not finishing before building a
 * dialog.
 */
package mobi.prirafen.appstofiretv.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selterix.util.adbconnect.AdbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.prirafen.appstofiretv.R;

import org.apache.commons.validator.routines.InetAddressValidator;

public class Utils {
	final private static String TAG = "Utils";

	public final static String APPS2FIRE_HELP_LINK = "https://help.example/apps2fire";
	public final static String FIRETV_REMOTE_LINK_GOOGLE = "https://play.google.com/store/apps/details?id=com.amazon.storm.lightning.client.aosp";
	public final static String FIRETV_REMOTE_PACKAGE="com.amazon.storm.lightning.client.aosp";

	public static void log (String packageName, String message) {
    }

    /**
     * Each isPlatformBelow check is true only when the running SDK_INT is strictly lower than the
     * named release. For example, isPlatformBelow_6 is true on API 22 and false on API 23.
     */
    public static boolean isPlatformBelow_2_3_0 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
        return isBelow;
    }

    public static boolean isPlatformBelow_2_3_3 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;
        return isBelow;
    }

    public static boolean isPlatformBelow_3_0 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        return isBelow;
    }

    public static boolean isPlatformBelow_4_0 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        return isBelow;
    }

    public static boolean isPlatformBelow_4_1 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        return isBelow;
    }

    public static boolean isPlatformBelow_4_3 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
        return isBelow;
    }

    public static boolean isPlatformBelow_5_1 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
        return isBelow;
    }

    public static boolean isPlatformBelow_6 () {
        boolean isBelow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        return isBelow;
    }

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
	 * that is what yields false.
	 */
	public static boolean isAppInstalled (Context context, String packageName) {
		boolean installed = false;
	   try {
	       ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
	       if (info!=null) {
	    	   installed = true;
	       }
	   } catch (PackageManager.NameNotFoundException e) {
		       installed = false;
	   }
	   return installed;
	}
	
	/**
	 * Returns "?" when the package is not installed.
	 */
	public static String getVersionOfApp (Context context, String packageName) {
		String version = "?";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log(TAG, "Package not found: "+packageName);
		}
		return version;
	}
	
	/**
	 * Substring match on the uppercased manufacturer, so any manufacturer string containing
	 * SAMSUNG counts.
	 */
	public static boolean isSamsungDevice () {
		String deviceMan = android.os.Build.MANUFACTURER;
		if (deviceMan!=null) {
			return deviceMan.toUpperCase().contains("SAMSUNG");
		}
		return false;
	}
	
	/**
	 * Needs an exact, case-insensitive manufacturer match and a release string that starts with
	 * version. For example, version "4.4" matches release "4.4.2".
	 */
	public static boolean isSamsungVersion (String version) {
		String deviceMan = android.os.Build.MANUFACTURER;
		String deviceRel = android.os.Build.VERSION.RELEASE;
		if ("samsung".equalsIgnoreCase(deviceMan) && deviceRel.startsWith(version))  { 
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Resolves both string resources and hands off to the String overload. A non-null context must
	 * be an Activity because of the cast.
	 */
	public static void showAlertDialog (final Context context, final int title, final int message) {
		if (context==null || ((Activity)context).isFinishing()) {
			return;
		}
		Utils.showAlertDialog(context, context.getString(title), context.getString(message));
	}
	
	/**
	 * Only the OK button can finish the activity, and only when finishActivity is set. Dismissing
	 * the cancelable dialog another way leaves the activity running.
	 */
	public static void showAlertDialog (Activity activity, int title, int message, final boolean finishActivity) {
		if (activity==null || activity.isFinishing()) {
			return;
		}
		final Activity a = activity;
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(true);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setTitle(title);
		String text = a.getString(message);
		b.setMessage(text);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishActivity) {
					a.finish();
				}
			}
		});
		b.show();
	}

	/**
	 * Resolves the strings on the calling thread, then the String overload posts the dialog to the
	 * UI thread.
	 */
	public static void showAlertDialogRunOnUiThread (final Activity activity, final int title, final int message) {
		if (activity==null || activity.isFinishing()) {
			return;
		}
		Utils.showAlertDialogRunOnUiThread(activity, activity.getString(title), activity.getString(message));
	}
	
	public static void showAlertDialogRunOnUiThread (final Activity activity, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Checked again inside the posted Runnable because the activity may finish between
				// posting and running.
				if (activity==null || activity.isFinishing()) {
					return;
				}
				
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setCancelable(true);
				b.setTitle(title);
				String text = message;
				b.setMessage(text);
				b.setPositiveButton(android.R.string.ok, null);
				b.show();
			}
		});
	}
	
	/**
	 * Errors while building or showing the dialog are logged under TAG rather than thrown to the
	 * caller.
	 */
	public static void showAlertDialog (final Context context, final String title, final String message) {
		try {
			if (context==null || ((Activity)context).isFinishing()) {
				return;
			}
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setCancelable(true);
			b.setTitle(title);
			String text = message;
			b.setMessage(text);
			b.setPositiveButton(android.R.string.ok, null);
			b.show();
				
		} catch (Exception e) {
			Log.e(TAG, "Error showAlertDialog", e);
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context such as the application
	 * context.
	 */
	public static void startBrowserActivity (Context context, String app_link) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_link));
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(viewIntent);
	}
	
	/**
	 * Reads the version name of the package that owns class1. It returns an empty string if that
	 * package is not found, where getVersionOfApp returns "?".
	 */
	public static String getAppVersionName (Context context, Class<?> class1) {
		String s = "";
		try {
			ComponentName comp = new ComponentName(context, class1);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return s;
	}
	
	/**
	 * A null view makes this do nothing; the view's window token names the window the keyboard is
	 * hidden from.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (view!=null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Toggles the soft keyboard with SHOW_FORCED, so calling it while the keyboard is shown hides
	 * it.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Posts to the UI thread so it can be called from background threads.
	 */
	public static void showToast (final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	

	
	
	/**
	 * Shows a dialog asking whether to exit; confirming finishes the activity.
	 * @param activity The activity from which this method is called
	 */
	public static void showExitDialog(Activity activity) {
		// The No button only closes the dialog; only Yes finishes the activity.
		final Activity a = activity;
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(true);
		b.setTitle(activity.getString(R.string.warning));
		String text = a.getString(R.string.exitText);
		b.setMessage(text);
		b.setNegativeButton(android.R.string.no, null);
		b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				a.finish();
			}
		});
		b.show();
	}
	
	// read FIRETV IP from preferences:
	public final static String getIpFromPrefs (Context context) {
		// Returns the empty string when no IP has been saved; isIpDefined validates the value read
		// here.
		SharedPreferences prefs = context.getSharedPreferences("Apps2FirePrefs", 0);
		String ip = prefs.getString("FIRETV_IP", "");
		return ip;
	}
	
	public static boolean isIpDefined (Context context) {
		// True only when the stored value is a valid IPv4 or IPv6 address literal, so an unset or
		// malformed entry gives false.
		return InetAddressValidator.getInstance().isValid(getIpFromPrefs(context));
	}
	
	// used for saving the last read Fire TV app list:
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setFireTVappListPrefs (Context context, List<String> appList) {
		// A null list leaves the stored set unchanged. The HashSet drops duplicates and order, and
		// apply writes asynchronously. putStringSet needs API 11, which the annotation marks.
		if (appList==null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("Apps2FirePrefs", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("FIRETV_APPLIST", new HashSet<String>(appList));
		editor.apply();
	}
	
	/**
	 * Copies the stored set into a list sorted case-insensitively, so {"b", "A", "c"} becomes [A,
	 * b, c]. It returns an empty list when nothing is stored, and a null context falls back to
	 * App.getContext().
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List<String> getFireTVappListPrefs (Context context) {
		SharedPreferences prefs = ((context==null)?App.getContext():context).getSharedPreferences("Apps2FirePrefs", 0);
		Set<String> set = prefs.getStringSet("FIRETV_APPLIST", new HashSet<String>());
		List<String> appList = new ArrayList<String>(set);
		Collections.sort(appList, String.CASE_INSENSITIVE_ORDER);
		return appList;
	}
	
	/**
	 * Same storage rules as setFireTVappListPrefs, under its own key, with a null context falling
	 * back to the application context.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setFireTVFilesystemListPrefs (Context context, List<String> appList) {
		if (appList==null) {
			return;
		}
		SharedPreferences prefs = ((context==null)?App.getContext():context).getSharedPreferences("Apps2FirePrefs", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("KEY_FIRETV_FILESYSTEM", new HashSet<String>(appList));
		editor.apply();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List<String> getFireTVFilesystemListPrefs (Context context) {
		SharedPreferences prefs = ((context==null)?App.getContext():context).getSharedPreferences("Apps2FirePrefs", 0);
		Set<String> set = prefs.getStringSet("KEY_FIRETV_FILESYSTEM", new HashSet<String>());
		List<String> appList = new ArrayList<String>(set);
		// Uses natural String order, unlike the app list: uppercase sorts before lowercase, so
		// {"b", "A", "a"} becomes [A, a, b].
		Collections.sort(appList);
		return appList;
	}
	
	public static void showAppInfo(Context context) {
		showAppInfo(context, "mobi.prirafen.appstofiretv");
	}
	
	/**
	 * API 9 and later open the standard application details screen for the package. Older releases
	 * start the settings app's InstalledAppDetails directly, passing the package under "pkg" on
	 * API 8 and under the longer key below that.
	 */
	public static void showAppInfo(Context context, String packageName) {
		final Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			final Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // below 2.3
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}
	
	public static int getIcon (String name) {
		int imageId = android.R.drawable.ic_menu_gallery;
		// Checks run in order and the first match wins, and names matching nothing keep the
		// gallery icon. "..." is the entry that gets the folder-up icon. ".pdf" is compared in
		// lowercase, so "Manual.PDF" gets the pdf icon unless an earlier check claims it.
		if (AdbUtils.isApkFile(name)) {
			imageId = R.mipmap.android;
		} else if (AdbUtils.isVideoFile(name)) {
			imageId = R.mipmap.video_icon;
		} else if (AdbUtils.isAudioFile(name)) { 
			imageId = R.mipmap.audio_icon;
		} else if (AdbUtils.isImageFile(name)) {
			imageId = R.mipmap.image_icon;
		} else if ((name!=null && name.equals("..."))) {
			imageId = R.mipmap.icon_folder_up;
		} else if ((name!=null && name.toLowerCase().endsWith(".pdf"))) {
			imageId = R.mipmap.pdf_icon;
		} else if (AdbUtils.isCompessedFile(name)) {
			imageId =  R.mipmap.zip_icon;
		}
		return imageId;
	}
	
	/**
	 * Integer division by 1,000,000 gives whole decimal megabytes rounded down, so 2,500,000 bytes
	 * gives 2. File.length() returns 0 for a path that does not exist, and exceptions are logged
	 * and also leave 0.
	 */
	public static long getApkSize (String filePath) {
		long size = 0;
		try {
			File file = new File (filePath);
			size = file.length();
			size = size / 1000000;
		} catch (Exception e) {
			Log.e(TAG, "Error while getting file size.", e);
		}
		return size;
	}
}
