/*
 * Lets the user send a chosen Wi-Fi network's name, security type and password to a camera at a
 * known IP address, then returns to MainActivity. onCreate copies the network name and camera
 * address from the launching intent into static fields, and initcomponent looks up the network's
 * security code in the latest Wi-Fi scan. The go button checks connectivity, validation checks the
 * input, and SmartCamConfigAsyncThread sends an authenticated form POST to the camera. isCallApi
 * is shared across these steps: it is false from the start of an upload until its outcome is
 * handled or the activity pauses, and while false the home button does nothing. On success a
 * delayed runnable navigates away, and onDestroy cancels it.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevex.vmcam.MainActivity;
import com.cylevex.vmcam.R;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SmartCamConfig extends Activity {

	public EditText ssid, password;

	/**
	 * Static, so a value outlives this activity instance. If a later launch lacks the extra, the
	 * caught exception leaves the earlier value in place.
	 */
	public static String selectedSsid, selectedIpAdd;
	WifiManager wifi;
	/**
	 * Security code from getSsidSucurityType. It hides the password row, picks the validation
	 * branch and is sent to the camera as -wf_auth.
	 */
	public static String ssidKey;
	public TextView textStatus;
	List<WifiConfiguration> savedNetworks;
	private String wifiSSID;
	private String uSSID, uPsw;

	public Button btnSsidGo;
	/**
	 * Gates the home button in onOptionsItemSelected. onPreExecute clears it, and it is set again
	 * when the upload finishes, fails or the activity pauses.
	 */
	private boolean isCallApi = false;
	private int scanWifiCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smartcamconfig);
		customBar = new CustomProgressBar(this);
		// getExtras() may return null. The resulting exception is swallowed here and at the next
		// extra.
		try {
			selectedSsid = getIntent().getExtras().getString("selectedSsid");
		} catch (Exception e) {
		}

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

	private void visibleUi(int view) {
		ssid.setVisibility(view);
		password.setVisibility(view);
		btnSsidGo.setVisibility(view);

	}

	private void initcomponent() {
		ssid = (EditText) findViewById(R.id.smartSSID);
		ssid.setEnabled(false);
		ssid.setText(selectedSsid);
		password = (EditText) findViewById(R.id.smartSSIDPassword);
		btnSsidGo = (Button) findViewById(R.id.btn_ssid_go);
		mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Needs wifi set on the line above. A null or unscanned SSID yields "1", so the password
		// row is hidden.
		ssidKey = getSsidSucurityType(selectedSsid);
		LinearLayout l = (LinearLayout) findViewById(R.id.linearLay2);
		// open networks need no password field
		if (ssidKey.equals("1")) {
			l.setVisibility(View.GONE);
		}

		try {
			// Adds roughly ten dp of left padding to the checkbox. At density 2.0 that is (int)(20
			// + 5.5) = 25 px.
			final float scale = getResources().getDisplayMetrics().density;
			mCbShowPwd.setPadding(mCbShowPwd.getPaddingLeft()
					+ (int) (10.0f * scale + 5.5f), mCbShowPwd.getPaddingTop(),
					mCbShowPwd.getPaddingRight(), mCbShowPwd.getPaddingBottom());
		} catch (Exception e) {
		}

		mCbShowPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggles between masked and plain text. Resetting the selection keeps the
						// cursor at the end, since swapping the transformation can move it.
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
	 * Adds an open network with the SSID quoted as WifiManager expects, then connects to it
	 * exclusively. It blocks the calling thread for two seconds and re-enables networks saved by
	 * saveWifiState.
	 */
	public void SpecificSSIDConnect(String ssid) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + ssid + "\""; // Please note the quotes. String
										// should contain ssid in quotes
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = wifi.addNetwork(conf);
		if (netId != -1) {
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

	/**
	 * Written only by saveWifiState. restoreSavedWifiState turns Wi-Fi off again when this was
	 * false.
	 */
	private boolean wasWifiEnabled;

	private void saveWifiState() {
		wasWifiEnabled = wifi.isWifiEnabled();
		savedNetworks = wifi.getConfiguredNetworks();
	}

	private void restoreSavedWifiState() {
		if (!wasWifiEnabled) {
			wifi.setWifiEnabled(false);
		}

		// Re-enables each saved network that was current or enabled, without disabling the others
		// (false argument), so the exclusive enable above is undone.
		if (savedNetworks != null) {
			for (int i = 0; i < savedNetworks.size(); i++) {
				if (savedNetworks.get(i).status == WifiConfiguration.Status.CURRENT
						|| savedNetworks.get(i).status == WifiConfiguration.Status.ENABLED) {
					wifi.enableNetwork(savedNetworks.get(i).networkId, false);
				}
			}
		}

	}

	/**
	 * Button handler for the go button. It re-arms the home button, then validates only when
	 * ConnectionDetector reports a connection; otherwise it shows a toast.
	 */
	public void clickSSidGoBtn(View v) {

		isCallApi = true;
		boolean isNetworkAvailable = new ConnectionDetector(this)
				.isConnectingToInternet();

		if (isNetworkAvailable) {
			validation();
		} else {
			displayMsg(getResources().getString(R.string.alert_msg_nointernet));
		}

	}

	private void validation() {

		uSSID = ssid.getText().toString();
		uPsw = password.getText().toString();

		// For an open network ("1") only the SSID is checked. Otherwise both fields must be
		// non-blank. In both cases ;, \ and & are rejected in any checked field, and
		// whitespace-only input counts as empty.
		if (ssidKey.equals("1")) {

			if (uSSID.trim().length() == 0) {
				displayMsg(getResources().getString(
						R.string.wifi_msg_validaiton_ssid_only));
			} else if (uSSID.contains(";") || uSSID.contains("\\")
					|| uSSID.contains("&")) {
				displayMsg(getResources().getString(R.string.wifi_notallowchar1)
						+ " ; \\ & "
						+ getResources()
								.getString(R.string.wifi_notallowchar2));
			} else {
				new SmartCamConfigAsyncThread().execute(ssidKey);
			}

		} else {
			if (uSSID.trim().length() == 0 || uPsw.trim().length() == 0) {
				displayMsg(getResources().getString(
						R.string.wifi_msg_validaiton_ssid));
			} else if (uSSID.contains(";") || uSSID.contains("\\")
					|| uSSID.contains("&") || uPsw.contains(";")
					|| uPsw.contains("\\") || uPsw.contains("&")) {
				displayMsg(getResources().getString(R.string.wifi_notallowchar1)
						+ " ; \\ & "
						+ getResources()
								.getString(R.string.wifi_notallowchar3));
			} else {
				new SmartCamConfigAsyncThread().execute(ssidKey);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (isCallApi) {
				this.finish();
			}
			break;
		default:
			break;
		}
		// Returning false for every item lets the system also handle the selection.
		return false;
	}

	// "3" = WPA, "2" = WEP, "1" = open or not found
	public String getSsidSucurityType(String ssid) {
		List<ScanResult> networkList = wifi.getScanResults();
		String networkCapabilities;
		if (networkList != null) {
			for (ScanResult network : networkList) {
				if (network.SSID.equals(ssid)) {

					networkCapabilities = network.capabilities;
					if (networkCapabilities.contains("WPA")) {
						return "3";
					} else if (networkCapabilities.contains("WEP")) {
						return "2";
					} else {
						return "1";
					}
				}
			}
		}
		return "1";
	}

	private class SmartCamConfigAsyncThread extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customBar.CustomProgressBarVisibility(true);
			isCallApi = false;
		}

		/**
		 * Reads the activity fields uSSID, uPsw, ssidKey and selectedIpAdd rather than the execute
		 * argument. Returns "" on success and "fail" on a non-200 response or any exception.
		 */
		protected String doInBackground(String... arg) {
			String SetServerString = "";

			String ssidStr = "";
			try {
				// Percent-encodes each value so it fits the form body, e.g. "a b#" becomes
				// "a%20b%23". Open networks send an empty key.
				ssidStr = Uri.encode(uSSID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String keystr = "";
			try {
				if (ssidKey.equals("1")) {
					keystr = "";
				} else {
					keystr = Uri.encode(uPsw);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String url1 = "http://" + selectedIpAdd + "/web/wifi.html";
			String url = "http://" + selectedIpAdd
					+ "/web/cgi-bin/hi3510/param.cgi";
			// Builds an HTTP Basic header from Constants.CAMERA_LOGIN encoded without line breaks.
			String authString = Constants.CAMERA_LOGIN;
			byte[] authEncBytes = Base64.encode(authString.getBytes(),
					Base64.NO_WRAP);
			String authStringEnc = new String(authEncBytes);
			String basicAuth = "Basic " + authStringEnc;

			HttpURLConnection con = null;
			try {
				// Form fields for the camera's setwirelessattr command. cururl carries the encoded
				// wifi.html address, and the mode, enc and enable values are fixed.
				String param = "cmd=setwirelessattr" + "&" + "cururl="
						+ Uri.encode(url1) + "&" + "-wf_ssid=" + ssidStr + "&"
						+ "-wf_auth=" + ssidKey + "&" + "-wf_mode=0" + "&"
						+ "-wf_enc=1" + "&" + "-wf_enable=1" + "&" + "-wf_key="
						+ keystr;

				URL obj = new URL(url);
				con = (HttpURLConnection) obj
						.openConnection();
				con.setRequestProperty("Authorization", basicAuth);

				con.setDoOutput(true);
				con.setRequestMethod("POST");

				OutputStreamWriter os = new OutputStreamWriter(
						con.getOutputStream());
				os.write(param);
				os.flush();
				os.close();

				// Reading the response code completes the request. Only HTTP 200 counts as
				// success, and the body is not read.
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

			// Only the literal "fail" is treated as an error, so the empty success string takes
			// this branch.
			if (!result.equals("fail")) {

				// give the camera time to switch networks before returning
				handler = new Handler();
				runnable = new Runnable() {
					public void run() {
						try {
							customBar.CustomProgressBarVisibility(false);
							isCallApi = true;
							Intent intent = new Intent(SmartCamConfig.this,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							return;
						} catch (Exception e) {
						}

					}
				};
				// The handler and runnable are kept in fields so onDestroy can cancel this
				// 15-second navigation. The progress bar stays up until it runs.
				handler.postDelayed(runnable, 15000);
			}

			else {
				customBar.CustomProgressBarVisibility(false);
				isCallApi = true;
				displayMsg(getResources().getString(
						R.string.alert_msg_notConnect_server));
			}
		}
	}

	public Dialog dialog;
	private CheckBox mCbShowPwd;
	private CustomProgressBar customBar;
	private Handler handler;
	private Runnable runnable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// handler is null when no upload has succeeded. The resulting exception is swallowed.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a full-screen translucent dialog with msg as its title. The OK action finishes the
	 * activity only when msg equals the setup-success string; otherwise it just dismisses.
	 */
	public void createDialogAfterStatusForWifi(String msg) {
		try {

			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialog.setContentView(R.layout.layout_cust_dialog);

			dialog.setCancelable(true);

			initDialogAfterStatusForWifi(msg);

			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}

	}

	private void initDialogAfterStatusForWifi(String msg) {
		try {

			TextView tv_title, tv_ok;
			tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);
			tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);
			tv_title.setText(msg);

			// Chooses the listener by comparing text, so a success message must match
			// wifi_msg_wifisetupsuccess exactly.
			if (msg.equals(getResources().getString(
					R.string.wifi_msg_wifisetupsuccess))) {
				tv_ok.setOnClickListener(clickOkOnWifiStatusSuccess);
			} else {
				tv_ok.setOnClickListener(clickOkOnWifiStatusFail);
			}
		} catch (Exception e) {
		}
	}

	View.OnClickListener clickOkOnWifiStatusSuccess = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			finish();
		}
	};

	View.OnClickListener clickOkOnWifiStatusFail = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Re-enables the home button whenever the activity pauses, even if an upload is still
		// running.
		isCallApi = true;
	};

	@Override
	protected void onResume() {
		super.onResume();

	};

	/**
	 * Same dialog layout as createDialogAfterStatusForWifi, but OK always dismisses and finishes.
	 * It shares the single dialog field, so a newer dialog replaces the reference to an older one.
	 */
	public void createDialog(String msg) {
		try {

			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

			dialog.setContentView(R.layout.layout_cust_dialog);

			dialog.setCancelable(true);

			initDialogComponent(msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}

		} catch (Exception e) {
		}

	}

	private void initDialogComponent(String msg) {

		try {

			TextView tv_title, tv_ok;

			tv_title = (TextView) dialog.findViewById(R.id.tv_dlg_title);

			tv_ok = (TextView) dialog.findViewById(R.id.tv_dlg_ok);

			tv_title.setText(msg);

			tv_ok.setOnClickListener(clickOkOnFinish);
		} catch (Exception e) {
		}
	}

	View.OnClickListener clickOkOnFinish = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			finish();

		}
	};


	/**
	 * Uses the application context, so the toast does not depend on this activity's window.
	 */
	private void displayMsg(String msg) {

		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

	}

}
