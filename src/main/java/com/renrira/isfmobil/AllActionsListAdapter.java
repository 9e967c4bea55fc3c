/*
 * Draws each merged action row with its text, a type icon, and a star that shows only when the
 * action has a kupon. getView reuses recycled rows through a ViewHolder stored as the view's tag.
 * It picks the photo, tweet or check-in drawables by the item's exact class.
 */
package com.renrira.isfmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import model.ISFAction;
import model.ISFCheckin;
import model.ISFPhoto;
import model.ISFTweet;

public class AllActionsListAdapter extends ArrayAdapter<ISFAction> {

	Context context;

	public AllActionsListAdapter(Context context, int resourceId, List<ISFAction> allActions) {
		super(context, resourceId, allActions);
		this.context = context;
	}
	
	/**
	 * Holds the three child views so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView nameTextView;
		ImageView starImageView;
		ImageView iconImageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object rowItem = getItem(position);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// A null convertView means there is no row to reuse. Inflating with a null parent means
		// the root's layout params from the XML are not applied.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.action_cell, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the star's visibility both ways, because a recycled row may still show
		// the star of the item it held before. An item of any other class keeps the recycled row's
		// old text and icons.
		if (rowItem.getClass() == ISFPhoto.class) {
			ISFPhoto photo = (ISFPhoto)rowItem;
			holder.nameTextView.setText(photo.getString());
			holder.iconImageView.setImageResource(R.drawable.all_actions_photo_icon);
			if (photo.getKupon() != null) {
				holder.starImageView.setImageResource(R.drawable.all_actions_photo_star);
				holder.starImageView.setVisibility(View.VISIBLE);
			}
			else {
				holder.starImageView.setVisibility(View.INVISIBLE);
			}
		}
		else if (rowItem.getClass() == ISFTweet.class) {
			ISFTweet tweet = (ISFTweet)rowItem;
			holder.nameTextView.setText(tweet.getString());
			holder.iconImageView.setImageResource(R.drawable.all_actions_twitter_icon);
			if (tweet.getKupon() != null) {
				holder.starImageView.setImageResource(R.drawable.all_actions_twitter_star);
				holder.starImageView.setVisibility(View.VISIBLE);
			}
			else {
				holder.starImageView.setVisibility(View.INVISIBLE);
			}
		}
		else if (rowItem.getClass() == ISFCheckin.class) {
			ISFCheckin checkin = (ISFCheckin)rowItem;
			holder.nameTextView.setText(checkin.getString());
			holder.iconImageView.setImageResource(R.drawable.all_actions_checkin_icon);
			if (checkin.getKupon() != null) {
				holder.starImageView.setImageResource(R.drawable.all_actions_checkin_star);
				holder.starImageView.setVisibility(View.VISIBLE);
			}
			else {
				holder.starImageView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

}
