/*
 * Draws events as rows with a name, start and end dates, and an info line built from the event's
 * point and that point's district. getView reuses recycled rows through a ViewHolder kept in the
 * view tag. It reformats each date from year-month-day to day-month-year. Every field is filled on
 * each call, so nothing from a row's earlier item remains.
 */
package com.renrira.isfmobil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import model.ISFDistrict;
import model.ISFEvent;
import model.ISFPoint;

/**
 * The lint suppression covers SimpleDateFormat built without a Locale, so parsing and formatting
 * use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class EventListAdapter extends ArrayAdapter<ISFEvent> {

	private static final String TAG = "EventListAdapter";

	Context context;

	public EventListAdapter(Context context, int resourceId, List<ISFEvent> events) {
		super(context, resourceId, events);
		this.context = context;
	}
	
	private class ViewHolder {
		TextView nameTextView;
		TextView infoTextView;
		TextView dateStartTextView;
		TextView dateEndTextView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "position:" + position);
		ISFEvent rowItem = getItem(position);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = vi.inflate(R.layout.event_cell, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.dateStartTextView = (TextView) convertView.findViewById(R.id.dateStartTextView);
			holder.dateEndTextView = (TextView) convertView.findViewById(R.id.dateEndTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A date given in yyyy-MM-dd form is shown as dd-MM-yyyy: the same day, with its parts in
		// reverse order.
		SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date dateStart = null;
		Date dateEnd = null;
		// Each date is parsed on its own; one that fails stays null.
		try {
			// parse reads only a leading yyyy-MM-dd, so any text after the day, such as a time, is
			// ignored rather than causing a failure.
			dateStart = inputDateFormat.parse(rowItem.getDateStart());
		} catch (ParseException e) {}
		try {
			dateEnd = inputDateFormat.parse(rowItem.getDateEnd());
		} catch (ParseException e) {}

		holder.nameTextView.setText(rowItem.getName());
		// A date that did not parse empties its text view, which a recycled row may still fill.
		if (dateStart!=null) {
			holder.dateStartTextView.setText(outputDateFormat.format(dateStart));
		} else {
			holder.dateStartTextView.setText("");
		}
		if (dateEnd!=null) {
			holder.dateEndTextView.setText(outputDateFormat.format(dateEnd));
		} else {
			holder.dateEndTextView.setText("");
		}
		
		// The info line is the point's name, followed by " - " and the district name when the
		// point has a district. With no point, the line stays empty.
		String infoText = "";
		ISFPoint point = rowItem.getPoint();
		if (point!=null) {
			infoText = infoText + point.getName();
			ISFDistrict district = point.getDistrict();
			if (district!=null) {
				infoText = infoText + " - " + district.getName();
			}
		}
		
		holder.infoTextView.setText(infoText);
		
		return convertView;
	}

}
