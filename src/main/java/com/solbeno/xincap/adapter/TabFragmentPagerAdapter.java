/*
 * Keeps one fragment stack per pager tab, with the visible fragment on top and a string key per
 * tab for lookup by position. pushFragmentWithIndex puts a new fragment on a tab, and
 * popFragmentWithIndex removes the top one in a transaction run at once. Both record the fragment
 * being replaced in mCurrentUpdateFragment, so getItemPosition reports it as gone. Because
 * getItemId changes with stack depth, the pager then creates a new page rather than reusing the
 * old one.
 */
package com.solbeno.xincap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager mFragmentManager;
	private List<Stack<Fragment>> mList;
	// 显式添加键值
	private List<String> mKey;

	private FragmentTransaction mCurrentTransaction;
	private Fragment mCurrentUpdateFragment;

	public TabFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.mFragmentManager = fm;
		mList = new ArrayList<Stack<Fragment>>();
		mKey = new ArrayList<String>();
	}

	public void setFragmentManager(FragmentManager fm){
		this.mFragmentManager = fm;
	}
	/**
	 * 
	 * @param key 显式指定键值，用于获取
	 * @param fragment 要添加的fragment
	 */
	public void addFragment(String key,Fragment fragment) {
		// Each tab starts as a stack of one; its base fragment is never popped.
		Stack<Fragment> stack = new Stack<Fragment>();
		stack.push(fragment);
		mList.add(stack);
		mKey.add(key);
	}
	
	/**
	 * 通过键值获取位置值
	 * @param key
	 * @return index of key
	 */
	public int getTabIndex(String key){
		return mKey.indexOf(key);
	}
	
	/**
	 * Returns the live key list, not a copy.
	 */
	public List<String> getKeyList(){
		return mKey;
	}
	
	public Fragment[] getAllMyFragment(){
		Fragment[] fragments = new Fragment[mList.size()];
		for(int i=0;i<fragments.length;i++){
			// Takes the top of each stack, in tab order.
			fragments[i] = mList.get(i).lastElement();
		}
		return fragments;
	}

	public FragmentManager getFragmentManager(){
		return mFragmentManager;
	}
	@Override
	public Fragment getItem(int position) {
		return mList.get(position).lastElement();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void pushFragmentWithIndex(int index, Fragment fragment) {
		// The old top is marked so getItemPosition returns POSITION_NONE for it after the notify.
		mCurrentUpdateFragment = getItem(index);
		mList.get(index).push(fragment);
		notifyDataSetChanged();
	}

	/**
	 * Returns the removed top fragment, or null when the stack holds only its base fragment.
	 */
	public Fragment popFragmentWithIndex(int index) {
		if (mList.get(index).size() > 1) {
			if (mCurrentTransaction == null) {
				mCurrentTransaction = mFragmentManager.beginTransaction();
			}
			// remove current fragment at index
			Fragment currentFragment = getItem(index);
			mCurrentTransaction.remove(currentFragment);
			mCurrentUpdateFragment = mList.get(index).pop();
			fragmentUpdate();
			notifyDataSetChanged();
			return mCurrentUpdateFragment;
		} else {
			return null;
		}
	}
	
	/**
	 * Removes every fragment in every stack from the manager; mList and mKey are left as they are.
	 */
	public void removeAll(){
		
		if(mFragmentManager!=null){
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			for(Stack<Fragment> fs:mList){
				// Every fragment of each stack is removed, including those pushed under the top.
				for(Fragment f:fs){
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
		}
		
	}

	/**
	 * Commits and then runs pending transactions, so the removal is done before
	 * notifyDataSetChanged makes the pager look up the new top.
	 */
	private void fragmentUpdate() {
		if (mCurrentTransaction != null) {
			mCurrentTransaction.commitAllowingStateLoss();
			mCurrentTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The mark is cleared after one match, so only the next position query for that fragment
		// reports it as gone.
		if (object == mCurrentUpdateFragment) {
			mCurrentUpdateFragment = null;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public long getItemId(int position) {
		// Changes with stack depth, so the base pager stores the new top under a new id. For
		// example, position 1 with one fragment gives 112, and after a push gives 113.
		return mList.get(position).size() + position * 111;
	}
}
