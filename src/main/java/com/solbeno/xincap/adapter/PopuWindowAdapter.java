/*
 * Adapts a list of strings to popup rows of fixed height; WinningDetailActivity uses it for its
 * round picker. A null list gives a count of zero.
 */
package com.solbeno.xincap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.xincap.R;

import java.util.ArrayList;
import java.util.List;

public class PopuWindowAdapter extends BaseAdapter {
	private List<String> stringlist = new ArrayList<String>();
	private Context context;

	public PopuWindowAdapter(Context context, List<String> string) {

		this.context = context;
		// Kept by reference, so labels the caller adds later show once the list view refreshes.
		this.stringlist = string;
	}

	@Override
	public int getCount() {

		return stringlist == null ? 0 : stringlist.size();
	}

	@Override
	public Object getItem(int position) {

		return stringlist == null ? null : stringlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater factory = LayoutInflater.from(context);
			convertView = factory.inflate(R.layout.popuwindow_item, null);
			holder = new ViewHolder();
			holder.string_tv = (TextView) convertView
					.findViewById(R.id.popuwindow_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sets every row to full width and the pixel height of R.dimen.listview_item, on each
		// bind.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				  AbsListView.LayoutParams.MATCH_PARENT, 
				  context.getResources().getDimensionPixelSize(
				   R.dimen.listview_item));
		convertView.setLayoutParams(param);
		
		// Without this guard, an empty or null list would throw before a row got its text.
		if (stringlist != null && stringlist.size() > 0) {
			holder.string_tv.setText(stringlist.get(position));

		}

		return convertView;
	}

	class ViewHolder {
		TextView string_tv;

	}
}
