/*
 * RecyclerView adapter that shows each string in a TextView from ac_item_textview.
 * onCreateViewHolder and onBindViewHolder forward to the typed helpers buildViewHolder and
 * bindViewHolder. A null list counts as zero items.
 */
package com.peltevo.dc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.dc.R;

import java.util.List;

public class StringRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;

    public StringRecyclerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public TextViewHolder buildViewHolder(ViewGroup parent, int type) {
        // Inflated against the parent but not attached to it, so the row receives the parent's
        // layout params and RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ac_item_textview, parent, false);
        return new TextViewHolder(view);
    }

    public void bindViewHolder(TextViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder comes from buildViewHolder, which only creates
        // TextViewHolder.
        bindViewHolder((TextViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvChar);
        }
    }
}
