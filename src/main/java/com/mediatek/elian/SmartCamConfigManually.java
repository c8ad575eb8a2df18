/*
 * Lets the user enter a Wi-Fi SSID, an optional password and a security type, then sends these to
 * a camera at the address given in the launching intent's "selectedIpAddr" extra. onCreate reads
 * that address into a static field and wires the views. The Go button checks connectivity and runs
 * validation, which starts an AsyncTask that POSTs a setwirelessattr command with Basic
 * authentication. On success the progress bar stays up for 15 seconds before returning to
 * MainActivity. The isCallApi flag, cleared while the request runs, decides whether the Up button
 * may close the screen.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevex.vmcam.MainActivity;
import com.cylevex.vmcam.R;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartCamConfigManually extends Activity {

	public EditText ssid;
	public EditText password;
	public TextView textStatus;
	public Button btnSsidGo;
	private String uSSID;
	private String uPsw;
	private CustomProgressBar customBar;
	/**
	 * Static, so it outlives this activity; if the extra or the extras bundle is missing, the
	 * exception is swallowed and the value left by an earlier instance stays in place.
	 */
	public static String selectedIpAdd;
	public Dialog dialog;
	/**
	 * Security code sent as -wf_auth: "1" hides the password row and sends an empty key, "3" comes
	 * from spinner position 1, "2" from any later position.
	 */
	public static String ssidKeyManually;
	ArrayList<String> listKey;
	private AdapterSettingsDropDown adapterKey;

	public Spinner sp_Key;
	private Handler handler;
	private Runnable runnable;
	/**
	 * True lets the Up button finish the activity; it is false only between onPreExecute and
	 * onPostExecute, or until the delayed runnable runs.
	 */
	private boolean isCallApi = false;
	private CheckBox mCbShowPwd;
	private int scanWifiCount = 0;

	/**
	 * Both of these are filled by saveWifiState and read back by restoreSavedWifiState.
	 */
	private boolean wasWifiEnabled;
	List<WifiConfiguration> savedNetworks;

	WifiManager wifi;
	private String wifiSSID;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartcamconfigmanually);

		customBar = new CustomProgressBar(this);
		try {
			selectedIpAdd = getIntent().getExtras().getString("selectedIpAddr");
		} catch (Exception e) {
		}

		initcomponent();
		initActionBar(getResources().getString(R.string.wifi_instructions));
		isCallApi = true;

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	public void initActionBar(String title) {
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(title);
		getActionBar().setIcon(R.drawable.camera_small);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#04A0E5")));

	}

	/**
	 * Applies one visibility constant, such as View.GONE, to the SSID field, the password field
	 * and the Go button together.
	 */
	private void visibleUi(int view) {
		ssid.setVisibility(view);
		password.setVisibility(view);

		btnSsidGo.setVisibility(view);
	}

	private void initcomponent() {
		
		ssid = (EditText) findViewById(R.id.smartSSID);
		password = (EditText) findViewById(R.id.smartSSIDPassword);
		btnSsidGo = (Button) findViewById(R.id.btn_ssid_go);
		mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);


		// The default matches spinner position 0, so the password row starts hidden.
		ssidKeyManually = "1";
		sp_Key = (Spinner) findViewById(R.id.sp_ssidPin);
		listKey = new ArrayList<String>(
				Arrays.asList(getApplicationContext().getResources()
						.getStringArray(R.array.arraySecurityKey)));
		adapterKey = new AdapterSettingsDropDown(this, listKey);
		try {
			sp_Key.setAdapter(adapterKey);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sp_Key.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Positions map to codes 0→"1", 1→"3", anything else→"2", and only code "1"
				// collapses the password row.
				if (position == 0) {
					ssidKeyManually = "1";
					LinearLayout passwordLay = (LinearLayout) findViewById(R.id.linearLay2);
					passwordLay.setVisibility(View.GONE);

				} else if (position == 1) {
					ssidKeyManually = "3";
					LinearLayout passwordLay = (LinearLayout) findViewById(R.id.linearLay2);
					passwordLay.setVisibility(View.VISIBLE);
				} else {
					ssidKeyManually = "2";
					LinearLayout passwordLay = (LinearLayout) findViewById(R.id.linearLay2);
					passwordLay.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Hides the password row right away for the default code instead of waiting for the
		// spinner listener to fire.
		if(ssidKeyManually.equals("1")){
			LinearLayout passwordLay = (LinearLayout) findViewById(R.id.linearLay2);
			passwordLay.setVisibility(View.GONE);
		}
		try {
			// Extra left padding so the label clears the check box
			float d = getResources().getDisplayMetrics().density;
			// Adds to the existing left padding; at density 2.0 this is 5.5 + 20 = 25.5, cast to
			// 25 px, and at density 1.0 it is 15 px.
			int margin = (int) (5.5f + 5 * 2 * d);
			mCbShowPwd.setPadding(mCbShowPwd.getPaddingLeft() + margin,
					mCbShowPwd.getPaddingTop(),
					mCbShowPwd.getPaddingRight(),
					mCbShowPwd.getPaddingBottom());
		} catch (Exception ex) {
		}

		mCbShowPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Unchecked masks the text and checked shows it; both branches move the
						// cursor to the end after switching.
						if (!isChecked) {
							password.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
							password.setSelection(password.length());
						} else {
							password.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
							password.setSelection(password.length());
						}
					}
				});

	}

	/**
	 * Adds an open network (key management NONE) and enables it with disableOthers true, waits 2
	 * seconds on the calling thread, then restores the earlier state; if addNetwork returns -1,
	 * nothing else happens.
	 */
	public void SpecificSSIDConnect(String ssid) {
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration takes a plain-text SSID in double quotes, so Cam becomes "Cam".
		conf.SSID = "\"" + ssid + "\"";   
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = wifi.addNetwork(conf);
		if (netId != -1) {
			// The snapshot must be taken before enableNetwork disables the other networks, or it
			// would record the switched state.
			saveWifiState();
			wifi.enableNetwork(netId, true);

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			restoreSavedWifiState();

		}
	}

	private void saveWifiState() {
		wasWifiEnabled = wifi.isWifiEnabled();
		savedNetworks = wifi.getConfiguredNetworks();

	}

	/**
	 * Turns Wi-Fi off again if it was off, then re-enables the saved networks with disableOthers
	 * false so they do not push each other out.
	 */
	private void restoreSavedWifiState() {

		if (!wasWifiEnabled) {
			wifi.setWifiEnabled(false);

		}

		if (savedNetworks != null) {
			for (int i = 0; i < savedNetworks.size(); i++) {
				if (savedNetworks.get(i).status != WifiConfiguration.Status.DISABLED||savedNetworks.get(i).status==WifiConfiguration.Status.CURRENT)
					wifi.enableNetwork(savedNetworks.get(i).networkId, false);
			}
		}
	}

	/**
	 * Sets isCallApi first; validation runs only when ConnectionDetector reports a connection,
	 * otherwise a toast is shown.
	 */
	public void clickSSidGoBtn(View view) {
		isCallApi = true;
		if (new ConnectionDetector(this).isConnectingToInternet()) {

			validation();

		} else {
			displayMsg(getResources().getString(R.string.alert_msg_nointernet));
		}
	}

	private void validation() {
		uSSID = ssid.getText().toString();
		uPsw = password.getText().toString();

		// Code "1" needs only a non-blank SSID. The other codes also need a non-blank password,
		// but the untrimmed text is what gets sent.
		if (ssidKeyManually.equals("1")) {
			if (uSSID.trim().length() == 0) {
				displayMsg(getResources().getString(
						R.string.wifi_msg_validaiton_ssid_only));
			} else {
				// Semicolon, backslash and ampersand are refused here, and the toast lists them
				// between two string resources.
				if (uSSID.contains(";") || uSSID.contains("\\")
						|| uSSID.contains("&")) {
					displayMsg(getResources()
							.getString(R.string.wifi_notallowchar1)
							+ " ; \\ & "
							+ getResources().getString(
									R.string.wifi_notallowchar2));
				} else {
					new SmartCamConfigAsyncThread()
							.execute(ssidKeyManually);
				}
			}

		} else {
			if (uSSID.trim().length() == 0 || uPsw.trim().length() == 0) {
				displayMsg(getResources().getString(
						R.string.wifi_msg_validaiton_ssid));
			} else {
				if (uSSID.contains(";") || uSSID.contains("\\")
						|| uSSID.contains("&") || uPsw.contains(";")
						|| uPsw.contains("\\") || uPsw.contains("&")) {
					displayMsg(getResources()
							.getString(R.string.wifi_notallowchar1)
							+ " ; \\ & "
							+ getResources().getString(
									R.string.wifi_notallowchar3));
				} else {
					new SmartCamConfigAsyncThread()
							.execute(ssidKeyManually);
				}
			}
		}
	}

	private class SmartCamConfigAsyncThread extends
			AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			customBar.CustomProgressBarVisibility(true);
			// Blocks the Up button until onPostExecute or the delayed runnable sets the flag back.
			isCallApi = false;
		}

		@Override
		protected String doInBackground(String... arg) {
			String SetServerString = "";

			String ssidStr = "";
			try {
				// Uri.encode percent-encodes the name, so "My Cam" becomes "My%20Cam".
				ssidStr = Uri.encode(uSSID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String keystr = "";

			try {
				if (ssidKeyManually.equals("1")) {
					keystr = "";
				} else {
					keystr = Uri.encode(uPsw);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String curUrl = "http://" + selectedIpAdd + "/web/wifi.html";
			String url = "http://" + selectedIpAdd
					+ "/web/cgi-bin/hi3510/param.cgi";

			// The login is Base64 encoded with NO_WRAP so no newline ends up inside the header
			// value.
			String basicAuth = "Basic "
					+ Base64.encodeToString(Constants.CAMERA_LOGIN.getBytes(),
							Base64.NO_WRAP);

			HttpURLConnection con = null;
			try {
				// For SSID "Home", code "3" and key "pw" the body reads
				// cmd=setwirelessattr&cururl=<encoded wifi.html
				// url>&-wf_ssid=Home&-wf_auth=3&-wf_mode=0&-wf_enc=1&-wf_enable=1&-wf_key=pw.
				String query = "cmd=setwirelessattr&cururl="
						+ Uri.encode(curUrl) + "&-wf_ssid=" + ssidStr
						+ "&-wf_auth=" + ssidKeyManually
						+ "&-wf_mode=0&-wf_enc=1&-wf_enable=1" + "&-wf_key="
						+ keystr;

				URL obj = new URL(url);
				con = (HttpURLConnection) obj
						.openConnection();
				con.setRequestProperty("Authorization", basicAuth);

				con.setDoOutput(true);

				con.setRequestMethod("POST");

				OutputStreamWriter os = new OutputStreamWriter(
						con.getOutputStream());

				os.write(query);
				os.flush();
				os.close();
				// An empty result means success; any status other than 200, or any exception,
				// gives "fail".
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					SetServerString = "fail";
				}
			} catch (Exception e) {
				SetServerString = "fail";
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return SetServerString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Handler and runnable are kept in fields so onDestroy can cancel the 15-second
			// delayed switch to MainActivity.
			if (!result.equals("fail")) {
				handler = new Handler();
				runnable = new Runnable() {

					@Override
					public void run() {
						try {
							customBar.CustomProgressBarVisibility(false);
							isCallApi = true;
							Intent intent1 = new Intent(
									SmartCamConfigManually.this,
									MainActivity.class);
							// CLEAR_TOP brings back an existing MainActivity and drops the
							// activities above it, and finish removes this one as well.
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
							
							finish();
						} catch (Exception exception) {
							
						}

					}
				};

				handler.postDelayed(runnable, 15000);
			} else {
				customBar.CustomProgressBarVisibility(false);
				isCallApi = true;
				displayMsg(getResources().getString(
						R.string.alert_msg_notConnect_server));

			}
		}
	}

	/**
	 * Up closes the screen only when isCallApi is true, and the method always returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) { 
		case android.R.id.home: {

			if (isCallApi) {
				finish();
			}

			break;
		}
		}

		return false;
	}

	/**
	 * The OK button of this dialog dismisses it and then finishes the activity.
	 */
	public void createDialog(String status) {
		try {
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.layout_cust_dialog);
			dialog.setCancelable(true);
			initDialogComponent(status);
			if (!dialog.isShowing())
				dialog.show();

		} catch (Exception e) {
		}
	}

	private void initDialogComponent(String status) {
		try {
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);
			TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);
			tv_title.setText(status);
			tv_ok.setOnClickListener(clickOkOnFinish);
		} catch (Exception ex) {

		}
	}

	/**
	 * Used when the status equals the setup-success text: it dismisses the dialog and closes the
	 * screen.
	 */
	View.OnClickListener clickOkOnWifiStatusSuccess = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			}
			finish();

		}
	};

	/**
	 * Used for any other status: it dismisses the dialog and keeps the screen open.
	 */
	View.OnClickListener clickOkOnWifiStatusFail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			}
		}
	};

	View.OnClickListener clickOkOnFinish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			}
			finish();

		}
	};

	/**
	 * Uses the last scan results and stops at the first exact SSID match. WPA is tested before
	 * WEP, giving "3", "2" or "1", the same codes the spinner sets. It returns "1" when nothing
	 * matches or the list is null.
	 */
	public String getSsidSucurityType(String desiredSSIdName) {
		String status = "1";

		List<ScanResult> networkList = wifi.getScanResults();
		if (networkList != null) {
			for (ScanResult network : networkList) {
				if (network.SSID.equals(desiredSSIdName)) {
					if (network.capabilities.contains("WPA")) {
						status = "3";
					} else if (network.capabilities.contains("WEP")) {
						status = "2";
					} else {
						status = "1";
					}
					break;
				}

			}
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// The handler is null unless a request succeeded, and the resulting exception is
			// swallowed.
			handler.removeCallbacks(runnable);
		} catch (Exception ex) {
		}
	}

	public void createDialogAfterStatusForWifi(String status) {
		try {
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.layout_cust_dialog);
			dialog.setCancelable(true);
			initDialogAfterStatusForWifi(status);
			try {
				if (!dialog.isShowing())
					dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Exception e) {
		}
	}

	private void initDialogAfterStatusForWifi(String status) {
		try {
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);
			TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);
			tv_title.setText(status);
			// The listener is chosen by comparing the displayed text with the success string
			// resource.
			if (status.equals(getResources().getString(
					R.string.wifi_msg_wifisetupsuccess))) {
				tv_ok.setOnClickListener(clickOkOnWifiStatusSuccess);
			} else {
				tv_ok.setOnClickListener(clickOkOnWifiStatusFail);
			}

		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing re-enables the Up button even if a request is still running.
		isCallApi = true;
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	private void displayMsg(String message) {
		Toast.makeText(getApplicationContext(),
			       message, Toast.LENGTH_SHORT).show();
	}


}
