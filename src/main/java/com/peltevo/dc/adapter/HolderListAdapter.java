/*
 * Keeps a list of items and hands row inflation and binding to an ItemHolder that the subclass
 * creates. The holder is stored in the view's tag and reused when the list recycles that view. One
 * selected position is stored, and on every getView it is passed to the holder and applied to the
 * view's selected state.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HolderListAdapter<T> extends BaseAdapter {

    private List<T> items;
    protected Context context;
    /**
     * -1 matches no row, so with this value no row is marked selected.
     */
    private int selectedPosition = -1;
    private int pendingPosition = -1;

    HolderListAdapter(Activity activity) {
        this.context=activity;
        items=new ArrayList<>();
    }

    HolderListAdapter(Activity activity, List<T> list) {
        this.context=activity;
        // The caller's list is kept by reference, so later changes to it appear after
        // notifyDataSetChanged.
        items = (list == null ? new ArrayList<T>() : list);
    }

    HolderListAdapter(Activity activity, T[] array) {
        this.context=activity;
        items = new ArrayList<>();
        // The array must not be null, because Collections.addAll would throw NullPointerException.
        Collections.addAll(items,array);
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    protected abstract ItemHolder<T> createHolder();

    /**
     * Unlike replaceItems, this does not notify the list; the list must also not be null, since
     * getCount calls size on it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void replaceItems(List<T> items){
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder<T> holder;
        if (view == null) {
            holder = createHolder();
            // initView runs once per newly inflated view, after the tag is set, so a recycled view
            // keeps its holder and its looked-up child views.
            view = View.inflate(context, holder.getLayoutId(), null);
            view.setTag(holder);
            holder.initView(view);
        }
        else {
            holder = (ItemHolder<T>) view.getTag();
        }
        // position and count are refreshed before bindData, so a holder on a view recycled from
        // another row sees the row it is now showing.
        holder.position = position;
        holder.count = items.size();
        //call this first
        holder.bindData(view, items.get(position));
        //call after usual bindData
        holder.onItemSelected(items.get(position), view, selectedPosition);
        // For example, with selectedPosition 2 only row 2 gets setSelected(true), and every other
        // row is reset to false, so a recycled view does not keep an old highlight.
        view.setSelected(selectedPosition == position);
        return view;
    }

    public static abstract class ItemHolder<T> {

        private int position;
        private int count;

        public abstract int getLayoutId();

        public abstract void initView(View view);

        public abstract void bindData(View view, T item);

        public void onItemSelected(T item, View view, int selectedPosition) {

        }

        public int getPosition() {
            return position;
        }
    }

}
