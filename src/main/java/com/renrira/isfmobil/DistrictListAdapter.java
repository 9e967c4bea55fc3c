/*
 * Shows each district's name in the district_cell layout, reusing recycled rows through a
 * ViewHolder stored in the view's tag.
 */
package com.renrira.isfmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model.ISFDistrict;

public class DistrictListAdapter extends ArrayAdapter<ISFDistrict> {

	Context context;

	public DistrictListAdapter(Context context, int resourceId, List<ISFDistrict> districts) {
		super(context, resourceId, districts);
		this.context = context;
	}
	
	private class ViewHolder {
		TextView nameTextView;
	}

	/**
	 * Reports that not every row is enabled. isEnabled is not overridden, so it still answers true
	 * for each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ISFDistrict rowItem = getItem(position);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = vi.inflate(R.layout.district_cell, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name is set on every call, so a recycled row shows the current district.
		holder.nameTextView.setText(rowItem.getName());
		
		return convertView;
	}

}
