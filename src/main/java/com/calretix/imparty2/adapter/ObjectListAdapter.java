/*
 * Generic BaseAdapter base that keeps items in an untyped list, inflates rows from one layout
 * resource, and casts back to T in getItem. Subclasses override getView and call createView for
 * new rows. add and setAll change the list and notify the view.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {

	List<Object> items = new ArrayList<Object>();
	
    Context context;
    int layoutRes;
    
    @SuppressWarnings("unchecked")
    public ObjectListAdapter(Context context, int layout, List<T> objects) {
    	// The caller's list is kept by reference, so add and setAll modify that same list.
    	this.items = (List<Object>) objects;
        this.context = context;
        this.layoutRes = layout;
    }
    
    public ObjectListAdapter(Context context, int layout) {
    	items = new ArrayList<Object>();
    	this.context = context;
        this.layoutRes = layout;
    }

    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root layout params are not applied against a
        // parent.
        return inflater.inflate(layoutRes, null);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		return (T) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}
	
	public void add(T item) {
		items.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents in place instead of swapping the list reference.
	 */
	public void setAll(List<T> items) {
		// Copied first: items may be the very list that is cleared here
		List<T> copy = new ArrayList<T>(items);
		this.items.clear();
		this.items.addAll(copy);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView();
		}
		
		return convertView;
	}
}
