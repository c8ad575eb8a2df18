/*
 * Turns each found camera into a list row: ArrayAdapter inflates or reuses a listview_item row,
 * and getView then replaces its text with the camera's uuid and IP.
 */
package com.cylevex.vmcam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// The camera list's rows: each shows a found camera's uid and IP (layout listview_item).
public class CustomAdapter extends ArrayAdapter<MainActivity.AmbicamList> {

	public CustomAdapter(Activity activity, List<MainActivity.AmbicamList> cameras) {
		super(activity, R.layout.listview_item, R.id.textuid, cameras);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The row text is the uid, a line break, then the IP, as in "HALL-000001-ABCDE\n" followed
		// by its address.
		MainActivity.AmbicamList camera = getItem(position);
		((TextView) row.findViewById(R.id.textuid)).setText(camera.uuid + "\n" + camera.ip);
		return row;
	}
}
