/*
 * Builds and shows a report dialog with a fixed list of reasons, a free-text field and cancel and
 * confirm buttons; confirm passes one reason string to the listener, cancel just closes.
 */
package com.solbeno.xincap.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Report dialog: pick a reason or type one; the listener is called only on confirm.
 */
public class ComplainDialog {

	public interface OnDialogClickListener {
		void onDialogClick(String reason);
	}

	private static final String[] REASONS = {"色情低俗", "广告骚扰", "政治敏感", "违法犯罪", "其他"};

	public static void show(Activity activity, final OnDialogClickListener listener) {
		final EditText editText = new EditText(activity);
		editText.setHint("请输入举报原因");
		// A one-element array lets the anonymous listeners change the choice; it starts at 0 to
		// match the item checked by default.
		final int[] checked = {0};
		new AlertDialog.Builder(activity)
				.setTitle("举报")
				.setSingleChoiceItems(REASONS, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checked[0] = which;
					}
				})
				.setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Typed text wins over the picked reason.
						String reason = editText.getText().toString().trim();
						// Text of only spaces trims to empty and so falls back to the list choice.
						if (reason.length() == 0) {
							reason = REASONS[checked[0]];
						}
						if (listener != null) {
							listener.onDialogClick(reason);
						}
					}
				})
				.show();
	}
}
