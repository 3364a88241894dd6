package com.solbeno.xincap.bean;

import android.view.View;

public class Persoanal {
	public String name;
	public int img;
	public int img1;
	public String info;
	public View.OnClickListener mOnClickListener;
}
