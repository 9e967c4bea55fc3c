/*
 * Lists brand kupons by their getString text in the brand_kupon_cell layout, reusing recycled rows
 * through a ViewHolder kept in each view's tag.
 */
package com.renrira.isfmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model.ISFBrandKupon;

public class BrandKuponListAdapter extends ArrayAdapter<ISFBrandKupon> {

	Context context;

	public BrandKuponListAdapter(Context context, int resourceId, List<ISFBrandKupon> brandKupons) {
		super(context, resourceId, brandKupons);
		this.context = context;
	}
	
	private class ViewHolder {
		TextView nameTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ISFBrandKupon rowItem = getItem(position);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// Only a fresh row inflates and looks up its text view. A recycled row takes its holder
		// back from the tag set here.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.brand_kupon_cell, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text is set on every call, so a recycled row never keeps the previous item's name.
		holder.nameTextView.setText(rowItem.getString());
		
		return convertView;
	}

}
