/*
 * Static helpers used across the app. GetUrlBytes and ReadAll carry HTTP fetches; GetStorageFile
 * places files under the app's private files folder; GetPackageInfo answers the version and
 * install queries; and GetCandidates feeds the random pickers. There are also helpers for view
 * positions, touch feedback, dialogs and opening the store. Most failures are swallowed and turned
 * into null, "", 0 or a default value instead of being thrown.
 */
package my.card.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MyTools {

	// 取出 tag 與 end 之間的字串，找不到時傳回 ""
	public static String CutString2(String src, String tag, String end) {
		// Example: CutString2("a[x]b", "[", "]") gives start 1, then 2, and stop 3, which yields
		// "x".
		int start = src.indexOf(tag);
		if (start < 0)
			return "";
		start += tag.length();
		// The search for end begins after the tag, so a tag equal to end still works.
		int stop = src.indexOf(end, start);
		return stop < 0 ? "" : src.substring(start, stop);
	}

	public static boolean isInternetConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when the phone is offline.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	static byte[] GetUrlBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading are each limited to 10 seconds.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any response other than 200 returns null, and finally disconnects in every case.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return ReadAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	// 網頁內容，失敗時傳回 null
	public static String GetUrlData(String url) {
		try {
			byte[] data = GetUrlBytes(url);
			// The body is always decoded as UTF-8, whatever the server declares.
			return data == null ? null : new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap loadImageFromUrl(String url) {
		try {
			byte[] data = GetUrlBytes(url);
			// decodeByteArray returns null for data that is not an image.
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] ReadAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until the stream ends. The stream is closed in finally, so every caller hands
			// it over.
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	// "key=value" 陣列轉成 Hashtable，沒有分隔字元的項目略過
	public static Hashtable<String, String> ConvertToHashTable(String[] values, String sep) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for (String v : values) {
			// An index above 0 also skips entries that start with the separator. "a=1" with "="
			// gives key "a" and value "1", "=1" is skipped, and a later duplicate key overwrites
			// the earlier one.
			int i = v.indexOf(sep);
			if (i > 0)
				ht.put(v.substring(0, i), v.substring(i + sep.length()));
		}
		return ht;
	}

	static File GetStorageFile(Context c, String Dir, String FileName) {
		// The path is getFilesDir()/Dir/FileName.
		return new File(new File(c.getFilesDir(), Dir), FileName);
	}

	public static String GetTextFromStorage(Context c, String Dir, String FileName) {
		try {
			// A missing file or a read error gives "".
			return new String(Files.readAllBytes(GetStorageFile(c, Dir, FileName).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static void SaveTextToStorage(Context c, String Text, String Dir, String FileName) {
		try {
			File f = GetStorageFile(c, Dir, FileName);
			// Dir is created first when needed. Files.write replaces any existing content.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), Text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap GetBitmapFromStorage(Context c, String Dir, String FileName) {
		File f = GetStorageFile(c, Dir, FileName);
		// A missing file gives null without an attempt to decode it.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public static void SaveBitmapToStorage(Context c, Bitmap bm, String Dir, String FileName) {
		try {
			File f = GetStorageFile(c, Dir, FileName);
			f.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(f);
			// PNG is lossless, so the quality value has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String GetRawFileText(Context c, int ResId) {
		try {
			// ReadAll closes the raw resource stream.
			return new String(ReadAll(c.getResources().openRawResource(ResId)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static Bitmap getBitmapFromAsset(Context c, String FilePath) throws IOException {
		// Throws IOException when the asset does not exist; Card's getView catches it.
		InputStream is = c.getAssets().open(FilePath);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	// 找不到時傳回 0
	public static int getResourceIdByName(Context c, String Type, String Name) {
		// getIdentifier returns 0 when no resource has that name.
		return c.getResources().getIdentifier(Name, Type, c.getPackageName());
	}

	static PackageInfo GetPackageInfo(Context c, String PkgName) {
		try {
			// An empty name looks up this app's own package. An uninstalled package gives null.
			return c.getPackageManager().getPackageInfo(PkgName.isEmpty() ? c.getPackageName() : PkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String GetAppVerStr(Context c) {
		PackageInfo pi = GetPackageInfo(c, "");
		return pi == null ? "" : pi.versionName;
	}

	public static int GetAppVerCode(Context c) {
		PackageInfo pi = GetPackageInfo(c, "");
		return pi == null ? 0 : pi.versionCode;
	}

	// PkgName 為 "" 時是本程式
	public static Date GetAppFirstInstallTime(Context c, String PkgName) {
		PackageInfo pi = GetPackageInfo(c, PkgName);
		// An unknown package gives Date(0).
		return new Date(pi == null ? 0 : pi.firstInstallTime);
	}

	// d1 - d2 的天數
	public static long GetDaysBetweenTwoDate(Date d1, Date d2) {
		// Integer division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1.
		return (d1.getTime() - d2.getTime()) / (24L * 60 * 60 * 1000);
	}

	public static String GetDaysBetweenTwoDate2(Date d1, Date d2) {
		return "" + GetDaysBetweenTwoDate(d1, d2);
	}

	public static boolean CheckAppExist(Context c, String PkgName) {
		// An empty name returns false without a lookup.
		return !PkgName.isEmpty() && GetPackageInfo(c, PkgName) != null;
	}

	public static void RunApp(Context c, String PkgName) {
		// A package with no launch intent is silently ignored.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(PkgName);
		if (intent != null)
			c.startActivity(intent);
	}

	public static void GotoPlayMarket(Context c) {
		GotoPlayMarket(c, c.getPackageName());
	}

	public static void GotoPlayMarket(Context c, String PkgName) {
		try {
			// The store app's link is tried first. If no app can handle it, the store's web page
			// is opened in the browser.
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PkgName)));
		} catch (ActivityNotFoundException e) {
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PkgName)));
		}
	}

	public static void QuitApp(Activity activity) {
		// Closes this activity and every activity below it in the task that shares its affinity.
		activity.finishAffinity();
	}

	public static void ShowDialog1(Context c, String Title, String Msg) {
		new AlertDialog.Builder(c).setTitle(Title).setMessage(Msg).setPositiveButton("OK", null).show();
	}

	public static void ShowDialog2(Context c, int TitleResId, int MsgResId) {
		ShowDialog1(c, c.getString(TitleResId), c.getString(MsgResId));
	}

	public static int TryParseInt(String s, int DefaultValue) {
		try {
			// The text is trimmed first. Null or non-numeric text gives DefaultValue.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return DefaultValue;
		}
	}

	public static String GetScreenSize(Context c) {
		// Only the size bits are compared, so an undefined size reports "normal".
		switch (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "normal";
		}
	}

	public static int GetPixFromDipResource(Context c, int DimenResId) {
		return c.getResources().getDimensionPixelSize(DimenResId);
	}

	/**
	 * Builds min to max inclusive. Excluded values are removed by value, because Integer.valueOf
	 * selects remove(Object) instead of remove by index. Values in avoid are then removed and the
	 * list is shuffled.
	 */
	static List<Integer> GetCandidates(int min, int max, int[] exclude, List<Integer> avoid) {
		List<Integer> al = new ArrayList<Integer>();
		for (int i = min; i <= max; i++)
			al.add(i);
		if (exclude != null)
			for (int v : exclude)
				al.remove(Integer.valueOf(v));
		if (avoid != null)
			al.removeAll(avoid);
		Collections.shuffle(al);
		return al;
	}

	// min~max 之間 count 個不重複的亂數 (不含 exclude)
	public static Integer[] GetRandomCount(int min, int max, int count, int[] exclude) {
		List<Integer> al = GetCandidates(min, max, exclude, null);
		// With fewer candidates than count, all of them are returned. For min 1, max 5, count 3
		// and exclude {2}, three of {1, 3, 4, 5} come back in random order.
		al = al.subList(0, Math.min(count, al.size()));
		return al.toArray(new Integer[al.size()]);
	}

	/**
	 * count distinct values from min~max: the MustInclude values first, in their order, then random
	 * others, none of them in avoid.
	 */
	public static List<Integer> GetRandomCount2(int min, int max, int count, int[] MustInclude, List<Integer> avoid) {
		List<Integer> al = new ArrayList<Integer>();
		// MustInclude must not be null. Its duplicates are dropped, and its values are kept even
		// when out of range, in avoid or beyond count. For count 4 and MustInclude {3, 3, 7}
		// within 1 to 5, the result is [3, 7] plus two random values from {1, 2, 4, 5}.
		for (int v : MustInclude)
			if (!al.contains(v))
				al.add(v);
		for (int v : GetCandidates(min, max, MustInclude, avoid)) {
			// Random values are added only until the list reaches count.
			if (al.size() >= count)
				break;
			al.add(v);
		}
		return al;
	}

	public static int getRelativeLeft(View v) {
		// Adds up the left offsets of each parent until the parent is the root view or not a View.
		// Example: left 10 inside a parent at 20 whose parent is the root gives 30. Scroll and
		// translation are not included.
		if (v.getParent() == v.getRootView() || !(v.getParent() instanceof View))
			return v.getLeft();
		return v.getLeft() + getRelativeLeft((View) v.getParent());
	}

	public static int getRelativeTop(View v) {
		if (v.getParent() == v.getRootView() || !(v.getParent() instanceof View))
			return v.getTop();
		return v.getTop() + getRelativeTop((View) v.getParent());
	}

	// 按下時變暗
	public static void addClickEffectToImageView(ImageView iv) {
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed image gets a color filter, which is cleared on UP or CANCEL.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setColorFilter(0x55000000);
				else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
					((ImageView) v).clearColorFilter();
				// Returning false lets the normal click still happen.
				return false;
			}
		});
	}

	public static void addClickEffectToView(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					v.setAlpha(0.6f);
				else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
					v.setAlpha(1f);
				// Returning false lets the normal click still happen.
				return false;
			}
		});
	}

	public static void SetClickableToViewGroup(ViewGroup vg, boolean clickable) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			// Recurses through all descendants. vg itself is left unchanged.
			v.setClickable(clickable);
			if (v instanceof ViewGroup)
				SetClickableToViewGroup((ViewGroup) v, clickable);
		}
	}
}
