/*
 * Binds a list of MyTopic items to reusable rows showing content, comment count and time. A tap on
 * a row opens TopicDetailActivity with the topic id parsed as an int. A long press calls
 * showPhotoDialog on MyTopicActivity's static mAvtivity with the id and position. The list passed
 * in is kept by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.solbeno.xincap.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.MyTopicActivity;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.bean.MyTopic;

import java.util.ArrayList;
import java.util.List;

public class MyTopicAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<MyTopic> data = new ArrayList<MyTopic>();

    public MyTopicAdapter() {
    }

    /**
     * Sets only the inflater; the click handler needs context, which only the (Context, List)
     * constructor sets.
     */
    public MyTopicAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public MyTopicAdapter(Context context, List<MyTopic> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        data = list;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns no item and a zero id; the row handlers use the captured position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Listeners are set again on every bind because recycled rows would otherwise keep the
     * handlers of an earlier position.
     */
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_my_topic, null);
            holder.topic_ll = (LinearLayout) view.findViewById(R.id.topic_ll);
            holder.topic_content = (TextView) view.findViewById(R.id.topic_content);
            holder.topic_comments = (TextView) view.findViewById(R.id.topic_comments);
            holder.topic_time = (TextView) view.findViewById(R.id.topic_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.topic_content.setText(data.get(position).content);
        holder.topic_comments.setText(data.get(position).comments);
        holder.topic_time.setText(data.get(position).createTime);

        holder.topic_ll
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        MyTopicActivity.mAvtivity.showPhotoDialog(data.get(position).id,position);

                        // Returning true consumes the long press, so lifting the finger does not
                        // also run the click handler below.
                        return true;
                    }
                });
        holder.topic_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A topic id that is not an integer throws NumberFormatException here.
                intent.putExtra("id", Integer.parseInt(data.get(position).id));
                intent.setClass(context,
                        TopicDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }

    public final class ViewHolder {
        public TextView topic_comments;
        public TextView topic_content;
        public TextView topic_time;
        public LinearLayout topic_ll;
    }
}
