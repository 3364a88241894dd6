/*
 * Builds the personal center screen: a header with the avatar, login name and up to three labels,
 * and a menu list of entries that each carry their own click action. initData fills the list and
 * runs on create, on every resume and in refreshListText. Some entries appear only when
 * SystemSetting flags allow them, and some titles come from the user's navigation info. A row
 * click highlights the row through the adapter and then runs that entry's listener.
 */
package com.solbeno.xincap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.SystemSetting;
import com.solbeno.xincap.activity.MyActivityActivity;
import com.solbeno.xincap.activity.MyCollectionActivity;
import com.solbeno.xincap.activity.MyInvitationCodeActivity;
import com.solbeno.xincap.activity.MyTopicActivity;
import com.solbeno.xincap.activity.MyXincapCoinActivity;
import com.solbeno.xincap.activity.NotificationActivity;
import com.solbeno.xincap.activity.PersonalDataEditActivity;
import com.solbeno.xincap.activity.SystemSetActivity;
import com.solbeno.xincap.adapter.PersonalAdapter;
import com.solbeno.xincap.bean.Persoanal;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private CircleImageView personal_head;
	private TextView personal_name,personal_label1,personal_label2,personal_label3;
	private NoScrollListView personal_listview;
	private PersonalAdapter adapter;
	private List<Persoanal> list = new ArrayList<Persoanal>();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.personal_center_fragment, null);
        personal_head=(CircleImageView) view.findViewById(R.id.personal_head);
        personal_name=(TextView) view.findViewById(R.id.personal_name);
        personal_label1=(TextView) view.findViewById(R.id.personal_label1);
        personal_label2=(TextView) view.findViewById(R.id.personal_label2);
        personal_label3=(TextView) view.findViewById(R.id.personal_label3);
        personal_listview=(NoScrollListView) view.findViewById(R.id.personal_listview);
		personal_head.setOnClickListener(this);
		// initData only appends, so the list must be cleared first or every rebuild would
		// duplicate the entries.
		list.clear();
		initData();
	    adapter=new PersonalAdapter(getActivity(), list);
	    personal_listview.setAdapter(adapter);
	    personal_listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
		// The list is rebuilt on each resume so values held in App.mUser, such as the coin count
		// and navigation titles, appear up to date after returning from other screens.
		list.clear();
		initData();
		adapter.notifyDataSetChanged();
    	// The stored headPic is turned into a full image URL, with personal_head_default as the
    	// fallback image.
    	String url=Util.getImgNetUrl(App.mUser.headPic);
        VolleyHelper.loadImageByNetworkImageView(url, personal_head, R.drawable.personal_head_default);
    	//name
    	if (!TextUtils.isEmpty(App.mUser.loginName)&&!"null".equals(App.mUser.loginName)) {
			personal_name.setText(App.mUser.loginName);	
		}
    	//label
		personal_label1.setVisibility(View.GONE);
		personal_label2.setVisibility(View.GONE);
		personal_label3.setVisibility(View.GONE);
    	if (!TextUtils.isEmpty(App.mUser.selfLabel)&&!"null".equals(App.mUser.selfLabel)) {
    		 // Labels are comma-separated. For example, "a,b" shows two labels and hides the
    		 // third. Anything past the third is ignored.
    		 String[] strs=App.mUser.selfLabel.split(",");
			 if (strs.length>0) {
				 personal_label1.setText(strs[0]);
				 personal_label1.setVisibility(View.VISIBLE);
			 }
			 if (strs.length>1) {
				 personal_label2.setText(strs[1]);
				 personal_label2.setVisibility(View.VISIBLE);
			 }
			 if (strs.length>2) {
				 personal_label3.setText(strs[2]);
				 personal_label3.setVisibility(View.VISIBLE);
			 }
		}
    }
    
	/**
	 * Lets the hosting screen rebuild the entries without waiting for onResume.
	 */
	public void refreshListText() {
		list.clear();
		initData();
		adapter.notifyDataSetChanged();
	}
    
	private void initData() {
		// The coin text is built once here, so a new balance appears only when the list is
		// rebuilt.
		if (SystemSetting.sEnableXincapCoin) {
			final Persoanal moneyItem = new Persoanal();
			moneyItem.name = "心币:" + App.mUser.money;
			moneyItem.img = R.drawable.personal_money_selector;
			moneyItem.imgPress = R.drawable.personal_money_press;
			moneyItem.mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, MyXincapCoinActivity.class));
				}
			};
			list.add(moneyItem);
		}
		
		final Persoanal activityItem = new Persoanal();
		activityItem.name = "我的活动";
		// Uses the title of the last navigation entry with the ACTIVITY id. If there is none, the
		// default "我的活动" stays.
		for (User.NavigationInfo navigationInfo : App.mUser.mNavigationInfoList) {
			if (navigationInfo.id != null && navigationInfo.id.equals(NavigationType.ACTIVITY)) {
				activityItem.name = "我的" + navigationInfo.title;
			}
		}
		activityItem.img = R.drawable.personal_activity_selector;
		activityItem.imgPress = R.drawable.personal_activity_press;
		activityItem.mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyActivityActivity.class));
			}
		};
		list.add(activityItem);
		
	    final Persoanal topicItem=new Persoanal();
	    topicItem.name="我的话题";
	    // Same lookup as for activities, but matching the TOPIC id.
	    for (User.NavigationInfo navigationInfo : App.mUser.mNavigationInfoList) {
			if (navigationInfo.id != null && navigationInfo.id.equals(NavigationType.TOPIC)) {
				topicItem.name = "我的" + navigationInfo.title;
			}
		}
	    topicItem.img=R.drawable.personal_topic_selector;
	    topicItem.imgPress=R.drawable.personal_topic_press;
		topicItem.mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyTopicActivity.class));
			}
		};
	    list.add(topicItem);

 		final Persoanal collectionItem = new Persoanal();
     	collectionItem.name = "我的收藏";
		collectionItem.img = R.drawable.personal_collection_selector;
 		collectionItem.imgPress = R.drawable.personal_collection_press;
 		collectionItem.mOnClickListener = new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				startActivity(new Intent(mContext, MyCollectionActivity.class));
 			}
 		};
 		list.add(collectionItem);

		if (SystemSetting.sEnableInviteCode) {
			final Persoanal codeItem = new Persoanal();
			codeItem.name = "邀请码";
			codeItem.img = R.drawable.personal_code_selector;
			codeItem.imgPress = R.drawable.personal_code_press;
			codeItem.mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, MyInvitationCodeActivity.class);
					it.putExtra("content", "看到这个信息就你成功了");
					it.putExtra("state", "1");
					startActivity(it);
				}
			};
			list.add(codeItem);
		}

	    final Persoanal noticeItem=new Persoanal();
	    noticeItem.name = "通知";
	    noticeItem.img = R.drawable.personal_notice_selector;
	    noticeItem.imgPress = R.drawable.personal_notice_press;
	    noticeItem.mOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, NotificationActivity.class));
				// Opening notifications also clears the dot on the menu row.
				showNotificationDot(false);
			}
		};
	    list.add(noticeItem);
	    
	    final Persoanal setItem = new Persoanal();
	    setItem.name = "设置";
	    setItem.img = R.drawable.personal_set_selector;
	    setItem.imgPress = R.drawable.personal_set_press;
	    setItem.mOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SystemSetActivity.class));
			}
		};
	    list.add(setItem);
	    
	}
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 // The row is marked as selected before its action runs, so the highlight is set even when
		 // the action starts another screen.
		 adapter.setSelectItem(position);
		 adapter.notifyDataSetChanged();
		 Persoanal persoanal = list.get(position);
		 // Entries without a listener only get highlighted.
		 if (persoanal.mOnClickListener != null) {
			 persoanal.mOnClickListener.onClick(view);
		 }
	 }

	 @Override
	 public void onClick(View v) {
		 // Only the avatar is registered with this listener. It opens profile editing.
		 int what=v.getId();
		 switch (what) {
		 case R.id.personal_head:
			 Intent it=new Intent(mContext, PersonalDataEditActivity.class);
			 startActivity(it);
			 break;
		 default:
			 break;
		 }
	 }
	 
	/**
	 * The adapter holds the dot state, and the refresh redraws the notice row.
	 */
	public void showNotificationDot(boolean show) {
		adapter.showNotification(show);
		adapter.notifyDataSetChanged();
	}
	 
}
