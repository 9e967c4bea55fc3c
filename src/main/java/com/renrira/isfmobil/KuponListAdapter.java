/*
 * Renders coupons into action_cell rows and reuses inflated rows through a view holder kept in
 * each row's tag. A row's text, icon and star come from whichever of photo, tweet or check-in the
 * coupon carries.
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

import model.ISFCheckin;
import model.ISFKupon;
import model.ISFPhoto;
import model.ISFTweet;

public class KuponListAdapter extends ArrayAdapter<ISFKupon> {
    /**
     * Caches a row's three child views, so a recycled row needs no findViewById.
     */
    private class ViewHolder {
        TextView nameTextView;
        ImageView starImageView;
        ImageView iconImageView;
    }
    /**
     * Used to get the layout inflater; the same context is also passed to the superclass.
     */
    Context context;

    public KuponListAdapter(Context context, int resourceId, List<ISFKupon> kupons) {
        // The resource id goes to ArrayAdapter, while getView inflates action_cell itself.
        super(context, resourceId, kupons);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ISFKupon rowItem = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated without a parent, so the layout params of the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.action_cell, null);
            holder = new ViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.starImageView = (ImageView) convertView.findViewById(R.id.starImageView);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            // The holder rides in the tag, so the else branch can recover it when the list hands
            // back a used row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Photo takes precedence over tweet, and tweet over check-in. A coupon with none of the
        // three gets an empty row, so a recycled row shows nothing of the previous item.
        if (rowItem.getPhoto() != null) {
            ISFPhoto photo = rowItem.getPhoto();
            holder.nameTextView.setText(photo.getString());
            holder.iconImageView.setImageResource(R.drawable.all_actions_photo_icon);
            holder.starImageView.setImageResource(R.drawable.all_actions_photo_star);
            // Each branch makes the star visible again, because a recycled row may have had it
            // hidden by the empty case.
            holder.starImageView.setVisibility(View.VISIBLE);
        } else if (rowItem.getTweet() != null) {
            ISFTweet tweet = rowItem.getTweet();
            holder.nameTextView.setText(tweet.getString());
            holder.iconImageView.setImageResource(R.drawable.all_actions_twitter_icon);
            holder.starImageView.setImageResource(R.drawable.all_actions_twitter_star);
            holder.starImageView.setVisibility(View.VISIBLE);
        } else if (rowItem.getCheckin() != null) {
            ISFCheckin checkin = rowItem.getCheckin();
            holder.nameTextView.setText(checkin.getString());
            holder.iconImageView.setImageResource(R.drawable.all_actions_checkin_icon);
            holder.starImageView.setImageResource(R.drawable.all_actions_checkin_star);
            holder.starImageView.setVisibility(View.VISIBLE);
        } else {
            holder.nameTextView.setText("");
            holder.iconImageView.setImageDrawable(null);
            holder.starImageView.setVisibility(View.INVISIBLE);
        }

        // When recycling, this is the same view that was passed in, now showing this position's
        // data.
        return convertView;
    }
}
