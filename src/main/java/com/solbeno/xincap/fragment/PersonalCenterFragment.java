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

/**
 * Personal center menu. Its rows are rebuilt from App.mUser and the SystemSetting flags whenever
 * the screen resumes.
 */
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
		// Cleared before filling so that recreating the view never duplicates rows.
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
		// Rebuilt so the coin balance and navigation titles reflect the current user data.
		list.clear();
		initData();
		adapter.notifyDataSetChanged();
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
    
	public void refreshListText() {
		list.clear();
		initData();
		adapter.notifyDataSetChanged();
	}
    
	/**
	 * The order of adds sets the row order that onItemClick indexes into. The coin and invite-code
	 * rows exist only when their flags are on, so the positions of later rows shift with those
	 * flags.
	 */
	private void initData() {
		if (SystemSetting.sEnableXincapCoin) {
			final Persoanal personal0 = new Persoanal();
			// For example, money 120 is shown as "心币:120".
			personal0.name = "心币:" + App.mUser.money;
			personal0.img = R.drawable.personal_money_selector;
			personal0.img1 = R.drawable.personal_money_press;
			personal0.mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, MyXincapCoinActivity.class));
				}
			};
			list.add(personal0);
		}
		
		final Persoanal persoanal = new Persoanal();
		persoanal.name = "我的活动";
		// A navigation entry with id "0" renames this row to "我的" plus its title. If several
		// entries match, the last one wins.
		for (User.NavigationInfo navigationInfo : App.mUser.mNavigationInfoList) {
			if (navigationInfo.id != null && navigationInfo.id.equals(NavigationType.ACTIVITY)) {
				persoanal.name = "我的" + navigationInfo.title;
			}
		}
		persoanal.img = R.drawable.personal_activity_selector;
		persoanal.img1 = R.drawable.personal_activity_press;
		persoanal.mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyActivityActivity.class));
			}
		};
		list.add(persoanal);
		
	    final Persoanal persoanal1=new Persoanal();
	    persoanal1.name="我的话题";
	    // The same renaming applies here, using the navigation entry with id "2".
	    for (User.NavigationInfo navigationInfo : App.mUser.mNavigationInfoList) {
			if (navigationInfo.id != null && navigationInfo.id.equals(NavigationType.TOPIC)) {
				persoanal1.name = "我的" + navigationInfo.title;
			}
		}
	    persoanal1.img=R.drawable.personal_topic_selector;
	    persoanal1.img1=R.drawable.personal_topic_press;
		persoanal1.mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyTopicActivity.class));
			}
		};
	    list.add(persoanal1);

 		final Persoanal persoanal3 = new Persoanal();
     	persoanal3.name = "我的收藏";
		persoanal3.img = R.drawable.personal_collection_selector;
 		persoanal3.img1 = R.drawable.personal_collection_press;
 		persoanal3.mOnClickListener = new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				startActivity(new Intent(mContext, MyCollectionActivity.class));
 			}
 		};
 		list.add(persoanal3);

		if (SystemSetting.sEnableInviteCode) {
			final Persoanal persoanal4 = new Persoanal();
			persoanal4.name = "邀请码";
			persoanal4.img = R.drawable.personal_code_selector;
			persoanal4.img1 = R.drawable.personal_code_press;
			persoanal4.mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, MyInvitationCodeActivity.class);
					it.putExtra("content", "看到这个信息就你成功了");
					it.putExtra("state", "1");
					startActivity(it);
				}
			};
			list.add(persoanal4);
		}

	    final Persoanal persoanal5=new Persoanal();
	    persoanal5.name = "通知";
	    persoanal5.img = R.drawable.personal_notice_selector;
	    persoanal5.img1 = R.drawable.personal_notice_press;
	    persoanal5.mOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, NotificationActivity.class));
				// Opening the notifications screen also clears the notification dot.
				showNotificationDot(false);
			}
		};
	    list.add(persoanal5);
	    
	    final Persoanal persoanal6 = new Persoanal();
	    persoanal6.name = "设置";
	    persoanal6.img = R.drawable.personal_set_selector;
	    persoanal6.img1 = R.drawable.personal_set_press;
	    persoanal6.mOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SystemSetActivity.class));
			}
		};
	    list.add(persoanal6);
	    
	}
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 // The row is highlighted first, then the row's own action runs. Rows without an action
		 // only get highlighted.
		 adapter.setSelectItem(position);
		 adapter.notifyDataSetChanged();
		 Persoanal persoanal = list.get(position);
		 if (persoanal.mOnClickListener != null) {
			 persoanal.mOnClickListener.onClick(view);
		 }
	 }

	 @Override
	 public void onClick(View v) {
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
	 * Notifying the adapter redraws the rows so the new dot state becomes visible.
	 */
	public void showNotificationDot(boolean show) {
		adapter.showNotification(show);
		adapter.notifyDataSetChanged();
	}
	 
}
