/*
 * Feeds a list view with one row per winning record, filling four text views from the record's
 * name, phone, time and prize name fields. A recycled row carries its ViewHolder in the tag, so
 * findViewById runs only when a row is first inflated. Every field is set again on each call, so
 * no text from the row's previous position remains. The list belongs to the caller, who must call
 * notifyDataSetChanged after changing it.
 */
package com.solbeno.xincap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.WinningDetail;

import java.util.List;

/**
 * Winners: name, masked phone, time and prize. The list is kept by reference.
 */
public class WinningDetailAdapter extends BaseAdapter {
    private Context context;
    private List<WinningDetail> list;

    public WinningDetailAdapter(Context context, List<WinningDetail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.winning_detail_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.winning_name);
            holder.phone = (TextView) convertView.findViewById(R.id.winning_phone);
            holder.time = (TextView) convertView.findViewById(R.id.winning_time);
            holder.prizeName = (TextView) convertView.findViewById(R.id.winning_prize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WinningDetail detail = list.get(position);
        holder.name.setText(detail.name);
        holder.phone.setText(detail.phone);
        holder.time.setText(detail.time);
        holder.prizeName.setText(detail.prizeName);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView time;
        TextView prizeName;
    }
}
