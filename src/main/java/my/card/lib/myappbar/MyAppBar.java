/*
 * Fetches a list of promoted apps and lays out one square icon per app in a horizontal bar. Start
 * reads MyAppBarPage on a background thread and posts the text to the main thread, which stores it
 * and calls Refresh. Refresh sorts the lines into three lists (new uninstalled, other uninstalled,
 * installed) and uses this app's own line only to set gv.UpdateFlag. GetAllObjs joins the lists in
 * that order, and the bar, the item click listener and the grid adapter all follow it.
 */
package my.card.lib.myappbar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.ui.SquareFrameLayout;

/**
 * Bar of the maker's other apps, read from the list at MyAppBarPage: one app a line,
 * "package|name|icon url|version code|Y when new". Installed apps show their own icon
 * (LoaderAppIcon), the others a downloaded one (LoaderImageView); a tap opens the app or its store
 * page.
 */
public class MyAppBar extends LinearLayout {
	/**
	 * Must be set before Start; it is the address passed to GetUrlData.
	 */
	public String MyAppBarPage = "";
	public boolean CheckNewVersion = false;
	public boolean LoadSuccessed = false;
	public ArrayList<FrameLayout> alObjs_NotExist_New = new ArrayList<FrameLayout>();
	public ArrayList<FrameLayout> alObjs_NotExist = new ArrayList<FrameLayout>();
	public ArrayList<FrameLayout> alObjs_Exist = new ArrayList<FrameLayout>();
	public AdapterView.OnItemClickListener AppItemClickListener;

	Context mContext;
	GlobalVariable gv;
	String AppListData = "";
	/**
	 * Blocks a second fetch while one is running. It is cleared on the main thread when the result
	 * arrives, whether or not the fetch succeeded.
	 */
	boolean isLoading = false;

	public MyAppBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		gv = (GlobalVariable) context.getApplicationContext();
		setOrientation(HORIZONTAL);

		// Positions follow the order of GetAllObjs, as in the grids that list these apps.
		AppItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OpenApp((String) GetAllObjs(false).get(position).getTag());
			}
		};
	}

	public void Start() {
		// Without a connection nothing is fetched and the bar stays as it was.
		if (isLoading || !MyTools.isInternetConnected(mContext))
			return;
		isLoading = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String data = MyTools.GetUrlData(MyAppBarPage);
				handler.post(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						// A null or empty result keeps the previous list and views, and
						// LoadSuccessed keeps its last value.
						if (data != null && !data.isEmpty()) {
							AppListData = data;
							LoadSuccessed = true;
							Refresh();
						}
					}
				});
			}
		}.start();
	}

	// 依目前安裝狀態重新分類
	public void Refresh() {
		alObjs_NotExist_New.clear();
		alObjs_NotExist.clear();
		alObjs_Exist.clear();
		// All three lists and the views are rebuilt from AppListData, so Refresh can run again
		// when install states change.
		removeAllViews();

		for (String line : AppListData.split("\n")) {
			// For example, "pkg|Name|icon|12|Y" splits into 5 fields; lines with fewer fields,
			// such as a blank line, are skipped.
			String[] fields = line.trim().split("\\|");
			if (fields.length < 5)
				continue;
			final String pkg = fields[0];
			if (pkg.equals(mContext.getPackageName())) {
				// Compares the listed version code with the running app's own; UserNotify reads
				// the UpdateFlag set here.
				if (CheckNewVersion && MyTools.TryParseInt(fields[3], 0) > MyTools.GetAppVerCode(mContext))
					gv.UpdateFlag = true;
				continue;
			}
			FrameLayout fl = new FrameLayout(mContext);
			// The tag holds the package name, which the item click listener reads back by
			// position.
			fl.setTag(pkg);
			if (MyTools.CheckAppExist(mContext, pkg)) {
				fl.addView(new LoaderAppIcon(mContext, pkg));
				alObjs_Exist.add(fl);
			} else {
				fl.addView(new LoaderImageView(mContext, fields[2], true, true));
				(fields[4].equals("Y") ? alObjs_NotExist_New : alObjs_NotExist).add(fl);
			}
			fl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenApp(pkg);
				}
			});
		}

		// Every icon gets a fixed square size from MyAppBarIconSize.
		int size = getResources().getDimensionPixelSize(R.dimen.MyAppBarIconSize);
		for (FrameLayout fl : GetAllObjs(false))
			addView(fl, new LinearLayout.LayoutParams(size, size));
	}

	ArrayList<FrameLayout> GetAllObjs(boolean isNotExistOnly) {
		// Returns a new list on each call, so callers can keep or change it without touching the
		// three lists.
		ArrayList<FrameLayout> al = new ArrayList<FrameLayout>(alObjs_NotExist_New);
		al.addAll(alObjs_NotExist);
		if (!isNotExistOnly)
			al.addAll(alObjs_Exist);
		return al;
	}

	void OpenApp(String pkg) {
		// Install state is checked again at tap time, so an app installed since Refresh is
		// launched rather than sent to its store page.
		if (MyTools.CheckAppExist(mContext, pkg))
			MyTools.RunApp(mContext, pkg);
		else
			MyTools.GotoPlayMarket(mContext, pkg);
	}

	// 推廣 App 的 Grid (isNotExistOnly: 只列未安裝的)
	public BaseAdapter GetMyPromoteAppsGridViewAdapter(final Activity activity, boolean isNotExistOnly) {
		// The list is taken when the adapter is made, so a later Refresh does not change what this
		// adapter shows.
		final ArrayList<FrameLayout> alObjs = GetAllObjs(isNotExistOnly);
		return new BaseAdapter() {
			public int getCount() {
				return alObjs.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// No convertView reuse: each call inflates a new item and clones the icon, because
				// the original icon already has its bar frame as parent.
				View v = View.inflate(activity, R.layout.x_myapps_item, null);
				SquareFrameLayout sflItem = (SquareFrameLayout) v.findViewById(R.id.sflItem);
				View icon = alObjs.get(position).getChildAt(0);
				// Each child here is a LoaderAppIcon or a LoaderImageView, matching the two
				// branches in Refresh.
				FrameLayout flClone = icon instanceof LoaderAppIcon ? ((LoaderAppIcon) icon).CloneView(true)
						: ((LoaderImageView) icon).CloneView();
				if (flClone != null)
					sflItem.addView(flClone);
				return v;
			}
		};
	}
}
