/*
 * Holds a name, info text, two int image values and a click listener.
 */
package com.solbeno.xincap.bean;

import android.view.View;

public class Persoanal {
	public String name;
	public int img;
	public int imgPress;
	public String info;
	public View.OnClickListener mOnClickListener;
}
