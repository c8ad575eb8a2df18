/*
 * Finds cameras on the local network with HiSearchSDK and lists them, so that tapping one opens
 * LocalCameraPlayer with its uid and IP. A search starts in onStart when there is a connection,
 * and again from the refresh menu item. Each search clears the shared list, starts a fresh SDK
 * instance and posts one delayed runnable on the handler. That runnable stops the SDK and shows
 * either the collected list or the no-camera text. SearchCamera fills the list with one entry per
 * uid, and onStop cancels the pending runnable and stops the SDK.
 */
package com.cylevex.vmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.tools.HiSearchSDK;
import com.mediatek.elian.ConnectionDetector;
import com.mediatek.elian.CustomProgressBar;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Replaced with a new instance on every search and null until the first one, so a stop()
	 * before then throws NullPointerException, which its catch block swallows.
	 */
	private HiSearchSDK searchSDK;
	private CustomProgressBar customBar;
	/**
	 * Shared by the SDK callback, which appends to it, the adapter and the click listener, which
	 * index into it; it is cleared at the start of each search.
	 */
	private List<AmbicamList> list;
	ListView lv;

	/**
	 * Created with the looper of the thread that builds the activity, so the delayed end-of-search
	 * runnables run on that thread.
	 */
	final Handler handler = new Handler();
	Context context;

	private TextView txtNoCam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		context = this;

		customBar = new CustomProgressBar(this);
		list = new LinkedList<AmbicamList>();

		lv = (ListView) findViewById(R.id.listView);

		txtNoCam = (TextView) findViewById(R.id.txtNoCam);

		setTitle("Search Camera");
		// The position indexes list directly, which matches the rows because the adapter is built
		// from that same list; any exception is swallowed and nothing opens.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				try {
					String uid = list.get(position).uuid;
					String ip = list.get(position).ip;
					Intent intent = new Intent(MainActivity.this,
							LocalCameraPlayer.class);
					intent.putExtra("cameraUid", uid);
					intent.putExtra("cameraIp", ip);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is titled "Setting", but its listener restarts the search; because the listener
		// returns true, the click never reaches onOptionsItemSelected.
		menu.add("Setting").setIcon(R.drawable.refresh_icon).setVisible(true)
				.setOnMenuItemClickListener(clickonRefreshList)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	MenuItem.OnMenuItemClickListener clickonRefreshList = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Clearing the list and detaching the adapter removes old rows while the progress bar
			// shows.
			list.clear();
			try {
				lv.setAdapter(null);
			} catch (Exception e) {
			}
			customBar.CustomProgressBarVisibility(true);
			try {
				// Stops the previous search before a new SDK instance replaces it.
				searchSDK.stop();
			} catch (Exception e) {
			}
			try {
				searchSDK = new HiSearchSDK(new SearchCamera());
				searchSDK.search2();
			} catch (Exception e) {
			}
			// Results are collected for 5000 ms, then the search is stopped and the list is shown.
			// No rows appear before that; the end of an earlier search still running is dropped.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				public void run() {

					try {
						searchSDK.stop();
					} catch (Exception e) {

					}
					customBar.CustomProgressBarVisibility(false);
					// A new adapter is built over the list gathered during the last 5000 ms.
					lv.setAdapter(new CustomAdapter(MainActivity.this, list));

					if (list.size() == 0) {
						lv.setVisibility(View.INVISIBLE);
						txtNoCam.setVisibility(View.VISIBLE);
					} else {
						txtNoCam.setVisibility(View.INVISIBLE);
						lv.setVisibility(View.VISIBLE);
					}
				}
			}, 5000);
			return true;
		}
	};

	public class AmbicamList {
		public String uuid = null;
		public String ip = null;
	}

	class SearchCamera implements HiSearchSDK.ISearchResult {

		/**
		 * Called once for each camera that answers; a linear scan compares uids ignoring case, so
		 * repeated replies from one camera add one row.
		 */
		public void onReceiveSearchResult(HiSearchSDK.HiSearchResult pHiclient) {
			String uid = pHiclient.uid;
			String ip = pHiclient.ip;
			AmbicamList al = new AmbicamList();
			al.uuid = uid;
			al.ip = ip;

			boolean flag = false;

			// skip cameras already found during this search
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).uuid.equalsIgnoreCase(uid)) {
					flag = true;
					break;
				}
			}
			if (!flag)
				list.add(al);
		}
	}

	private void displayMsg(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same reset as the refresh listener, so rows from an earlier visit are not shown while
		// searching.
		list.clear();
		try {
			lv.setAdapter(null);
		} catch (Exception e) {
		}
		customBar.CustomProgressBarVisibility(true);

		ConnectionDetector CD;
		CD = new ConnectionDetector(MainActivity.this);
		Boolean isNet = CD.isConnectingToInternet();
		
		
		// The list was just cleared, so this branch always shows the no-camera text along with the
		// toast.
		if (!isNet) {
			customBar.CustomProgressBarVisibility(false);
			displayMsg(getResources().getString(R.string.alert_msg_nointernet));
			if (list.size() == 0) {
				lv.setVisibility(View.INVISIBLE);
				txtNoCam.setVisibility(View.VISIBLE);
			} else {
				txtNoCam.setVisibility(View.INVISIBLE);
				lv.setVisibility(View.VISIBLE);
			}
		} else {

			
			// Same search sequence as the refresh listener: stop, recreate, search, then show
			// results after 5000 ms.
			try {
				searchSDK.stop();
			} catch (Exception e) {
			}
			try {
				searchSDK = new HiSearchSDK(new SearchCamera());
				searchSDK.search2();
			} catch (Exception e) {
			}
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				public void run() {

					try {
						searchSDK.stop();
					} catch (Exception e) {

					}
					customBar.CustomProgressBarVisibility(false);
					lv.setAdapter(new CustomAdapter(MainActivity.this, list));

					if (list.size() == 0) {
						lv.setVisibility(View.INVISIBLE);
						txtNoCam.setVisibility(View.VISIBLE);
					} else {
						txtNoCam.setVisibility(View.INVISIBLE);
						lv.setVisibility(View.VISIBLE);
					}
				}
			}, 5000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// a search left unfinished ends here; onStart searches again
		handler.removeCallbacksAndMessages(null);
		// Hides the progress bar so it is not left showing when the activity returns.
		customBar.CustomProgressBarVisibility(false);
		try {
			searchSDK.stop();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button closes this screen; every path returns false.
		case android.R.id.home:
			finish();
			break;
		}

		return false;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Styles the action bar each time a title is set; any exception, such as when there is no
		// action bar, is swallowed and leaves the bar unchanged.
		try {

			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);

			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setIcon(R.drawable.camera_small);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#04A0E5")));

			getActionBar().setTitle(title);

		} catch (Exception e) {
		}
	}
}
