/*
 * Shows a list of names in a spinner: ArrayAdapter gives each name one layout_setting_item row,
 * with the text in tv_setting_name.
 */
package com.mediatek.elian;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cylevex.vmcam.R;

import java.util.ArrayList;

// The spinner's adapter: one layout_setting_item row per name.
public class AdapterSettingsDropDown extends ArrayAdapter<String> {

    public AdapterSettingsDropDown(Context context, ArrayList<String> items) {
        super(context, R.layout.layout_setting_item, R.id.tv_setting_name, items);
    }
}
