package com.mediatek.elian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevex.vmcam.R;

import java.util.ArrayList;

// The spinner's adapter: one layout_setting_item row per name.
public class AdapterSettingsDropDown extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;

    public AdapterSettingsDropDown(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_setting_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_setting_name);
        name.setText(items.get(position));
        return convertView;
    }
}
