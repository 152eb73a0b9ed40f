package com.ixvivel.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.detect.GameInputManager;
import app.floatview.DbManager;
import app.floatview.OverlayManager;
import input.protocol.GamePackageRegistry;

public final class AppHelper {
	public static final HashMap<String, String> labelCache = new HashMap<>();
	public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]",Locale.US);
	/**
	 * null means not yet computed by getHideMatchers.
	 */
	public static String hideMatchers = null;
	public static boolean legacyHuawei = false;
	public static boolean fileLogEnabled;   //true: 是否写入调试日志
	public static boolean debugEnabled;      //true: 输出调试日志
	public static void unzip(String zipFile,String targetDir)
			throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			String name = entry.getName();
			if (entry.isDirectory()) {
				// Directory entries end with "/", which is stripped before resolving: "assets/"
				// becomes "assets".
				name = name.substring(0, name.length() - 1);
				File folder = resolveEntry(targetDir, name);
				folder.mkdirs();
			} else {
				File file = resolveEntry(targetDir, name);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// An existing file at this path is truncated and overwritten.
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		in.close();
	}

	/**
	 * Canonical paths resolve ".." and symlinks, so an entry is accepted only if it is the target
	 * directory itself or lies under it. The prefix ends with a separator so that target
	 * "/data/out" does not accept "/data/outside/x".
	 */
	private static File resolveEntry(String targetDir, String name) throws IOException {
		String basePath = new File(targetDir).getCanonicalPath();
		File file = new File(targetDir + File.separator + name);
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return file;
	}

	public static void launchPackage(FragmentActivity activity, String packageName){
		HashMap packageIds = GamePackageRegistry.packageIds;
		//分身应用中让用户选择目标游戏
		if("com.excean.gspace".equals(packageName) || "com.excean.splay".equals(packageName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.select_targeted_game);
			ArrayList<String> games = new ArrayList<>();
			final ArrayList<String> packageNames = new ArrayList<>();
			if(AppHelper.isPackageInstalled(activity, "com.tencent.ig")) {
				packageNames.add("com.tencent.ig");
				String appName = AppHelper.getAppLabel(activity, "com.tencent.ig");
				games.add(appName);
			}
			if(AppHelper.isPackageInstalled(activity, "com.tencent.iglite")) {
				packageNames.add("com.tencent.iglite");
				String appName = AppHelper.getAppLabel(activity, "com.tencent.iglite");
				games.add(appName);
			}
			if(AppHelper.isPackageInstalled(activity, "com.vng.pubgmobile")) {
				packageNames.add("com.vng.pubgmobile");
				String appName = AppHelper.getAppLabel(activity, "com.vng.pubgmobile");
				games.add(appName);
			}

			if(AppHelper.isPackageInstalled(activity, "com.pubg.krmobile")) {
				packageNames.add("com.pubg.krmobile");
				String appName = AppHelper.getAppLabel(activity, "com.pubg.krmobile");
				games.add(appName);
			}
			if(AppHelper.isPackageInstalled(activity, "com.rekoo.pubgm")) {
				packageNames.add("com.rekoo.pubgm");
				String appName = AppHelper.getAppLabel(activity, "com.rekoo.pubgm");
				games.add(appName);
			}
			if(AppHelper.isPackageInstalled(activity, "com.pubg.newstate")) {
				packageNames.add("com.pubg.newstate");
				String appName = AppHelper.getAppLabel(activity, "com.pubg.newstate");
				games.add(appName);
			}
			if(AppHelper.isPackageInstalled(activity, "com.ea.gp.apexlegendsmobilefps")) {
				packageNames.add("com.ea.gp.apexlegendsmobilefps");
				String appName = AppHelper.getAppLabel(activity, "com.ea.gp.apexlegendsmobilefps");
				games.add(appName);
			}
			// With none of the listed games installed, the package itself is launched.
			if(games.isEmpty()){
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
				if(intent != null){
					// The component set on the launch intent still selects the activity once the
					// package restriction is cleared.
					intent.setPackage(null);
					// The referrer is set to the home launcher's package.
					intent.putExtra(Intent.EXTRA_REFERRER, new Uri.Builder().scheme("android-app").authority(getLauncherPackage(activity)).build());
					try {
						activity.startActivity(intent);
						// In private mode the overlay's home mask is shown after the launch.
						if (GameSettings.getInstance().preferences.getBoolean("private_mode", false)) {
							OverlayManager manager = OverlayManager.getInstance();
							manager.init(activity);
							if(manager.privateModeMask != null){
								manager.privateModeMask.setMaskHomeVisible(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}
			String[] items = new String[games.size()];
			games.toArray(items);

			// Both lists are filled in the same order, so a clicked item's index also indexes
			// packageNames.
			builder.setItems(items, new SelectGameListener(activity, packageName, packageNames));
			builder.setNegativeButton(android.R.string.cancel, new LaunchAppListener(activity,packageName));
			builder.show();
			return;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if(intent != null){
			intent.setPackage(null);
			intent.putExtra(Intent.EXTRA_REFERRER, new Uri.Builder().scheme("android-app").authority(getLauncherPackage(activity)).build());
			try {
				activity.startActivity(intent);
				if (GameSettings.getInstance().preferences.getBoolean("private_mode", false)) {
					OverlayManager manager = OverlayManager.getInstance();
					manager.init(activity);
					if(manager.privateModeMask != null){
						manager.privateModeMask.setMaskHomeVisible(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//输出异常错误日志
	public static void logException(String info,Exception e){
		if(debugEnabled){
			Log.d("GameAppLog", info + ", " +e.getMessage());
		}
	}
	//字节转十六进制字符串
	public static String bytesToHex(byte[] bytes) {
		// An empty array gives null, not "".
		String ret = null;
		int count = bytes.length;
		StringBuilder buffer = new StringBuilder();

		if (count > 0) {
			for (int i=0; i<count && i<bytes.length; i++) {
				// Masking makes the signed byte 0–255: -1 gives "ff", and 10 gives "a", which is
				// padded to "0a".
				String tmp = Integer.toHexString(bytes[i] & 0xFF);
				if (tmp.length() < 2)
					buffer.append(0);
				buffer.append(tmp);
			}
			ret = buffer.toString();
		}
		return ret;
	}

	/**
	 * Returns true only when the directory and everything in it were deleted. Deletion stops at
	 * the first failure and leaves the rest in place. A missing path or a plain file gives false.
	 */
	public static boolean deleteRecursively(String path) {
		boolean result = true;
		if(!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File dirFile = new File(path);

		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String childPath = files[i].getAbsolutePath();
					File delFile = new File(childPath);
					result = delFile.exists() && delFile.isFile() && delFile.delete();
					if (!result) {
						break;
					}
				} else if (files[i].isDirectory()) {
					result = deleteRecursively(files[i].getAbsolutePath());
					if (!result) {
						break;
					}
				}
			}

			if (!result) {
				return false;
			}

			if (dirFile.delete()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasMouse() {
		return DeviceKeys.isKeySupported(null, "MOUSE");
	}
	//安装下载记录中的程序
	public static void installFromPath(BaseActivity activity,String apkUrl){
		AppStorage storage = AppStorage.getInstance();
		// The APK is stored under the package name, as DownloadThread writes it.
		File apkFile = storage.getApkFile(app.download.DbManager.getInstance().find(apkUrl).pkName);
		AppHelper.installApk(activity, apkFile);
	}
	public static boolean isKeepAliveDisabled() {
		// Called for its side effect of setting legacyHuawei, which must be set before it is read
		// below.
		getHideMatchers();
		return !legacyHuawei &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
				!GameSettings.getInstance().preferences.getBoolean("keep_alive", false);
	}
	//检查当前游戏配置中是否设置了鼠标右键
	public static void checkGameDevices() {
		Device device = Device.getInstance();
		ArrayList<Device.DeviceEntry> devices = device.filterEntries(2, false);
		for (Device.DeviceEntry deviceEntry: devices) {
			int result = -1;
			int id = deviceEntry.id;
			String config = GameConfig.getInstance().currentName;
			if(DbManager.getInstance().gameExists(config)){
				result = DbManager.getInstance().resolveConfigId(device.getEntryName(id),device.getEntryAddress(id),config);
			}
			if (result < 0)
				continue;

			boolean hasMouseRight = false;
			ArrayList<MouseConfig> MouseInfos = DbManager.getInstance().getKeyInfos(result);
			for (MouseConfig MouseInfo : MouseInfos) {
				if (MouseInfo.keyEventCode == 25) {
					hasMouseRight = true;
					break;
				}
			}

			if (hasMouseRight)
				break;
		}
	}
	//截屏保存
	public static void saveScreenshot(Bitmap bitmap) {
		if (fileLogEnabled) {
			GameInputManager inputManager = GameInputManager.getInstance();
			File logDirFile = new File(inputManager.dataDir, "log/");
			if (!logDirFile.exists()) {
				logDirFile.mkdirs();
			}
			File screenshotFile = new File(inputManager.dataDir, "log/gameapp" + 0 + ".png");

			// Takes the first free name among gameapp0.png, gameapp1.png and so on, so earlier
			// screenshots are never overwritten.
			int i = 0;
			while (screenshotFile.exists()) {
				i++;
				screenshotFile = new File(inputManager.dataDir, "log/gameapp" + i + ".png");
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(screenshotFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				logChunked(screenshotFile.getAbsolutePath() + " saved");
			} catch (Exception e) {
				logChunked("save gameapp.png exception: " + e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	//保存日志
	public static void writeLog(String fileName, String content, boolean append) {
		// Goes to logcat whenever debugEnabled is set, whether or not file logging is on.
		logChunked(content);
		if(fileLogEnabled) {
			GameInputManager inputManager = GameInputManager.getInstance();
			File logDirFile = new File(inputManager.dataDir, "log/");
			if (!logDirFile.exists()) {
				logDirFile.mkdirs();
			}

			// Finds the first unused index. With log0 and log1 present, i is 2: append writes to
			// log1, otherwise log2 is created. With no files, log0 is used either way.
			File logFile = new File(inputManager.dataDir, "log/" + fileName + 0 + ".log");
			int i = 0;
			while (logFile.exists()) {
				i++;
				logFile = new File(inputManager.dataDir, "log/" + fileName + i + ".log");
			}
			if (append && i > 0) {
				logFile = new File(inputManager.dataDir, "log/" + fileName + (i - 1) + ".log");
			}

			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, append)));
				// Each entry starts with the bracketed timestamp, with no space before the
				// content.
				bw.write(logTimeFormat.format(new Date()));
				bw.write(content);
				bw.newLine();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//字符串MD5摘要
	public static String md5String(String s) {
		// An empty string gives null.
		if (s.isEmpty())
			return null;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			// Uses the platform default charset.
			byte[] bytes = s.getBytes();
			digest.update(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bytesToHex(digest.digest());
	}
	//分段输出日志，避免单条过长被截断
	public static void logChunked(String content) {
		if (!debugEnabled || content == null)
			return;
		// Each logcat call carries at most 3500 chars. 8000 chars make three calls: 0–3500,
		// 3500–7000 and 7000–8000.
		int maxLogLength = 3500;
		for (int i = 0; i < content.length(); i = i + maxLogLength) {
			int end = content.length() - i < maxLogLength ? content.length() : i + maxLogLength;
			Log.d("GameAppLog", content.substring(i, end));
		}
	}
	//文件MD5摘要
	public static String md5File(File file) {
		// A missing path or a directory gives null.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bytesToHex(digest.digest());
	}
	//判断应用是否安装
	public static boolean isPackageInstalled(Context context, String pkg) {
		if (pkg == null || pkg.isEmpty()) {
			return false;
		}
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return packageInfo != null;
	}
	//获取程序label名字
	public static String getAppLabel(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		// Only successful lookups are cached, so a missing package is queried again on each call.
		// Entries are never removed.
		String label = labelCache.get(packageName);
		if (label == null) {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null) {
				label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
				labelCache.put(packageName, label);
			}
		}
		return label;
	}
	//获取UUID
	public static String getDeviceUuid(Context context) {
		// Lookup order is the stored file, then a name-based UUID from ANDROID_ID (the same id
		// always gives the same UUID), then a random UUID. Any new value is written back so later
		// calls return it.
		String result = "";
		File uuidStore = AppStorage.getInstance().getConfigFile("uuid");
		try (FileInputStream in = new FileInputStream(uuidStore)){
			byte[] buffer = new byte[1024];
			// A single read of at most 1024 bytes.
			int len = in.read(buffer);
			if (len != -1)
				result = new String(buffer, 0, len, StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
		if (TextUtils.isEmpty(result)) {
			try {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId))
					result = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
			} catch (Exception e) {
				logChunked(e.toString());
			}
			if (TextUtils.isEmpty(result))
				result = UUID.randomUUID().toString();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(uuidStore);
				out.write(result.getBytes());
			} catch (IOException ignored) {
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return result;
	}
	//获取百分比率
	public static String formatPercent(long m, long n) {
		// Gives n as a share of m, e.g. m=200, n=50 gives "25.0%". m of 0 or less, or n greater
		// than m, gives "0.0%".
		if (m > 0 && n <= m) {
			DecimalFormat df = new DecimalFormat("0.0");
			String p = df.format(n * 100.0 / m) + "%";
			return p;
		} else {
			return "0.0%";
		}
	}
	//获取文件路径
	public static String getPathFromUri(FragmentActivity activity, Uri uri, String where, String[] selectionArgs) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, projection, where, selectionArgs, null);
			// No matching row gives null.
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				return path;
			}
		} catch (Exception e) {
			// When the query fails, the part of the URI path from the external storage root onward
			// is returned.
			String path = uri.getPath();
			int pos = path.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (pos >= 0) {
				return path.substring(pos);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	//提供者权限
	public static String getFileProviderAuthority(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			// The first provider declared by this package is used. Its authority must be the one
			// FileProvider is configured with in installApk.
			if (pi.providers != null && pi.providers.length != 0 && pi.providers[0].authority != null) {
				return pi.providers[0].authority;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "com.miracletek.game.fileprovider";
	}
	//判断平板
	public static boolean isTablet(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any device without a phone radio counts as a tablet. Otherwise the screen layout must be
		// large or larger.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	//安装APK
	public static void installApk(BaseActivity activity, File file) {
		String command = "chmod 777 " + file.getAbsolutePath();
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(command);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri apkUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkUri = FileProvider.getUriForFile(activity, AppHelper.getFileProviderAuthority(activity), file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			apkUri = Uri.fromFile(file);
		}
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	//是否默认
	public static boolean isDefaultMode() {
		return GameSettings.getInstance().getChannel() == 0;
	}

	public static boolean isTouchInside(View view, MotionEvent ev) {
		int[] points = new int[2];
		view.getLocationOnScreen(points);
		// The view bounds and the raw event point are both in screen coordinates, so the view's
		// position within its parent does not matter.
		RectF rect = new RectF(points[0], points[1], points[0] + view.getWidth(), points[1] + view.getHeight());
		return rect.contains(ev.getRawX(), ev.getRawY());
	}
	//获取网络类型：0 未知，1 移动网络，2 WiFi，3 以太网
	public static int getNetworkType(Activity activity) {
		ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network networkInfo = conMan.getActiveNetwork();
				if (networkInfo == null) {
					return 0;
				}
				NetworkCapabilities capabilities = conMan.getNetworkCapabilities(networkInfo);
				if (capabilities == null) {
					return 0;
				}
				// Cellular is checked first, so a network reporting both cellular and WiFi returns
				// 1.
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
					return 1;
				} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return 2;
				} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
					return 3;
				} else {
					return 0;
				}
			}
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if (networkInfo == null) {
				return 0;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 1;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 2;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return 3;
			} else {
				return 0;
			}
		}
		return 0;
	}
	public static String getHideMatchers() {
		try{
			// Computed once; after the first call hideMatchers is never null, even when every
			// lookup fails.
			if (hideMatchers == null) {
				hideMatchers = AppHelper.getSystemProperty("ro.build.hide.matchers");
				if (!TextUtils.isEmpty(hideMatchers)) {
					// Only the text after the last ';' is kept: "a;b;c" becomes "c".
					int pos = hideMatchers.lastIndexOf(";");
					if (pos >= 0) {
						hideMatchers = hideMatchers.substring(pos + 1);
					}
				}
				// The second space-separated token of the display id gives the major version: "X
				// 4.1.0" gives 4. Above 4 clears the matchers; 4 or less keeps them and sets
				// legacyHuawei. An unset property comes back as "", which has one token, so the
				// matchers are cleared.
				String displayId = AppHelper.getSystemProperty("ro." + "huawei" + ".build.display.id");
				if (displayId != null) {
					String[] parts = displayId.split(" ");
					if (parts.length > 1) {
						try{
							String version = parts[1];
							version = version.substring(0, version.indexOf("."));
							int majorVersion = Integer.parseInt(version);
							if (majorVersion > 4) {
								hideMatchers = "";
							} else {
								legacyHuawei = true;
							}
						} catch(Exception e){
							hideMatchers = "";
						}
					} else hideMatchers = "";
				} else hideMatchers = "";
			}
		}catch (Exception e){
			hideMatchers = "";
		}

		return hideMatchers;
	}
	public static String getLauncherPackage(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
		if (resolveInfo.activityInfo == null) {
			return "com.android.launcher3";
		}
		// When no default home app is chosen, the resolver returns the system chooser in package
		// "android", so the fixed launcher name is used instead.
		if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("android")) {
			return "com.android.launcher3";
		} else {
			return resolveInfo.activityInfo.packageName;
		}
	}
	/**
	 * Reads the property through reflection. Any failure gives "", the same as an unset property.
	 */
	public static String getSystemProperty(String name) {
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			final Method method = c.getDeclaredMethod("get", new Class<?>[]{String.class});
			value = (String) method.invoke(c, new Object[]{name});
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}
	public static void logToFile(String msg) {
		// Appends to the highest-numbered existing gameapp log.
		writeLog("gameapp", msg, true);
	}
}
