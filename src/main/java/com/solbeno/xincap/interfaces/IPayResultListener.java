/*
 * Single-method callback through which a result string is handed to whoever registered it.
 */
package com.solbeno.xincap.interfaces;

public interface IPayResultListener {
	public void onPayResultListener(String payResult);
}
