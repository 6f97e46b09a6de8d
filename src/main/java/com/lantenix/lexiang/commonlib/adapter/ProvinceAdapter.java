/*
 * Fills province rows for a ContactListAdapter list by writing each item's display info into the
 * row's city name text.
 */
package com.lantenix.lexiang.commonlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.R;
import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;
import com.lantenix.lexiang.commonlib.widget.ContactListAdapter;

import java.util.List;

public class ProvinceAdapter extends ContactListAdapter {

    public ProvinceAdapter(Context context, int rowLayoutResourceId, List<ContactItemInterface> data) {
        super(context, rowLayoutResourceId, data);
    }

    @Override
    public void populateDataForRow(View convertView, ContactItemInterface item, int position) {
        // Finds infoRowContainer first and then cityName inside it, so the row layout must nest
        // cityName within that container.
        TextView txtTitle = ((TextView) (convertView.findViewById(R.id.infoRowContainer)).findViewById(R.id.cityName));
        txtTitle.setText((item).getDisplayInfo());
    }
}
