/*
 * Feeds a list view with one row per label, showing its name and a selection mark when the label's
 * state flag is true. Rows are recycled through a ViewHolder stored as the view tag, so the child
 * views are looked up only once per inflated row. Because the adapter reads the caller's list
 * directly, the caller changes entries and then calls notifyDataSetChanged.
 */
package com.solbeno.xincap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.PersonalLable;

import java.util.List;

/**
 * Labels with a mark on the selected ones. The list is kept by reference.
 */
public class PersonalLabelAdapter extends BaseAdapter {
    private Context context;
    private List<PersonalLable> list;

    public PersonalLabelAdapter(Context context, List<PersonalLable> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with attachToRoot false takes layout params from the parent but leaves
            // adding the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.personal_label_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.label_name);
            holder.selected = convertView.findViewById(R.id.label_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonalLable label = list.get(position);
        holder.name.setText(label.name);
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a label is selected.
        holder.selected.setVisibility(label.state ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        View selected;
    }
}
