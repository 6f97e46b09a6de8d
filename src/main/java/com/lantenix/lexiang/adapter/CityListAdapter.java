/*
 * Fills each city row of a ContactListAdapter list by writing the contact's display text into the
 * cityName view found inside infoRowContainer.
 */
package com.lantenix.lexiang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;
import com.lantenix.lexiang.commonlib.widget.ContactListAdapter;

import java.util.List;

public class CityListAdapter extends ContactListAdapter{
	
	public CityListAdapter(Context context, int layoutResourceId,
			List<ContactItemInterface> contacts) {
		super(context, layoutResourceId, contacts);
	}

	@Override
	 public void populateDataForRow(View rowView,ContactItemInterface contact,int position){
		 // The row layout must hold infoRowContainer with a cityName child, or these lookups
		 // return null.
		 View infoRowContainer = rowView.findViewById(R.id.infoRowContainer);
		 TextView cityName = (TextView)infoRowContainer.findViewById(R.id.cityName);
		 //Put data into them
		 cityName.setText(contact.getDisplayInfo());
	 }

}
