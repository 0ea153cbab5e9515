/*
 * Adapts an ArrayList to a ListView. The position-based BaseAdapter methods look the item up and
 * hand it to item-based hooks that subclasses override: getView, isEnabled and getItemViewType.
 * setItems swaps the list and notifies the ListView so it redraws.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A ListView adapter over a list of items of type T; subclasses make one item's row view.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflate;
    protected ViewFormatter format;
    private ArrayList<T> items;

    public ArrayListAdapter(Context context, ArrayList<T> items) {
        inflate = LayoutInflater.from(context);
        format = new ViewFormatter();
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T itemAtIndex(int position) {
        return items.get(position);
    }

    /**
     * convertView is a recycled row of the same view type, or null when a new row must be
     * inflated.
     */
    protected abstract View getView(View convertView, T item, int position);

    /** Whether the item's row can be tapped. */
    public boolean isEnabled(T item) {
        return true;
    }

    /** The view type of the item's row, below getViewTypeCount(). */
    public int getItemViewType(T item) {
        return 0;
    }

    /**
     * A subclass that returns view types other than 0 must raise this count to match, because the
     * ListView recycles rows by type.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no positions.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the ListView ask isEnabled for each position, so the item hook decides which
        // rows can be tapped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isEnabled(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(convertView, items.get(position), position);
    }
}
