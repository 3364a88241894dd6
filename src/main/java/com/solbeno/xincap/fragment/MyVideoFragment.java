/*
 * Shows the same web-based video list as VideoFragment, with no changes.
 */
package com.solbeno.xincap.fragment;

public class MyVideoFragment extends VideoFragment {

}
