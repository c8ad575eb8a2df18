package com.cylevex.vmcam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// The camera list's rows: each shows a found camera's uid and IP (layout listview_item).
public class CustomAdapter extends BaseAdapter {

	private Activity activity;
	private List<MainActivity.AmbicamList> cameras;

	public CustomAdapter(Activity activity, List<MainActivity.AmbicamList> cameras) {
		this.activity = activity;
		this.cameras = cameras;
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.listview_item, parent, false);
		}
		MainActivity.AmbicamList camera = cameras.get(position);
		TextView uid = (TextView) convertView.findViewById(R.id.textuid);
		uid.setText(camera.uuid + "\n" + camera.ip);
		return convertView;
	}
}
