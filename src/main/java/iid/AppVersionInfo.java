/*
 * Reads the app's version code, as a string, and its version name from PackageManager the first
 * time either is asked for, then caches both on the instance. The getters and the loader are
 * synchronized on the same instance, so concurrent first calls load under one lock. A static
 * helper works out a sender id from FirebaseApp options.
 */
package iid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public final class AppVersionInfo {

  public final Context context;
  public String appVersion;
  public String appVersionName;
  public int cachedCode;
  public int retryCount;

  public AppVersionInfo(Context context) {
    this.retryCount = 0;
    this.context = context;
  }

  /**
   * Prefers the options' GCM sender id. Otherwise, an app id starting with "1:" yields its second segment, e.g.
   * "1:123:android:x" gives "123". Other app ids are returned whole.
   */
  public static String getDefaultSenderId(FirebaseApp firebaseApp) {

    String localSenderId = firebaseApp.getOptions().getGcmSenderId();
    if (localSenderId != null) {
      return localSenderId;
    }

    String appId = firebaseApp.getOptions().getApplicationId();
    if (!appId.startsWith("1:")) {
      return appId;
    }

    String[] split = appId.split(":");
    // "1:".split(":") drops trailing empty strings and yields only ["1"], so the length is 1 and
    // null is returned.
    if (split.length < 2) {
      return null;
    }
    String bundleSenderId = split[1];
    // For "1::android" the second segment is empty, so null is returned instead of "".
    if (bundleSenderId.isEmpty()) {
      return null;
    }
    return bundleSenderId;
  }

  public final synchronized String getAppVersion() {
    // If the package lookup fails, the value stays null, so every later call tries loading again.
    if (appVersion == null) {
      loadVersionInfo();
    }
    return appVersion;
  }

  public final synchronized String getVersionName() {
    if (appVersionName == null) {
      loadVersionInfo();
    }
    return appVersionName;
  }

  public final PackageInfo getPackageInfo(String packageName) {
    try {
      PackageManager packageManager = context.getPackageManager();
      return packageManager.getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      // The logged text is built from the exception's string, not from packageName.
      String errorMsg = String.valueOf(e);
      Log.w(

          "FirebaseInstanceId",

          new StringBuilder(errorMsg.length() + 23)
              .append("Failed to find package ")
              .append(errorMsg)
              .toString());
      // Returning null lets loadVersionInfo leave both cached values untouched.
      return null;
    }
  }

  public final synchronized void loadVersionInfo() {
    String packageName = context.getPackageName();
    PackageInfo packageInfo = getPackageInfo(packageName);
    if (packageInfo != null) {
      // The int version code is turned into its decimal string, so 42 becomes "42".
      this.appVersion = Integer.toString(packageInfo.versionCode);
      this.appVersionName = packageInfo.versionName;
    }
  }
}
