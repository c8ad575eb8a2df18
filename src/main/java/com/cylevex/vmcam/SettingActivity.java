/*
 * Shows the Wi-Fi network the phone is on, plus the camera uid and IP received as the extras
 * "selectedUid" and "selectedIp". Tapping the Wi-Fi setup row opens a username and password
 * dialog. Only when the trimmed input equals a fixed pair does continueClickEvent run. On API 23
 * and above, that method first requires the network location provider to be on; then it starts
 * SmartCamConfBefore with the camera IP. Otherwise the user gets a toast or a location-settings
 * prompt.
 */
package com.cylevex.vmcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.SmartCamConfBefore;

public class SettingActivity extends Activity {

	private TextView txtCamSSID;
	private TextView txtCamUdid;
	private TextView txtCamIp;
	private Context mContext;
	private String cameraIpAddr;
	private String cameraUid;
	/**
	 * ll_wifisetup is the tappable row that opens the credential dialog.
	 */
	private LinearLayout ll_wifisetup, ll_setwifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mContext = this;
		// getConnectedWifi reads mContext, so mContext must be set on the line above first or the
		// call would throw.
		String ssid = getConnectedWifi();
		txtCamSSID = (TextView) findViewById(R.id.textssid);
		txtCamSSID.setText(ssid);

		txtCamUdid = (TextView) findViewById(R.id.textUDID);
		txtCamIp = (TextView) findViewById(R.id.textCamIp);

		// Both keys must match the extras the launching screen puts on its intent.
		cameraUid = getIntent().getStringExtra("selectedUid");
		cameraIpAddr = getIntent().getStringExtra("selectedIp");


		txtCamUdid.setText(cameraUid);
		txtCamIp.setText(cameraIpAddr);

		ll_wifisetup = (LinearLayout) findViewById(R.id.ll_wifisetup);
		ll_wifisetup.setOnClickListener(clickOnWifiSetup);

		setTitle("Settings");
	}

	View.OnClickListener clickOnWifiSetup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// get prompts.xml view
			LayoutInflater li = LayoutInflater.from(mContext);
			// Inflated without a parent because the dialog supplies its own container.
			View promptsView = li.inflate(R.layout.prompts, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);

			// set prompts.xml to alertdialog builder
			alertDialogBuilder.setView(promptsView);

			// Looked up in promptsView, not in the activity layout, because the fields live in the
			// dialog.
			final EditText userUsername = (EditText) promptsView
					.findViewById(R.id.edtUsername);

			final EditText userPassword = (EditText) promptsView
					.findViewById(R.id.edtPassword);

			// set dialog message
			alertDialogBuilder.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Both fields are trimmed first, so input of only spaces
									// counts as empty and shows the prompt; the OK button closes
									// the dialog either way.
									if (userUsername.getText().toString()
											.trim().length() == 0
											|| userPassword.getText()
													.toString().trim().length() == 0) {
										displayMsg("Enter username and password");
									} else {
										// Trimmed, case-sensitive exact match on both values; only
										// a match continues to the Wi-Fi setup flow.
										if (userUsername.getText().toString()
												.trim().equals("admin")
												&& userPassword.getText()
														.toString().trim()
														.equals("YOUR_SETTINGS_PASSWORD")) {
											continueClickEvent();
										} else {
											displayMsg("Invalid username or password");
										}
									}
								}
							})

					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// cancel() closes the dialog without opening the setup screen.
									dialog.cancel();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	};

	
	
	
	/**
	 * getSSID returns the name wrapped in double quotes when it is a readable name, so a network
	 * named Home comes back as "Home" and is shown as Home.
	 */
	private String getConnectedWifi() {

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID().replace("\"", "");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same up-button handling as the main screen: finish and return false.
		case android.R.id.home:
			finish();
			break;
		}

		return false;
	}

	// -------- CommonActionBar -----------------//
	@Override
	public void setTitle(CharSequence title) {
		// Same action bar styling as the main screen; failures are swallowed.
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

	private void displayMsg(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Opens the setup screen only after the credential check; any exception is printed and nothing
	 * opens.
	 */
	public void continueClickEvent() {
		try {
			// from API 23 the network location provider must be on for Wi-Fi setup
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				LocationManager lm = (LocationManager) getApplicationContext()
						.getSystemService(Context.LOCATION_SERVICE);
				// Starts as false, so if isProviderEnabled throws, the provider is treated as off
				// and the prompt is shown.
				boolean network_enabled = false;

				try {

					network_enabled = lm
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}
				if (!network_enabled) {
					AlertDialog.Builder dialogLoc = new AlertDialog.Builder(
							SettingActivity.this);
					dialogLoc
							.setMessage("Enable Location Service For Wifi Setup on android Version 23 and above Devices");
					// Enable only opens the location settings screen; after coming back, the user
					// must tap the row and enter the credentials again.
					dialogLoc.setPositiveButton("Enable",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									try {
										Intent myIntent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(myIntent);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
					dialogLoc.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
								}
							});
					dialogLoc.show();
				} else {
					// Only the IP is passed on; the camera uid is not sent to the setup screen.
					Intent intent = new Intent(SettingActivity.this,
							SmartCamConfBefore.class);
					intent.putExtra("selectedIp", cameraIpAddr);
					startActivity(intent);
				}
			} else {
				// Below API 23 the location check is skipped and setup opens directly.
				Intent intent = new Intent(SettingActivity.this,
						SmartCamConfBefore.class);
				intent.putExtra("selectedIp", cameraIpAddr);
				startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
