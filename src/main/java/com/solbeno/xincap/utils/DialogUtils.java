/*
 * Builds and shows alert dialogs whose whole content comes from one custom layout, switching on
 * the title, button or second-text sections each variant needs. Every builder creates the dialog,
 * shows it, then swaps in the layout, fills the text views and attaches click handlers. Each
 * handler dismisses the dialog before invoking the caller's OnDialogClickListener, if one was
 * given. The title-less variants forward a null title to their titled counterparts. The dialog is
 * returned already showing.
 */
package com.solbeno.xincap.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.xincap.R;

public class DialogUtils
{
	
	/**
	 * 只有一个按钮的对话框
	 * @param context
	 * @param string
	 * @param listener
	 */
	public static Dialog showOnlyOneButtonDialog(Context context, String string,final OnDialogClickListener listener)
	{
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show must come before setContentView: the dialog installs its own content when first
		// shown, which would otherwise replace the custom layout.
		dlg.show();
		Window window = dlg.getWindow();
		// All variants share R.layout.alertdialog; sections not set visible keep the visibility
		// the layout declares.
		window.setContentView(R.layout.alertdialog);
		// No button section is made visible here; the message text itself acts as the only button.
		TextView textViewContent1 = (TextView) window.findViewById(R.id.tv_content1);
		textViewContent1.setText(string);
		textViewContent1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Dismissing first means the listener receives a dialog that is already closed.
				dlg.dismiss();
				if (listener != null)
				{
					listener.onDialogClick(dlg);
				}
				
			}
		});
		// The dialog is already showing when returned, so callers may dismiss it from code.
		return dlg;
	}
	
	/**
	 * 无标题的提示对话框(一个按钮)
	 * 
	 * @param context
	 * @param message
	 *                对话框内容
	 * @param buttonText
	 *                按钮文字
	 * @param okButtonListener
	 *                当点击按钮后想要实现的监听事件
	 * @return 返回显示的对话框
	 */
	public static Dialog showOneButtonDailogWithoutTitle(Context context, String message, String buttonText,
			OnDialogClickListener okButtonListener)
	{
		// A null title makes showOneButtonDialog skip the title bar entirely.
		return showOneButtonDialog(context, null, message, buttonText, okButtonListener);
	}
	
	/**
	 * 有标题的提示对话框(一个按钮)
	 * 
	 * @param context
	 * @param title
	 *                对话框标题
	 * @param message
	 *                对话框内容
	 * @param buttonText
	 *                按钮文字
	 * @param okButtonListener
	 *                当点击按钮后想要实现的监听事件
	 * @return 返回显示的对话框
	 */
	public static Dialog showOneButtonDialog(Context context, String title, String message, String buttonText,
			final OnDialogClickListener okButtonListener)
	{
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		// Only a non-null title turns on the title bar; an empty string still shows an empty bar.
		if (title != null)
		{
			LinearLayout layoutTitle = (LinearLayout) window.findViewById(R.id.ll_title);
			layoutTitle.setVisibility(View.VISIBLE);
			
			TextView textViewTitle = (TextView) window.findViewById(R.id.tv_title);
			textViewTitle.setText(title);
		}
		
		TextView textViewContent1 = (TextView) window.findViewById(R.id.tv_content1);
		textViewContent1.setText(message);
		
		// The single-button row is layoutOk; the two-button row layoutBottom is left untouched in
		// this variant.
		LinearLayout layoutOk = (LinearLayout) window.findViewById(R.id.layoutOk);
		layoutOk.setVisibility(View.VISIBLE);
		
		TextView textViewOk = (TextView) window.findViewById(R.id.textViewOk);
		textViewOk.setText(buttonText);
		// With a null listener the button still dismisses the dialog.
		textViewOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if (okButtonListener != null)
				{
					okButtonListener.onDialogClick(dlg);
				}
				
			}
		});
		
		return dlg;
	}
	
	/**
	 * 无标题的选择性对话框
	 * 
	 * @param context
	 * @param message
	 *                对话框内容
	 * @param leftButtonText
	 *                左边按钮的文字
	 * @param leftButtonListener
	 *                当点击左按钮时想要实现的监听事件
	 * @param rightButtonText
	 *                右边按钮的文字
	 * @param rightButtonListener
	 *                当点击右按钮时想要实现的监听事件
	 * @return 返回显示的对话框
	 */
	public static Dialog showTwoButtonDialogWithoutTitle(Context context, String message, String leftButtonText,
			OnDialogClickListener leftButtonListener, String rightButtonText, OnDialogClickListener rightButtonListener)
	{
		// The null title simply skips the title branch of showTwoButtonDialog.
		return showTwoButtonDialog(context, null, message, leftButtonText, leftButtonListener, rightButtonText,
				rightButtonListener);
	}

	/**
	 * 有标题的选择性对话框
	 * @param context
	 * @param title  对话框标题
	 * @param message  对话框内容
	 * @param leftButtonText  左边按钮的文字
	 * @param leftButtonListener  当点击左按钮时想要实现的监听事件
	 * @param rightButtonText  右边按钮的文字
	 * @param rightButtonListener 当点击右按钮时想要实现的监听事件
	 * @return  返回显示的对话框
	 */
	public static Dialog showTwoButtonDialog(Context context, String title, String message, String leftButtonText,
			final OnDialogClickListener leftButtonListener, String rightButtonText, final OnDialogClickListener rightButtonListener)
	{
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog);
		
		// 设置提示标题
		
		if (title != null)
		{
			LinearLayout layoutTitle = (LinearLayout) window.findViewById(R.id.ll_title);
			layoutTitle.setVisibility(View.VISIBLE);
			TextView textViewTitle = (TextView) window.findViewById(R.id.tv_title);
			textViewTitle.setText(title);
		}
		
		// 设置对话框内容
		TextView textViewContent1 = (TextView) window.findViewById(R.id.tv_content1);
		textViewContent1.setText(message);
		
		// Both buttons share the layoutBottom row, so making it visible reveals left and right
		// together.
		LinearLayout layoutButton = (LinearLayout) window.findViewById(R.id.layoutBottom);
		layoutButton.setVisibility(View.VISIBLE);
		
		// 为左边按钮添加事件
		TextView textViewLeft = (TextView) window.findViewById(R.id.textViewLeft);
		textViewLeft.setText(leftButtonText);
		// Left and right handlers are independent; each dismisses and then calls only its own
		// listener.
		textViewLeft.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if(leftButtonListener != null)
				{
					leftButtonListener.onDialogClick(dlg);
				}
				
			}
		});
		
		TextView textViewRight = (TextView) window.findViewById(R.id.textViewRight);
		textViewRight.setText(rightButtonText);
		textViewRight.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if(rightButtonListener != null)
				{
					rightButtonListener.onDialogClick(dlg);
				}
				
			}
		});
		
		return dlg;
	}

	/************************************************* TwoMassageDialog ********************************************/

	
	/**
	 * 无标题的对话框(两个可点击的文本)
	 * @param context
	 * @param message1  第一个可点击的文本
	 * @param message1Listener  当第一个文本被点击时想要实现的监听事件
	 * @param message2  第二个可点击的文本
	 * @param message2Listener  当第二个文本被点击时想要实现的监听事件
	 * @return  返回显示的对话框
	 */
	public static Dialog showTwoMessageDialogWithoutTitle(Context context, String message1, OnDialogClickListener message1Listener, String message2, OnDialogClickListener message2Listener)
	{
		return showTwoMessageDialog(context, null, message1, message1Listener, message2, message2Listener);
	}

	/**
	 * 有标题的对话框(有两个可点击的文本)
	 * @param context
	 * @param title 对话框标题
	 * @param message1  对话框的第一个可点击文本
	 * @param message1Listener  当第一个文本被点击时想要实现的监听事件
	 * @param message2  对话框的第二个可点击文本
	 * @param message2Listener  当第二个文本被点击时想要实现的监听事件
	 * @return  返回显示的对话框
	 */
	public static Dialog showTwoMessageDialog(Context context, String title, String message1, final OnDialogClickListener message1Listener, String message2, final OnDialogClickListener message2Listener)
	{
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Shown before setContentView for the same reason as in the other builders.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog);
		
		// 设置提示标题
		if (title != null)
		{
			LinearLayout layoutTitle = (LinearLayout) window.findViewById(R.id.ll_title);
			layoutTitle.setVisibility(View.VISIBLE);
			TextView textViewTitle = (TextView) window.findViewById(R.id.tv_title);
			textViewTitle.setText(title);
		}

		// 为第一个文本设置点击事件
		TextView textViewContent1 = (TextView) window.findViewById(R.id.tv_content1);
		textViewContent1.setText(message1);
		// Here the first text is clickable, unlike the button variants where it only displays the
		// message.
		textViewContent1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if(message1Listener != null)
				{
					message1Listener.onDialogClick(dlg);
				}
				
			}
		});
		
		// This variable holds the second-text container ll_content2, not a button row; no button
		// row is shown in this variant.
		LinearLayout layoutButton = (LinearLayout) window.findViewById(R.id.ll_content2);
		layoutButton.setVisibility(View.VISIBLE);
		
		// 为第二个文本添加点击事件
		TextView textViewContent2 = (TextView) window.findViewById(R.id.tv_content2);
		textViewContent2.setText(message2);
		textViewContent2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if(message2Listener != null)
				{
					message2Listener.onDialogClick(dlg);
				}
				
			}
		});
		
		return dlg;
	}

	/**
	 * Implemented by callers to react after a clickable view in one of these dialogs is tapped;
	 * the dialog passed in has already been dismissed.
	 */
	public interface OnDialogClickListener
	{
		/**
		 * 当dialog的监听事件发生时想要进行的操作
		 * 
		 * @param dialog
		 *                Dialog
		 */
		public abstract void onDialogClick(Dialog dialog);
	}
}
