/*
 * Static helpers around Android system services, mostly the PackageManager. They read a label,
 * package name, version, signature or meta-data from an installed package or from an APK file
 * path, classify packages as system, updated-system or user apps, and list home, category and
 * SMS-receiver packages. Several helpers build on one another: the channel key reads one meta-data
 * value and falls back to a UUID built from all meta-data entries, and the combined key passes
 * that key plus the signature text through md5. Two static lists cache query results for the rest
 * of the process. The remaining helpers cover file copying, screen and image sizes, bitmaps,
 * random codes, a download notification, and network and airplane-mode state.
 */
package com.lm.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * <p>
 * All Android utils class =_=
 * </p>
 * 
 */
public class DroidUtils
{
	/**
	 * Cached result of getAllLauncherPackageNames, filled by isPackageIsLauncher. It stays null
	 * while that lookup returns null, so each later call queries again until at least one home app
	 * is found.
	 */
	private static List<String> launchers = null;
	/**
	 * Filled by checkPackageIsDisableCategory on its first call and reused for the rest of the
	 * process.
	 */
	private static List<ResolveInfo> categoryActivities = null;

	/*
	 * 获得apk的基本信息
	 * 
	 * @param String apkPath apk路径
	 * 
	 * @param String[] infos apk基本信息数组，下标0是apk名称，1是包名，2是apk版本号
	 */
	public static boolean apkInfo(String apkPath, Context context, String[] infos)
	{
		// Fills infos with the label, package name and version name of the archive at apkPath, so
		// infos needs at least three slots. A fourth slot, when present, receives the icon
		// resource id as a decimal string. False means the archive could not be parsed, its label
		// or package name was empty, or some step threw.
		try
		{
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			// 获得apk包的基本信息
			PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (packInfo != null)
			{
				ApplicationInfo apkInfo = packInfo.applicationInfo;
				/** 获取apk的资源必加 **/
				apkInfo.sourceDir = apkPath;
				apkInfo.publicSourceDir = apkPath;
				String appName = pm.getApplicationLabel(apkInfo).toString();// 得到应用程序名称
				String packageName = apkInfo.packageName; // 得到包名
				String version = packInfo.versionName; // 得到版本信息

				if (appName.equals("") || packageName.equals(""))
					return false;

				// Slots are written only after both checks pass, so a false return leaves infos
				// untouched. For the five-slot array that apkInvalid passes, slots 0 to 3 are set
				// and slot 4 keeps its empty value.
				infos[0] = appName;
				infos[1] = packageName;
				infos[2] = version;
				if (infos.length >= 4)
				{
					infos[3] = apkInfo.icon + "";
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	 * 判断该包名的apk是否存在
	 */
	public static boolean isInstalled(Context context, String packageName)
	{
		// Linear scan over every installed package, comparing exact package names. The cost grows
		// with the number of installed packages, whereas checkPackageInstalled asks for the one
		// name directly.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++)
		{
			PackageInfo pi = pkgList.get(i);
			if (pi.packageName.equals(packageName))
				return true;
		}
		return false;
	}

	public static String[] getLargeSizeApp(Context context, int minSize)
	{
		// Returns {size in MiB, label, package} for the first qualifying launcher app, scanning
		// the query result from its last entry backwards. Null is returned when no app qualifies
		// or when any step throws.
		try
		{
			PackageManager pm = context.getPackageManager();
			// 查询所有带启动入口的应用
			Intent localIntent = new Intent("android.intent.action.MAIN", null);
			localIntent.addCategory("android.intent.category.LAUNCHER");
			List<ResolveInfo> apps = pm.queryIntentActivities(localIntent, 0);

			String mapSize = "0";
			String name = "";
			String PackageName = "";

			for (int i = apps.size() - 1; i >= 0; i--)
			{
				ResolveInfo ri = apps.get(i);
				// Both flags must be clear, so preinstalled apps and updated preinstalled apps are
				// skipped.
				if (((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						&& ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
				{
					String path = ri.activityInfo.applicationInfo.publicSourceDir;
					File file = new File(path);
					Long AppLong = file.length();
					// Integer division truncates to whole MiB: a 5,767,168-byte file gives 5767168
					// / 1024 / 1024 = 5, so a minSize of 6 skips it.
					int AppSize = Integer.valueOf(AppLong.intValue()) / 1024 / 1024;
					if (AppSize >= minSize)
					{
						PackageName = ri.activityInfo.applicationInfo.packageName;
						name = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
						mapSize = String.valueOf(AppSize);
						String[] stringArray =
						{ mapSize, name, PackageName };
						return stringArray;
					}
				}
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据Context得到当前Packagemanager的apk版本号
	 * 
	 * @param context
	 *            : Context, for the usage.
	 * @return : <code>String</code> apk version name
	 */
	public static String apkVerName(Context context)
	{
		// Returns the running package's version name. It returns null when the label or package
		// name is empty, or when anything throws, because the empty catch swallows the exception.
		String versionName = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null)
			{
				ApplicationInfo apkInfo = pkgInfo.applicationInfo;
				String appName = pm.getApplicationLabel(apkInfo).toString();// 得到应用程序名称
				String packageName = apkInfo.packageName; // 得到包名
				if (appName.equals("") || packageName.equals(""))
					return versionName; // 还是为null

				versionName = pkgInfo.versionName; // 得到版本信息
			}
		}
		catch (Exception e)
		{
		}
		return versionName;
	}

	/**
	 * Matches by exact display label instead of package name and loads the label of every
	 * installed package, so two apps with the same label cannot be told apart here.
	 */
	public static boolean isApkInstalledByName(Context context, String applicationName)
	{
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++)
		{
			PackageInfo pi = pkgList.get(i);
			String label = pm.getApplicationLabel(pi.applicationInfo).toString(); // 得到应用程序名称
			if (label.equals(applicationName))
				return true;
		}
		return false;
	}

	/**
	 * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
	 * hex characters. Null or empty input gives an empty string, and so does a failure.
	 */
	public static String md5(String string)
	{
		if (TextUtils.isEmpty(string))
		{
			return "";
		}
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(string.getBytes());
			String result = "";
			for (byte b : bytes)
			{
				// Masking with 0xff maps a negative byte into 0..255, and the zero pad keeps two
				// digits per byte. For example, byte -6 becomes 250, written fa, and byte 10
				// becomes a, padded to 0a.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1)
				{
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Inverts apkInfo on a five-slot scratch array, so an archive counts as invalid whenever
	 * apkInfo fails. The catch also maps any unexpected exception to invalid.
	 */
	public static boolean apkInvalid(Context context, String path)
	{
		try
		{
			String[] pkgInfo = new String[] { "", "", "", "", "" };
			return !apkInfo(path, context, pkgInfo);
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Returns the text form of the archive's first signature from toCharsString. Only
	 * signatures[0] is read. The result is an empty string when the archive cannot be parsed or
	 * any step throws.
	 */
	public static String apkSignInfo(String apkPath, Context context)
	{
		String signInfo = "";
		try
		{
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			// 获得apk包的签名信息
			PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (packInfo != null)
			{
				ApplicationInfo apkInfo = packInfo.applicationInfo;
				/** 获取apk的资源必加 **/
				apkInfo.sourceDir = apkPath;
				apkInfo.publicSourceDir = apkPath;
				signInfo = packInfo.signatures[0].toCharsString(); // apk info
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return signInfo;
	}

	/**
	 * Runs the same checks as apkInfo but returns the archive's versionCode. Every failure maps to
	 * -1, which callers must keep apart from real version codes.
	 */
	public static int apkVerCode(String apkPath, Context context)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (packInfo != null)
			{
				ApplicationInfo apkInfo = packInfo.applicationInfo;
				/** 获取apk的资源必加 **/
				apkInfo.sourceDir = apkPath;
				apkInfo.publicSourceDir = apkPath;
				String appName = pm.getApplicationLabel(apkInfo).toString();// 得到应用程序名称
				String packageName = apkInfo.packageName; // 得到包名

				if (appName.equals("") || packageName.equals(""))
					return -1;

				return packInfo.versionCode;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Asks the PackageManager for exactly one package. NameNotFoundException leaves packageInfo
	 * null, so the result is false. Other exceptions are not caught here and reach the caller.
	 */
	public static boolean checkPackageInstalled(Context ctx, String packageName)
	{
		PackageInfo packageInfo = null;

		try
		{
			// The lookup holds the lock of the passed Context, so concurrent calls that share a
			// Context run one at a time.
			synchronized (ctx)
			{
				packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// not installed
		}

		return (packageInfo != null);
	}

	/**
	 * On success writes the package name, the versionCode as a decimal string and the versionName
	 * into slots 0 to 2, plus the label into slot 3 when the array has room. Any exception,
	 * including a missing package, makes the result false.
	 */
	public static boolean packageVerInfo(Context ctx, String packageName, String[] infos)
	{
		PackageInfo packageInfo = null;

		try
		{
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			infos[0] = packageName;
			infos[1] = packageInfo.versionCode + "";
			infos[2] = packageInfo.versionName;
			if (infos.length >= 4)
			{
				if (packageInfo.applicationInfo != null)
				{
					infos[3] = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			packageInfo = null;
		}

		return (packageInfo != null);
	}

	/**
	 * Installed-package counterpart of apkSignInfo. It returns an empty string when the package is
	 * missing or reports no signatures, because the resulting exception is caught.
	 */
	public static String packageSignInfo(Context ctx, String packageName)
	{
		String applicationSign = "";
		try
		{
			PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signs = packInfo.signatures;
			applicationSign = signs[0].toCharsString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return applicationSign;
	}

	/**
	 * Starts the package's launch intent. It returns false when the PackageManager has none for
	 * that package, for example when the app is not installed or has no launcher activity.
	 */
	public static boolean launchAppByPackage(Context ctx, String packageName)
	{
		PackageManager packageManager = ctx.getPackageManager();
		Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
		if (launchIntentForPackage != null)
		{
			ctx.startActivity(launchIntentForPackage);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tests the permission against this app's own package name through the PackageManager.
	 */
	public static boolean checkHasPermission(Context ctx, String permission)
	{
		PackageManager pm = ctx.getPackageManager();
		if (pm.checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/*
	 * 用默认浏览器打开指定页面
	 */
	public static void openBrowser(Context context, String url)
	{
		// An empty URL is ignored. NEW_TASK lets the view activity start even from a Context that
		// is not an Activity, such as a service.
		if (!url.equals(""))
		{
			Uri uri = Uri.parse(url);
			Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setAction(Intent.ACTION_VIEW);
			context.startActivity(mIntent);
		}
	}

	/**
	 * 获取浏览器Map中第一条数据的包名
	 * 
	 * @param browserMap
	 *            包名到Activity名的映射
	 * @return
	 */
	private static String getBrowserPackageNameByKey(HashMap<String, String> browserMap)
	{
		// The loop body returns on its first pass, so only the first entry in the map's iteration
		// order is used. An empty map gives an empty string.
		Iterator<Map.Entry<String, String>> iterator = browserMap.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			return entry.getKey();// 仅获取第1条数据
		}
		return "";
	}

	/**
	 * 获取能处理该intent的第一个浏览器的Activity
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	private static List<HashMap<String, String>> getAllBrowser(Context context, Intent intent)
	{
		// 通过intent解析到所有可以使用的浏览器
		List<HashMap<String, String>> browserList = new ArrayList<HashMap<String, String>>();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

		if ((resolveInfoList != null) && (resolveInfoList.size() > 0))
		{
			HashMap<String, String> browsPackageName;
			// The break after the first add keeps at most one entry. The list is therefore either
			// empty or holds one map from the first resolved activity's package to its class name.
			for (ResolveInfo resolveInfo : resolveInfoList)
			{
				browsPackageName = new HashMap<String, String>();
				browsPackageName.put(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				browserList.add(browsPackageName);
				break;
			}

		}
		return browserList;
	}

	@SuppressWarnings("deprecation")
	public static boolean isBackground(Context context)
	{
		// Finds the process whose name equals this package name and returns true when its
		// importance is not FOREGROUND. The result is false when no such process is listed, the
		// list is null, or a call throws.
		try
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
			if (appProcesses != null)
			{
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
				{
					// The name of the process that this object is associated
					// with.
					if (appProcess.processName.equals(context.getPackageName()))
					{
						if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Collects the package of every activity that handles MAIN with HOME as a default. Each
	 * resolved activity adds an entry, so one package can appear more than once. An empty result
	 * is returned as null, not as an empty list.
	 */
	public static List<String> getAllLauncherPackageNames(Context context)
	{
		List<String> names = new ArrayList<String>();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolve : resolves)
		{
			String pkgName = resolve.activityInfo.packageName;
			names.add(pkgName);
		}
		if (names == null || names.size() == 0)
		{
			return null;
		}
		return names;
	}

	public static boolean isPackageIsLauncher(Context context, String pkgName)
	{
		try
		{
			// Once a non-null list is cached, it is reused for the rest of the process, so home
			// apps installed afterwards are not recognised.
			if (launchers == null)
			{
				launchers = getAllLauncherPackageNames(context);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		if (launchers != null && launchers.size() > 0)
		{
			for (int i = 0; i < launchers.size(); i++)
			{
				String launcher = launchers.get(i);
				if (pkgName.equals(launcher))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static String getCurrentLauncherPackageName(Context context)
	{
		String packageName = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Picks the one default handler for HOME, unlike getAllLauncherPackageNames, which lists
		// every candidate.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		if (resolveInfo.activityInfo == null)
		{
			return null;
		}
		else if (resolveInfo.activityInfo.packageName.equals("android"))
		{
			// 有多个桌面程序存在，且未指定默认项时；
			return null;
		}
		else
		{
			packageName = resolveInfo.activityInfo.packageName;
		}
		return packageName;
	}

	/*
	 * 检查包名是否属于桌面、联系人、电子邮件、图库、地图或短信类别的应用
	 */
	public static boolean checkPackageIsDisableCategory(Context ctx, String pkgName)
	{
		// Returns true when any cached activity from the six category queries belongs to pkgName.
		// The list is built on the first call only, so apps installed later are not found.
		PackageManager pm = ctx.getPackageManager();

		if (categoryActivities == null)
		{
			// An intent matches only activities that have all its categories, so each category is
			// queried on its own. The joined result is cached.
			categoryActivities = new ArrayList<ResolveInfo>();
			for (String category : new String[] { Intent.CATEGORY_HOME, Intent.CATEGORY_APP_CONTACTS,
					Intent.CATEGORY_APP_EMAIL, Intent.CATEGORY_APP_GALLERY, Intent.CATEGORY_APP_MAPS,
					Intent.CATEGORY_APP_MESSAGING })
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(category);
				categoryActivities.addAll(pm.queryIntentActivities(intent, 0));
			}
		}

		boolean isPkgNameEquals = false;
		// The loop does not stop at a match, so every call walks the full cached list.
		for (int i = 0; i < categoryActivities.size(); i++)
		{
			ResolveInfo info = categoryActivities.get(i);
			ActivityInfo actinfo = info.activityInfo;

			String name = actinfo.loadLabel(pm).toString();

			if (actinfo.applicationInfo.packageName.equals(pkgName))
			{
				isPkgNameEquals = true;
			}

		}

		if (isPkgNameEquals)
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查当前包名是否是短信应用
	 * 
	 * @param ctx
	 *            Context
	 * @param packageName
	 *            当前包名
	 * @return Flase 不是短信应用<br />
	 *         TRUE 是短信应用
	 */
	public static boolean checkIsSmsApp(Context ctx, String packageName)
	{
		// Compares packageName exactly against every SMS_DELIVER receiver package and keeps
		// scanning even after a match.
		boolean isEquals = false;
		String[] smsApps = getSmsApps(ctx);

		if (smsApps != null)
		{
			for (int i = 0; i < smsApps.length; i++)
			{
				if (packageName.equals(smsApps[i]))
				{
					isEquals = true;
				}
			}
		}

		return isEquals;
	}

	/**
	 * 获取短信接收程序名
	 * 
	 * @param ctx
	 *            Context
	 * @return String[] All sms receivers.
	 */
	public static String[] getSmsApps(Context ctx)
	{
		// Lists the packages of the broadcast receivers that handle the SMS_DELIVER action, one
		// slot per receiver, so a package can repeat. The array is empty when no receiver matches.
		PackageManager pm = ctx.getPackageManager();

		Intent intent = new Intent();
		intent.setAction("android.provider.Telephony.SMS_DELIVER");

		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS);

		String[] receiverInfos = new String[receivers.size()];

		for (int i = 0; i < receivers.size(); i++)
		{
			receiverInfos[i] = receivers.get(i).activityInfo.packageName;
		}

		return receiverInfos;
	}

	/**
	 * 判断当前应用程序是否是系统程序
	 * 
	 * @param info
	 * @return
	 *         <ul>
	 *         <li>{@link ApplicationInfo#FLAG_SYSTEM}</li>
	 *         </ul>
	 */
	public static boolean isSystemApp(PackageInfo info)
	{
		// Decides from the FLAG_SYSTEM bit of an already loaded PackageInfo. No lookup is done, so
		// the info must carry its applicationInfo.
		return ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * 判断当前应用程序是否是系统更新程序
	 * 
	 * @param info
	 * @return
	 *         <ul>
	 *         <li>{@link ApplicationInfo#FLAG_UPDATED_SYSTEM_APP}</li>
	 *         </ul>
	 */
	public static boolean isSystemUpdateApp(PackageInfo info)
	{
		return ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	}

	/**
	 * 判断当前应用程序是否是用户程序
	 * 
	 * @param info
	 * @return
	 */
	public static boolean isUserApp(PackageInfo info)
	{
		// A user app has neither flag set. A preinstalled app that received an update carries
		// FLAG_UPDATED_SYSTEM_APP and so is not a user app.
		return !isSystemApp(info) && !isSystemUpdateApp(info);
	}

	/**
	 * 根据包名判断当前应用程序是否是系统程序
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 * 
	 * @see #isSystemApp(PackageInfo)
	 */
	public static boolean isSystemApp(Context ctx, String packageName)
	{
		PackageInfo packageInfo;

		try
		{
			// Any lookup failure, including an unknown package, is reported as not a system app.
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * 根据包名判断当前应用程序是否是系统更新程序
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 * 
	 * @see #isSystemUpdateApp(PackageInfo)
	 */
	public static boolean isSystemUpdateApp(Context ctx, String packageName)
	{
		PackageInfo packageInfo;

		try
		{
			// As in isSystemApp, any lookup failure reports false.
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * 根据包名判断当前应用程序是否是用户程序
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 * 
	 * @see #isUserApp(PackageInfo)
	 */
	public static boolean isUserApp(Context ctx, String packageName)
	{
		PackageInfo packageInfo;

		try
		{
			// Unlike the two lookups above, a missing package or any failure returns true here. An
			// app whose label matches isOpenSysApp also counts as a user app, whatever its flags.
			packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo.applicationInfo != null)
			{
				String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
				boolean isOpenBrowser = isOpenSysApp(appName);
				// 浏览器类应用视为用户程序
				if (isOpenBrowser)
				{
					return true;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// 应用程序没有安装
			e.printStackTrace();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}

		// Reached only when the label test did not match; the flag rule of isUserApp(PackageInfo)
		// then decides.
		return !isSystemApp(packageInfo) && !isSystemUpdateApp(packageInfo);
	}

	private static boolean isOpenSysApp(String appName)
	{
		// A plain substring test on the display label, so the result depends on the language the
		// label is shown in.
		if (appName.contains("浏览器"))
		{
			return true;
		}
		return false;
	}

	public static String getMetaData(Context ctx, String key)
	{
		// Reads a meta-data string from this app's own manifest.
		return getMetaData(ctx, ctx.getPackageName(), key);
	}

	/**
	 * 获取包中的META_DATA下的值
	 * 
	 * @param ctx
	 * @param packageName
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context ctx, String packageName, String key)
	{
		String metaData = "";

		try
		{
			// Returns the string stored under key in the package's manifest meta-data. A missing
			// key, a non-string value, a package without meta-data or an unknown package all give
			// an empty string.
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			metaData = appInfo.metaData.getString(key);
			if (metaData == null)
			{
				metaData = "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		return metaData;
	}

	public static String getMetaDataInApk(String apkPath, Context context, String key)
	{
		try
		{
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			// Archive counterpart of getMetaData, with the same empty-string results for a missing
			// key, missing meta-data or a failure.
			PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_META_DATA);
			if (packInfo != null)
			{
				ApplicationInfo apkInfo = packInfo.applicationInfo;
				/** 获取apk的资源必加 **/
				apkInfo.sourceDir = apkPath;
				apkInfo.publicSourceDir = apkPath;
				String metaData = apkInfo.metaData.getString(key); // apk info
				if (metaData == null)
				{
					metaData = ""; // apk info
				}
				return metaData;
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Meta-data key read by the three channel helpers below.
	 */
	private static final String umengChannel = "UMENG_CHANNEL";

	private static String getChannel(Context ctx)
	{
		return getMetaData(ctx, umengChannel);
	}

	private static String getChannel(Context context, String packageName)
	{
		return getMetaData(context, packageName, umengChannel);
	}

	private static String getChannelInApk(Context context, String apkPath)
	{
		return getMetaDataInApk(apkPath, context, umengChannel);
	}

	/*
	 * 获取虚拟渠道号
	 */
	public static String getVirtualChannelKeyInApk(Context context, String apkPath)
	{
		// Prefers the archive's channel meta-data value. When that value is empty, it falls back
		// to the UUID that getIdByXMLMetaDataInApk derives from all of the archive's meta-data.
		String lenovoChannel = getChannelInApk(context, apkPath);
		if (lenovoChannel == null || lenovoChannel.equals(""))
		{
			return getIdByXMLMetaDataInApk(apkPath, context);
		}
		return lenovoChannel;
	}

	/**
	 * 获取虚拟渠道号
	 */
	public static String getVirtualChannelKey(Context context, String packageName)
	{
		// Same preference order as the archive variant, applied to an installed package.
		String lenovoChannel = getChannel(context, packageName);
		if (lenovoChannel == null || lenovoChannel.equals(""))
		{
			return getIdByXMLMetaData(context, packageName);
		}
		return lenovoChannel;
	}

	/**
	 * 获取虚拟渠道号
	 */
	public static String getVirtualChannelKey(Context context)
	{
		return getVirtualChannelKey(context, context.getPackageName());
	}

	public static String getVirtualChannelAndSignInfKey(Context context)
	{
		// Concatenates this app's channel key and signature text and returns the MD5 hex of the
		// result. If both parts come back empty, md5 yields an empty string.
		String fullKey = "";
		try
		{
			String vcKey = getVirtualChannelKey(context, context.getPackageName());
			String signInf = packageSignInfo(context, context.getPackageName());
			fullKey = vcKey + signInf;
			fullKey = md5(fullKey);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			fullKey = "";
		}

		return fullKey;
	}

	/**
	 * 根据AndroidMainfest.xml中配置的meta-data生成id
	 */
	public static String getIdByXMLMetaData(Context ctx, String packageName)
	{
		// Builds a name-based UUID from every meta-data key followed by its value's toString, so
		// identical entries always give the same id. A null value adds only its key. For example,
		// entries a→1 and b→x give the input a1bx when a is iterated first.
		try
		{
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			String fullId = "";

			// A package with no meta-data has a null Bundle here, and the resulting exception ends
			// in an empty string.
			Set<String> keySet = appInfo.metaData.keySet();
			for (String key : keySet)
			{
				fullId += key;
				Object value = appInfo.metaData.get(key);
				if (value != null)
				{
					fullId += value.toString();
				}
			}

			UUID uuid = UUID.nameUUIDFromBytes(fullId.getBytes());
			return uuid.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 根据apk中AndroidMainfest.xml配置的meta-data生成id
	 */
	public static String getIdByXMLMetaDataInApk(String apkPath, Context context)
	{
		try
		{
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_META_DATA);
			if (packInfo != null)
			{
				ApplicationInfo apkInfo = packInfo.applicationInfo;
				/** 获取apk的资源必加 **/
				apkInfo.sourceDir = apkPath;
				apkInfo.publicSourceDir = apkPath;
				String fullId = "";
				// Same key-then-value concatenation and UUID derivation as getIdByXMLMetaData. An
				// archive with no meta-data likewise ends in an empty string.
				Set<String> keySet = apkInfo.metaData.keySet();
				for (String key : keySet)
				{
					fullId += key;
					Object value = apkInfo.metaData.get(key);
					if (value != null)
					{
						fullId += value.toString();
					}
				}

				UUID uuid = UUID.nameUUIDFromBytes(fullId.getBytes());
				return uuid.toString();
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 检查360手机卫士或者360粉碎机是否安装
	 */
	public static boolean checkInstalled_360(Context ctx)
	{
		// Each of the fixed-name checks that follow returns true as soon as one of its listed
		// package names is installed.
		if (checkPackageInstalled(ctx, "com.qihoo360.mobilesafe"))
		{
			return true;
		}
		else if (checkPackageInstalled(ctx, "com.qihoo360.mobilesafe.su"))
		{
			return true;
		}

		return false;
	}

	public static boolean checkInstalled_baiduws(Context ctx)
	{
		if (checkPackageInstalled(ctx, "cn.opda.a.phonoalbumshoushou"))
		{
			return true;
		}

		return false;
	}

	/***
	 * 检查LBE安全应用
	 */
	public static boolean checkInstalled_LBE(Context ctx)
	{
		if (checkPackageInstalled(ctx, "com.lbe.security"))
		{
			return true;
		}
		else if (checkPackageInstalled(ctx, "com.lbe.epayguard"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查金山卫士
	 */
	public static boolean checkInstalled_jinshan(Context ctx)
	{
		if (checkPackageInstalled(ctx, "com.ijinshan.duba"))
		{
			return true;
		}
		else if (checkPackageInstalled(ctx, "com.ijinshan.mguard"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查腾讯安全应用
	 */
	public static boolean checkInstalled_tencent(Context ctx)
	{

		if (checkPackageInstalled(ctx, "com.tencent.qqpimsecure"))
		{
			return true;
		}

		return false;
	}

	/**
	 * 检查iqoo安全应用
	 */
	public static boolean checkInstalled_iqoo(Context ctx)
	{
		if (checkPackageInstalled(ctx, "com.iqoo.secure"))
		{
			return true;
		}
		return false;
	}

	public static boolean checkPackageListInstalled(Context ctx, String packageNameArray)
	{
		// Splits on commas without trimming, so "a, b" looks up " b" with a leading space. The
		// result is true at the first installed name.
		String[] pkgNames = packageNameArray.split(",");
		if (pkgNames != null)
		{
			for (int i = 0; i < pkgNames.length; i++)
			{
				if (checkPackageInstalled(ctx, pkgNames[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static String getAppList(Context context, int maxApps)
	{
		try
		{
			// Builds "label,package;label,package" for launcher apps that are not preinstalled,
			// not updated preinstalled apps and not this app, walking the query result from its
			// end. An app with several launcher activities is listed once per activity.
			int index = 0;
			PackageManager pm = context.getPackageManager();
			// 查询所有带启动入口的应用
			Intent localIntent = new Intent("android.intent.action.MAIN", null);
			localIntent.addCategory("android.intent.category.LAUNCHER");
			List<ResolveInfo> allapps = pm.queryIntentActivities(localIntent, 0);
			String installedApps = "";
			for (int i = allapps.size() - 1; i >= 0; i--)
			{
				ResolveInfo ri = allapps.get(i);
				// 判断是否为非系统预装的应用程序
				if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				{
					if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
					{
						// 跳过更新过的系统应用程序
					}
					else
					{
						// 与本软件包名相同就跳过
						String appPackageName = ri.activityInfo.packageName;
						// This app is skipped and does not count toward maxApps.
						if (appPackageName.equals(context.getPackageName()))
						{
							continue;
						}
						// 记录第三方程序的名称和包名
						installedApps += ri.activityInfo.applicationInfo.loadLabel(pm).toString() + ","
								+ ri.activityInfo.applicationInfo.packageName + ";";
						// The limit is checked after appending, so up to maxApps + 1 entries are
						// written. With maxApps 2, the third app raises index to 3 and the loop
						// stops after adding it.
						index += 1;
						if (index > maxApps)
						{
							break;
						}
					}
				}
			}
			// Drops the trailing ";" that each entry appends.
			if (!installedApps.equals(""))
			{
				// 去掉末尾的分隔符
				installedApps = installedApps.substring(0, installedApps.length() - 1);
			}
			return installedApps;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取最近任务的应用名称和包名列表
	 */
	public static String getRecentAppList(Context context, int maxApps)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getRecentTasks caps the list at maxApps. Each task's base intent is resolved back to
			// a label and package and joined as in getAppList, with ";" only between entries. A
			// task whose intent no longer resolves throws, and the whole result becomes empty.
			List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(maxApps, 0);
			String installedApps = "";
			for (int i = 0; i < recentTasks.size(); i++)
			{
				Intent recentIntent = recentTasks.get(i).baseIntent;
				ResolveInfo info = pm.resolveActivity(recentIntent, 0);
				installedApps += info.loadLabel(pm).toString() + "," + info.activityInfo.packageName;
				if (i != recentTasks.size() - 1)
				{
					installedApps += ";";
				}
			}
			return installedApps;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "";
		}

	}

	/**
	 * 通过反射去掉final修饰符并修改静态字段的值
	 * 
	 * @param field
	 * @param newValue
	 * @throws Exception
	 */
	public static void setFinalStatic(Field field, Object newValue) throws Exception
	{
		// Clears the FINAL bit in the Field object's own modifiers value, then writes the field
		// with a null receiver, so field must be static. The lookup of a field named modifiers on
		// Field throws to the caller where no such field exists.
		field.setAccessible(true);
		Field modifiersField = Field.class.getDeclaredField("modifiers");
		modifiersField.setAccessible(true);
		modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
		field.set(null, newValue);
	}

	public static boolean copyFile(File source, File target)
	{
		try
		{
			// FileOutputStream creates or truncates the target. A failure while opening either
			// file is printed and yields false.
			InputStream is = new FileInputStream(source);
			OutputStream os = new FileOutputStream(target);
			return copyFileStream(is, os);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean copyFileStream(InputStream is, OutputStream os)
	{
		// Copies in 2000-byte chunks and writes only the count each read returned, so a 4500-byte
		// file goes across as 2000, 2000 and then 500 bytes before read returns -1.
		byte[] buffer = new byte[2000]; // 设置读写缓冲区2K
		int length;
		try
		{
			while ((length = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, length);
			}
			// The streams are closed only after a successful copy. An exception leaves them open,
			// is printed and makes the copy return false.
			is.close();
			os.flush();
			os.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * this method return the app name.return "" if there is no app name.
	 * 
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context)
	{
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		String applicationName = "";
		try
		{
			try
			{
				// The outer catch also covers the String cast below: a label that is not a plain
				// String throws ClassCastException, which turns into an empty name.
				packageManager = context.getApplicationContext().getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return applicationName;
			}
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
			if (applicationName == null)
				applicationName = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			applicationName = "";
		}
		return applicationName;
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @param aContext
	 * @return Map {"width", "height", "dpi"}
	 */
	public static HashMap<String, Integer> getScreenWidth(Context aContext)
	{
		// The map holds width and height in pixels and dpi from densityDpi. All three keys are
		// present and set to 0 when no WindowManager is returned.
		HashMap<String, Integer> dm = new HashMap<String, Integer>();
		WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null)
		{
			dm.put("width", 0);
			dm.put("height", 0);
			dm.put("dpi", 0);
		}
		else
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displaymetrics);

			dm.put("width", displaymetrics.widthPixels);
			dm.put("height", displaymetrics.heightPixels);
			dm.put("dpi", displaymetrics.densityDpi);
		}

		return dm;
	}

	/**
	 * this method can get the displayed size of the imageView drawable
	 * 
	 * @param imageView
	 * @return Map {"width", "height"}
	 */
	public static HashMap<String, Integer> getImageViewDrawableWidth(ImageView imageView)
	{
		HashMap<String, Integer> result = new HashMap<String, Integer>();

		// The ImageView must have a drawable, since its bounds are read directly.
		int drawableWidth = imageView.getDrawable().getBounds().width();
		int drawableHeight = imageView.getDrawable().getBounds().height();

		Matrix m = imageView.getImageMatrix();
		float[] values = new float[10];
		m.getValues(values);
		// Entries 0 and 4 of the 3x3 image matrix are the x and y scales. Bounds of 200x100 with
		// scales of 1.5 give 300x150, truncated toward zero.
		float scaleX = values[0];
		float scaleY = values[4];

		int actualWidth = (int) (drawableWidth * scaleX);
		int actualHeight = (int) (drawableHeight * scaleY);

		result.put("width", actualWidth);
		result.put("height", actualHeight);

		return result;
	}

	/*
	 * 释放对应图像资源
	 */
	public static void releaseImageViewResource(ImageView imageView)
	{
		if (imageView == null)
			return;

		try
		{
			Drawable drawable = imageView.getDrawable();

			if (drawable != null && drawable instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled())
				{
					// The bitmap is detached from the view before recycle so the view does not
					// draw a recycled bitmap. Other drawable types are left alone, and exceptions
					// are dropped.
					imageView.setImageBitmap(null);
					bitmap.recycle();
				}
			}
		}
		catch (Exception e)
		{
			if (e != null)
			{
				e.getMessage();
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// Renders the drawable at its intrinsic size. A drawable that reports no intrinsic size,
		// such as a color drawable with -1, makes createBitmap throw.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Opaque drawables get the smaller RGB_565 format, and all others keep alpha with
		// ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds stay set to the bitmap size after the call.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * when length leq 0,just back a 32 length string
	 * 
	 * @param length
	 * @return
	 */
	public static String generateRandomCode(int length)
	{
		// A random UUID without hyphens is 32 hex characters. Only a length from 1 to 31
		// truncates, so 8 gives the first 8 characters, while 0, a negative value or anything from
		// 32 up returns all 32.
		String code = UUID.randomUUID().toString().replace("-", "");

		if (length > 0 && code.length() > length)
		{
			code = code.substring(0, length);
		}

		return code;
	}

	/*
	 * 增加apk文件成功下载后的提示功能
	 */
	public boolean showApkNotification(Context ctx, String ApkFullFileName, String appname)
	{
		// Unlike the other helpers, this is an instance method, so callers need a DroidUtils
		// object.
		String str_icon = "", description = "", str_appid = "";
		String[] list = new String[]
		{ str_icon, description, str_appid };
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A VIEW intent with the APK MIME type on a file URI asks the system to open the
			// download with the package installer.
			intent.setDataAndType(Uri.parse("file://" + ApkFullFileName), "application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notice names the app and opens the installer on the downloaded file when tapped.
			Notification notification = new Notification.Builder(ctx)
					.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(appname)
					.setContentText("Download complete, tap to install").setContentIntent(pendingIntent).build();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// ONGOING_EVENT and NO_CLEAR keep the notice from being swiped away or removed by
			// clear-all.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.defaults = Notification.DEFAULT_LIGHTS;// 使用默认闪光提示
			notification.ledARGB = Color.BLUE;// 设置闪光
			notification.ledOnMS = 5000; // 闪光时间，毫秒
			// Every call uses notification id 0, so a newer download notice replaces the previous
			// one.
			notificationManager.notify(0, notification);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean isNetworkConnected(Context context)
	{
		// Reports whether the active network is available. A null Context or no active network
		// gives false, while an exception during the lookup counts as connected.
		boolean isNet = false;
		if (context != null)
		{
			try
			{
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null)
				{
					isNet = networkInfo.isAvailable();
				}
				else
				{
					isNet = false;
				}
			}
			catch (Exception e)
			{
				isNet = true;
			}
		}
		return isNet;
	}

	private static Application getApp()
	{
		// Obtains the process's Application by reflection: first
		// ActivityThread.currentApplication, then AppGlobals.getInitialApplication if the first
		// returned null or threw. Null is returned when both attempts fail.
		Application app = null;
		try
		{
			app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null, (Object[]) null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (app == null)
		{
			try
			{
				app = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
						.invoke(null, (Object[]) null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return app;
	}

	/**
	 * 判断是否处于飞行模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAirplaneModeOn(Context context)
	{
		// Reads the airplane-mode setting from Settings.System, treating a missing entry as 0 and
		// any non-zero value as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
				0) != 0;
	}
}
