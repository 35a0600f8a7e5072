// Stand-in for com.alexvasilkov.android.commons.adapters.ItemsAdapter (Android Commons library).
// That library is not served by the registry here; written from the calls the app makes.
package com.alexvasilkov.android.commons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: a subclass creates a row view once with createView and fills
 * it with bindView every time the row shows an item (recycled rows are bound again, not
 * recreated).
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<T> itemsList;

    public ItemsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown items (null shows none) and refreshes the list.
     */
    public void setItemsList(List<T> itemsList) {
        this.itemsList = itemsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsList == null ? 0 : itemsList.size();
    }

    @Override
    public T getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = createView(item, position, parent, inflater);
        }
        bindView(item, position, view);
        return view;
    }

    protected abstract View createView(T item, int pos, ViewGroup parent, LayoutInflater inflater);

    protected abstract void bindView(T item, int pos, View convertView);
}
