/*
 * Adapts a list of points to rows that show each point's name. Rows are inflated from point_cell,
 * and their TextView is cached in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookup.
 */
package com.renrira.isfmobil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model.ISFPoint;

public class PointListAdapter extends ArrayAdapter<ISFPoint> {

	    Context context;

	    public PointListAdapter(Context context, int resource, List<ISFPoint> points) 
	    {
	        super(context, resource, points);
	        this.context = context;
	    }
	 
	    /*private view holder class*/
	    private class ViewHolder
	    {
	        /**
	         * Cached so that binding a recycled row does not call findViewById again.
	         */
	        TextView nameTextView;
	    }
	 
	        @Override
	        public boolean areAllItemsEnabled() 
	        {
	                 // With false, ListView asks isEnabled for each position; this adapter keeps
	                 // the inherited per-item answer.
	                 return false;
	        }
	        

	  
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        ViewHolder holder = null;
	        ISFPoint rowItem = getItem(position);
	        
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Only a freshly inflated row gets a holder, so every recycled convertView must come
	        // from this method for the tag cast to hold.
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.point_cell, null);
	            holder = new ViewHolder();
	            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
	      
	            convertView.setTag(holder);
	        } 
	        else
	            holder = (ViewHolder) convertView.getTag();
	   
	        
	        holder.nameTextView.setText(rowItem.getName());
	        
	        return convertView;
	    }
	}
