/*
 * Renders Persoanal entries as rows of an icon and a title, reusing inflated rows through a
 * ViewHolder kept in the view tag. A notification dot appears only on the entry named 通知 while
 * showNotification(true) is in effect. Callers must call notifyDataSetChanged after
 * showNotification for rows already on screen to change.
 */
package com.solbeno.xincap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.Persoanal;

import java.util.ArrayList;
import java.util.List;

public class PersonalAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<Persoanal> data = new ArrayList<Persoanal>();
    /**
     * Starts at -1, meaning no row is selected.
     */
    private int selectItem =-1;
    private boolean mShowNotification;

    public void setSelectItem(int position) {
        this.selectItem = position;
    }
    
    public void showNotification(boolean show){
    	mShowNotification = show;
    }
    

    public PersonalAdapter() {
    }

    public PersonalAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public PersonalAdapter(Context context, List<Persoanal> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        data = list;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_personal, null);
            holder.ll = (RelativeLayout) view.findViewById(R.id.item_layout);
            holder.name = (TextView) view.findViewById(R.id.personal_title);
            holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            holder.dot = (ImageView) view.findViewById(R.id.notification_dot);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // the notification dot belongs to the 通知 entry, wherever the SystemSetting flags put it
        if(mShowNotification && "通知".equals(data.get(position).name)){
        	holder.dot.setVisibility(View.VISIBLE);
        }else{
        	holder.dot.setVisibility(View.GONE);
        }
        holder.name.setText(data.get(position).name);
        // A color state list, so the title color can follow the row's pressed or selected state.
        holder.name.setTextColor(view.getResources().getColorStateList(R.color.personal_center_textcolor));
        
        // img is a drawable resource id, set as the icon's background.
        holder.imgIcon.setBackgroundResource(data.get(position).img);
        
        return view;
    }

    public final class ViewHolder {
    	
        public TextView name;
        public ImageView imgIcon;
        public RelativeLayout ll;
        public ImageView dot;
    }
}
