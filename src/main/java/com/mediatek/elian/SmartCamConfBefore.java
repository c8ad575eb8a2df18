/*
 * Lists nearby Wi-Fi networks so the user can pick one to pass to SmartCamConfig, with a manual
 * route to SmartCamConfigManually. onCreate shows the spinner, turns Wi-Fi on if it is off,
 * registers WifiScanReceiver and starts a scan. Each scan broadcast gathers the non-empty SSIDs.
 * The first non-empty batch fills the list, unregisters the receiver, hides the spinner and
 * reveals the manual button. onPause and onResume unregister and re-register the receiver. The
 * dialog helpers share the dialog field with their OK listeners.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevex.vmcam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SmartCamConfBefore extends Activity
{

	private String wifiSSID;
	private ListView mylistview;
	WifiScanReceiver wifiReciever;
	WifiManager wifi;
	private String[] wifiSSIDArray;
	public  TextView textStatus;
	public  Button  manuallySetWifi;
	private Handler handler;
	private Runnable runnable;
	List<WifiConfiguration> savedNetworks;
	private boolean wasWifiEnabled;
	private String selectedIp;
	private String uPsw;
	private String uSSID;
	private CustomProgressBar customBar;
	public Dialog dialog;
	/**
	 * While false, the Up button does nothing. It is set true at the end of onCreate, after the
	 * list is shown, on pause and on manual setup.
	 */
	private boolean isCallApi =false;
	String[] wifis;
	private int scanWifiCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartcamconfigbefore);
		customBar = new CustomProgressBar(SmartCamConfBefore.this);

		try {
			// getExtras() returns null when the intent has no extras. The catch then leaves
			// selectedIp null, and that null is forwarded as selectedIpAddr.
			this.selectedIp = getIntent().getExtras().getString("selectedIp");
		} catch (Exception e) {

		}

		initcomponent();
		initActionBar(getResources().getString(R.string.wifi_instructions));

		// Set after initcomponent cleared it, so Up can finish the activity as soon as onCreate
		// returns.
		isCallApi = true;



	}
	private void displayMsg(String string) {
		Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_SHORT).show();

	}
	public void clickManuallyWifiSetup(View view)
	{
		isCallApi = true;
		// Manual setup opens only when ConnectionDetector reports a connection; otherwise a toast
		// is shown.
		if(new ConnectionDetector(this).isConnectingToInternet()) {


			Intent intent = new Intent(this, SmartCamConfigManually.class);
			intent.putExtra("selectedIpAddr", selectedIp);
			startActivity(intent);

		} else {

			displayMsg(getResources().getString(R.string.alert_msg_nointernet));
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
	}


	public void initActionBar(String actionBarTitle) {
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(actionBarTitle);
		getActionBar().setIcon(R.drawable.camera_small);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#04A0E5"));
		getActionBar().setBackgroundDrawable(colorDrawable);
	}

	private void initcomponent() {
		textStatus = (TextView) findViewById(R.id.txtCamStatus1);
		manuallySetWifi = (Button) findViewById(R.id.btn_manually_setupwifi);
		mylistview = (ListView)findViewById(R.id.lstwifinetwork);

		customBar.CustomProgressBarVisibility(true);	//customBar :- ProgressBar
		isCallApi = false;

		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// Holds the state from before this screen turned Wi-Fi on; saveWifiState overwrites it
		// later.
		wasWifiEnabled = wifi.isWifiEnabled();

		if (!wasWifiEnabled){

			wifi.setWifiEnabled(true);

		}

		wifiReciever = new WifiScanReceiver();
		// The receiver is registered before startScan so this scan's results broadcast is not
		// missed.
		registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi.startScan();

	}

	/**
	 * An empty string, meaning no named networks, changes nothing: the spinner stays up and the
	 * receiver waits for the next scan. Example: "Home\nCam\nHome\n" splits into Home, Cam, Home,
	 * because split drops the trailing empty piece, and deduplication leaves two entries.
	 */
	private void setScanWifiListAndConnectUsingUuid(String result) {
		if (!result.equals("")) {
			wifiSSIDArray = result.split("\n");
			// drop duplicate SSIDs
			wifiSSIDArray = new HashSet<String>(Arrays.asList(wifiSSIDArray)).toArray(new String[0]);
			List<String> wifis = new ArrayList<String>();
			Collections.addAll(wifis, wifiSSIDArray);
			try {
				// Removes only the first equal entry and returns false when none matches.
				wifis.remove(wifiSSID);
			} catch (Exception e) {

			}
			wifiSSIDArray = wifis.toArray(new String[wifis.size()]);
			this.setScanWifiListview();
			// Further scan broadcasts cannot rebuild the list until onResume registers the
			// receiver again.
			unregisterReceiver(wifiReciever);

			customBar.CustomProgressBarVisibility(false);
			manuallySetWifi.setVisibility(View.VISIBLE);
			textStatus.setText(getResources().getString(R.string.wifi_btn_smartcam_label1));
			isCallApi = true;

		}
	}

	/**
	 * Joins an open or WEP network, quoting the SSID and key as WifiConfiguration expects for text
	 * values. After addNetwork it finds the configured entry with the matching quoted SSID and
	 * snapshots the Wi-Fi state. It then enables that entry alone, blocks the calling thread for
	 * two seconds and restores the snapshot. If no entry matches, nothing happens; exceptions are
	 * swallowed.
	 */
	public void connectToAP(String networkSSID, String networkPasskey) {

		try{
			WifiConfiguration conf = new WifiConfiguration();
			conf.SSID = "\"" + networkSSID + "\"";
			conf.wepKeys[0] = "\"" + networkPasskey + "\"";
			conf.wepTxKeyIndex = 0;
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

			wifi.addNetwork(conf);
			List<WifiConfiguration> list = wifi.getConfiguredNetworks();

			for( WifiConfiguration i : list ) {
				if(i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
					saveWifiState();
					// true disables all other configured networks; restoreSavedWifiState
					// re-enables those that were current or enabled.
					wifi.enableNetwork(i.networkId, true);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					restoreSavedWifiState();

					return;
				}
			}
		}
		catch(Exception ex){

		}
	}



	public void SpecificSSIDConnect(String deviceSsid)
	{


		connectToAP(deviceSsid,"");


	}


	/**
	 * Must run before enableNetwork so the snapshot holds the statuses from before the switch.
	 */
	private void saveWifiState() {
		wasWifiEnabled = wifi.isWifiEnabled();

		savedNetworks = wifi.getConfiguredNetworks();
	}

	/**
	 * Turns Wi-Fi off only if it was off at the snapshot. It re-enables each saved network marked
	 * CURRENT or ENABLED without disabling the others; a null snapshot skips the loop.
	 */
	private void restoreSavedWifiState() {
		if (!wasWifiEnabled) {
			wifi.setWifiEnabled(false);
		}

		if (savedNetworks != null) {
			for (int i = 0; i < savedNetworks.size(); i++) {
				if (savedNetworks.get(i).status == WifiConfiguration.Status.CURRENT
						|| savedNetworks.get(i).status == WifiConfiguration.Status.ENABLED) {
					wifi.enableNetwork(savedNetworks.get(i).networkId, false);
				}
			}
		}
	}

	private class WifiScanReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			List<ScanResult> wifiScanList = null;
			try {
				wifiScanList = wifi.getScanResults();
			} catch (Exception ex) {
				if (ex != null) {
					ex.printStackTrace();
				}

			}
			StringBuffer scanList = new StringBuffer();
			if (wifiScanList != null)
			{

				// Walks the results from last to first, so SSIDs are appended in reverse scan
				// order; results with empty SSIDs are skipped.
				for (int i = wifiScanList.size() - 1; i >= 0; i--) {
					ScanResult scanResult = wifiScanList.get(i);
					if (scanResult != null) {
						if (!TextUtils.isEmpty(scanResult.SSID)) {
							scanList.append(scanResult.SSID + "\n");
						}
					}
				}
			}

			setScanWifiListAndConnectUsingUuid(scanList.toString());

		}
	}

	private void setScanWifiListview() {

		mylistview.setVisibility(View.VISIBLE);
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.centertextlayout,R.id.text1, wifiSSIDArray);
		mylistview.setAdapter(listAdapter);

		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				String selectedItem = wifiSSIDArray[position];

				Intent intent = new Intent(SmartCamConfBefore.this, SmartCamConfig.class);
				intent.putExtra("selectedSsid", selectedItem);
				intent.putExtra("selectedIpAddr", selectedIp);
				startActivity(intent);

			}
		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Returning false leaves the event unconsumed whether or not finish() ran.
				if (isCallApi) {
					finish();
				}

				break;

		}
		return false;
	}

	/**
	 * Returns "3" when the capabilities mention WPA, which also matches WPA2, "2" for WEP only,
	 * and "1" otherwise. It also returns "1" when the SSID is absent from the last scan. Example:
	 * "[WPA2-PSK-CCMP][ESS]" gives "3".
	 */
	public String getSsidSucurityType(String sSSID) {
		List<ScanResult> networkList = wifi.getScanResults();
		if (networkList != null) {
			for (ScanResult network : networkList) {
				if (network.SSID.equals(sSSID)) {
					if (network.capabilities.contains("WPA")) {
						return "3";
					} else {
						if (network.capabilities.contains("WEP")) {
							return "2";
						}
						return "1";
					}

				}
			}
		}

		return "1";
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();


		try {
			handler.removeCallbacks(runnable);
		}catch (Exception e){}

	}

	/**
	 * Shows a one-button message dialog. OK dismisses it and finishes the activity only when msg
	 * equals the wifi_msg_wifisetupsuccess string; otherwise OK just dismisses. Each call replaces
	 * the dialog field.
	 */
	public void createDialogAfterStatusForWifi(String msg){

		try {
			dialog = new Dialog(SmartCamConfBefore.this,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.layout_cust_dialog);
			dialog.setCancelable(true);
			initDialogAfterStatusForWifi(msg);


			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e){}

	}

	View.OnClickListener clickOkOnWifiStatusSuccess = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			}catch (Exception e){}
			finish();
		}
	};
	View.OnClickListener clickOkOnWifiStatusFail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			}catch (Exception e){}

		}
	};
	private void initDialogAfterStatusForWifi(String msg){

		try {


			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);
			TextView   tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);

			tv_title.setText(msg);

			if(msg.equals(getResources().getString(R.string.wifi_msg_wifisetupsuccess))){
				tv_ok.setOnClickListener(clickOkOnWifiStatusSuccess);
			}else{
				tv_ok.setOnClickListener(clickOkOnWifiStatusFail);
			}

		}catch (Exception e){ }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws when the receiver is not registered, as after the list was
		// shown; the catch absorbs that.
		try{unregisterReceiver(wifiReciever);}catch (Exception e){}
		isCallApi =true;
		}

	@Override
	protected void onResume() {


			try{registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));}catch (Exception e){}

		super.onResume();
	}
	/**
	 * Same dialog as createDialogAfterStatusForWifi, but OK always dismisses and finishes.
	 */
	public void createDialog(String msg){

		try {   dialog = new Dialog(SmartCamConfBefore.this,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.layout_cust_dialog);
			dialog.setCancelable(true);
			initDialogComponent(msg);
			if(!dialog.isShowing())
				dialog.show();
		}catch (Exception e){}

	}
	private void initDialogComponent(String msg){

		try{
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);
			TextView   tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);
			tv_title.setText(msg);
			tv_ok.setOnClickListener(clickOkOnFinish);

		}catch (Exception e){

		}
	}
	View.OnClickListener clickOkOnFinish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			}catch (Exception e){}
			finish();
		}
	};

}
