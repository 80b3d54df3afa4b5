/*
 * Builds, shows and returns modal dialogs for the video editor: confirm and tip boxes, vertical
 * button tips, text input, single choice, export mode choice, list, playback rate and start/end
 * time entry. Each builder inflates a layout, places it in a ScreenFitDialog with
 * fade_dialog_style, finds views by id and wires buttons so that most of them close the dialog and
 * then forward the click to the caller's listener. The short confirm helpers pass their arguments
 * through showConfirmDialog into showFullTipsDialog, the only builder that checks whether its
 * Activity is still alive before showing. Results other than the click itself, such as a time
 * range or title strings, reach the caller as the tag of the clicked view. No state is kept
 * between calls; each dialog's data lives only in its listener closures and in the returned
 * Dialog.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.ComboBox;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * Every method is static and returns the Dialog, so a caller can dismiss it or read its views
 * after a click.
 */
public class DialogUtils {

	/**
	 * 提示框，只有确定回调
	 * @param context
	 * @param title
	 * @param checkboxContent
	 * @param showTitle
	 * @param ok
	 * @return
	 */
	public static Dialog showTipDialog(
			final Context context,
			String title,
			String checkboxContent,
			boolean showTitle,
			final View.OnClickListener ok
			) {
			
		// Cancel stays visible with a null listener, so pressing it only closes the dialog.
		return DialogUtils.showConfirmDialog(context, 
				title, 
				checkboxContent, 
				showTitle,
				false, 
				ok, 
				null);
	}
	
	/**
	 * 确认取消 dialog
	 * @param context
	 * @param title
	 * @param ok
	 * @param cancel
	 * @return
	 */
	public static Dialog showOkCancelDialog(
			final Context context,
			String title,
			final View.OnClickListener ok,
			final View.OnClickListener cancel
			) {
		
		// The passed title becomes the body text, and the heading is hidden because showTitle is
		// false.
		return DialogUtils.showConfirmDialog(context, 
				"", 
				title, 
				false, 
				false, 
				ok, 
				cancel);
	}

	public static Dialog showMessageDialog(
			final Context context,
			String title,
			boolean hideCancel
	) {
		// With both listeners null, the buttons only close the dialog; hideCancel true leaves OK
		// as the only button.
		return DialogUtils.showConfirmDialog(context,
				"",
				title,
				false,
				hideCancel,
				null,
				null);
	}

	public static Dialog showConfirmDialog(
			final Context context,
			String title,
			String content,
			boolean showTitle,
			boolean hideCancel,
			final View.OnClickListener ok,
			final View.OnClickListener cancel
			) {
		
		// No back-key listener is passed, and autoDismiss is true, so OK always closes the dialog
		// before ok runs.
		return DialogUtils.showFullTipsDialog(context, 
				title, 
				content, 
				showTitle, 
				hideCancel, 
				ok, 
				cancel, 
				null, 
				true);
	}
	
	public static Dialog showOkCancelKeyDialog(
			final Context context,
			String title,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			final DialogInterface.OnKeyListener key
			) 
	{
		// Same as showOkCancelDialog, except that first-press back-key events are also forwarded
		// to key.
		return DialogUtils.showFullTipsDialog(context, 
				"", 
				title, 
				false, 
				false, 
				ok, 
				cancel, 
				key, 
				true);
	}
	
	
	/**
	 * 竖排按钮的文本提示框，有确定、取消键
	 * @param context
	 * @param title
	 * @param checkboxContent
	 * @param showTitle 标题是否可见
	 * @param ok
	 * @param cancel
	 * @return
	 */
	public static Dialog showVerticalTipsStarsDialog(
			final Context context,
			String title,
			String checkboxContent,
			boolean showTitle,
			final View.OnClickListener ok,
			final View.OnClickListener cancel) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// The vertical tip builders share their binding code and differ only in layout, plus
		// back-key handling in showVerticalOkTipsDialog.
		View layout = inflater.inflate(R.layout.dialog_vertical_button_tips_stars, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		if(showTitle)
			dialogTitle.setVisibility(View.VISIBLE);
		else
			dialogTitle.setVisibility(View.GONE);
		TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content_tip);
		dialogContent.setText(checkboxContent);
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The dialog is closed before the caller's listener runs; that listener receives
				// the OK button view.
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});
		// Despite its name, btTryFirst is the button with the cancel id; it closes the dialog,
		// then calls cancel if given.
		Button btTryFirst = (Button) dialog.findViewById(R.id.bt_dialog_cancel);		
		btTryFirst.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		
		//显示
		dialog.show();
		return dialog;
	}

	/**
	 * 竖排按钮的文本提示框，有确定、取消键
	 * @param context
	 * @param title
	 * @param checkboxContent
	 * @param showTitle 标题是否可见
	 * @param ok
	 * @param cancel
	 * @return
	 */
	public static Dialog showVerticalTipsDialog(
			final Context context,
			String title,
			String checkboxContent,
			boolean showTitle,
			final View.OnClickListener ok,
			final View.OnClickListener cancel) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_vertical_button_tips, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		if(showTitle)
			dialogTitle.setVisibility(View.VISIBLE);
		else
			dialogTitle.setVisibility(View.GONE);
		TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content_tip);
		dialogContent.setText(checkboxContent);
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});
		Button btTryFirst = (Button) dialog.findViewById(R.id.bt_dialog_cancel);		
		btTryFirst.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		
		//显示
		dialog.show();
		return dialog;
	}
	
	/**
	 * 竖排按钮的文本提示框，有确定、取消键及返回键响应
	 * @param context
	 * @param title
	 * @param checkboxContent
	 * @param showTitle 标题是否可见
	 * @param ok
	 * @param cancel
	 * @param key
	 * @return
	 */
	public static Dialog showVerticalOkTipsDialog(
			final Context context,
			String title,
			String checkboxContent,
			boolean showTitle,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			final DialogInterface.OnKeyListener key) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// Same as showVerticalTipsDialog, with a different layout and a back-key handler added
		// below.
		View layout = inflater.inflate(R.layout.dialog_vertical_button_tips_ok, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		if(showTitle)
			dialogTitle.setVisibility(View.VISIBLE);
		else
			dialogTitle.setVisibility(View.GONE);
		TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content_tip);
		dialogContent.setText(checkboxContent);
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});
		Button btTryFirst = (Button) dialog.findViewById(R.id.bt_dialog_cancel);		
		btTryFirst.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		
		//添加键盘消息响应
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Both the down and the up event of one back press have repeat count 0, so key can
				// be called for each. Returning true consumes the back key, so the dialog stays
				// open unless key dismisses it through the DialogInterface it receives.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					if(null != key)
						key.onKey(dialog, keyCode, event);
					return true;
				}
				return false;
			}
		});
		
		//显示
		dialog.show();
		return dialog;
	}
	
	/**
	 * 文本提示框，提示框有：确定取消
	 * @param context Context
	 * @param title 标题
	 * @param checkboxContent 内容
	 * @param ok
	 * @param cancel
	 * @return
	 */
	public static Dialog showFullTipsDialog(
			final Context context,
			String title,
			String checkboxContent,
			boolean showTitle,
			boolean hideCancel,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			final DialogInterface.OnKeyListener key,
			final boolean autoDismiss) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// Final builder behind showTipDialog, showOkCancelDialog, showMessageDialog,
		// showConfirmDialog and showOkCancelKeyDialog.
		View layout = inflater.inflate(R.layout.dialog_tips, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		if(showTitle)
			dialogTitle.setVisibility(View.VISIBLE);
		else
			dialogTitle.setVisibility(View.GONE);
		TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content_tip);
		dialogContent.setText(checkboxContent);
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// When autoDismiss is false, OK leaves the dialog open, and ok must dismiss the
				// returned dialog itself, for example after checking input.
				if(autoDismiss) {
					dialog.dismiss();
				}
				if(null != ok)
					ok.onClick(v);				
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		// A hidden cancel button keeps its click handler but cannot be pressed while it is GONE.
		if(hideCancel) {
			btCancel.setVisibility(View.GONE);
		}
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		
		//添加键盘消息响应
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode,
	                KeyEvent event) {
				// Back presses are consumed here as well; the dialog closes on back only if key
				// dismisses it.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					if(null != key)
						key.onKey(dialog, keyCode, event);
					return true;
				}
				return false;
			}
		});
		// context is cast to Activity, so it must be one. When that Activity is finishing or
		// reported destroyed, the dialog is built but not shown, and it is still returned to the
		// caller.
		if(null != context && !((Activity)context).isFinishing() && !VideoEditorApplication.isActivityDestroyed((Activity)context)){
			if(null != dialog)
				dialog.show();				
		}
		return dialog;
	}
	
	/**
	 * 输入框
	 * @param context
	 * @param ok
	 * @param cancel
	 * @return
	 */
	public static Dialog showInputDialog(
			final Context context,
			final View.OnClickListener ok,
			final View.OnClickListener cancel)
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_input, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//设定获得焦点
		EditText et = (EditText)dialog.findViewById(R.id.dialog_edit);
		// The typed text is not passed to ok; callers read it from the returned dialog's
		// R.id.dialog_edit view.
		et.requestFocus();
		//设定按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);		
		btCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		//显示
		dialog.show();
		return dialog;
	}
	
	
	public static Dialog showDurationSettingDialog(
			final Context context,
			final View.OnClickListener ok,
			final View.OnClickListener cancel)
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// OK and cancel both close the dialog first; any value entered is read by the caller from
		// the returned dialog.
		View layout = inflater.inflate(R.layout.dialog_input_duration_setting, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		EditText et = (EditText)dialog.findViewById(R.id.dialog_edit);
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		ImageView imgMinus=(ImageView)dialog.findViewById(R.id.iv_minus);
		ImageView imgPlus=(ImageView)dialog.findViewById(R.id.iv_plus);
		
		//设定按键响应
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);		
		btCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != cancel)
					cancel.onClick(v);				
			}
		});
		//显示
		dialog.show();
		return dialog;
	}


	/**
	 * 单行选择框，RadioButton，不带提示信息
	 * @param context 上下文
	 * @param title 标题
	 * @param items 子项内容
	 * @param indexChoice 初始的选择项
	 * @param listener 子项监听器
	 * @return Dialog
	 */
	public static Dialog showSimpleSingleChoiceDialog(
			final Context context,
			String title,
			final String[] items,
			int indexChoice,
			final RadioGroup.OnCheckedChangeListener listener)
	{
		// Passes null tips; showSingleChoiceDialog never reads that argument.
		return showSingleChoiceDialog(context, title, null, items, indexChoice, listener);
	}

	/**
	 * 单行选择框，RadioButton
	 * @param context 上下文
	 * @param title 标题
	 * @param tips 提示信息（未使用）
	 * @param items 子项内容
	 * @param indexChoice 初始的选择项
	 * @param listener 子项监听器
	 * @return Dialog
	 */
	public static Dialog showSingleChoiceDialog(
			final Context context,
			String title,
			String tips,
			final String[] items,
			int indexChoice,
			final RadioGroup.OnCheckedChangeListener listener)
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout offers four fixed radio buttons, rb_0 to rb_3, which are filled from items by
		// position.
		View layout = inflater.inflate(R.layout.dialog_single_option, null);

		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);

		String text_0 = null;
		String text_1 = null;
		String text_2 = null;
		String text_3 = null;
		
		//初始化界面控件
		TextView dialogTitle = (TextView)layout.findViewById(R.id.dialog_title);
		RadioButton rb0 = (RadioButton)layout.findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton)layout.findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton)layout.findViewById(R.id.rb_2);
		RadioButton rb3 = (RadioButton)layout.findViewById(R.id.rb_3);
		
		// The typeface is loaded from the app assets on every call and applied to all four
		// choices.
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(fontFace);
		rb1.setTypeface(fontFace);
		rb2.setTypeface(fontFace);
		rb3.setTypeface(fontFace);
		
		// items[0] is read unconditionally, so items must hold at least one entry.
		text_0=items[0];
		rb0.setText(text_0);
		// One branch per item count from one to four. For example, with two items rb0 and rb1 get
		// text and rb2 is hidden, while rb3 keeps its layout visibility because only the four-item
		// branch sets it.
		if(items.length == 1)
		{
			rb1.setVisibility(View.GONE);
			rb2.setVisibility(View.GONE);
		}
		else if(items.length == 2)
		{
			text_1 = items[1];
			rb1.setText(text_1);
			rb2.setVisibility(View.GONE);
		}
		else if(items.length == 3)
		{
			rb2.setVisibility(View.VISIBLE);
			text_1 = items[1];
			rb1.setText(text_1);
			text_2 = items[2];
			rb2.setText(text_2);
		}
		else if(items.length == 4)
		{
			rb2.setVisibility(View.VISIBLE);
			rb3.setVisibility(View.VISIBLE);
			text_1 = items[1];
			rb1.setText(text_1);
			text_2 = items[2];
			rb2.setText(text_2);
			text_3 = items[3];
			rb3.setText(text_3);
		}
		dialogTitle.setText(title);
		// Only an exactly empty title hides the heading; a null title leaves it visible with no
		// text.
		if("".equals(title))
		{
			dialogTitle.setVisibility(View.GONE);
		}
		
		//设置布局
		dialog.setContentView(layout);
		
		//添加按键响应
		Button btCancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
		// Cancel only closes the dialog; no listener is told.
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
		// A negative index leaves rb0 unchecked, and the switch below checks nothing for values
		// outside 0 to 3.
		if(indexChoice < 0)
			rb0.setChecked(false);
		// The initial choice is checked before the change listener is attached, so it neither
		// reaches listener nor closes the dialog.
		switch(indexChoice)
		{
			case 0:
				group.check(R.id.rb_0);
				break;
			case 1:
				group.check(R.id.rb_1);
				break;
			case 2:
				group.check(R.id.rb_2);
				break;
			case 3:
				group.check(R.id.rb_3);
				break;
		}
		//添加消息响应
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// listener is called without a null check, so it must be non-null. It gets the
				// checked radio id before the dialog closes.
				listener.onCheckedChanged(group, checkedId);	
				dialog.dismiss();	
			}
		});
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * 视频导出模式提示
	 * @param context 上下文
	 * @param title 标题
	 * @param tips 提示信息
	 * @param items 子项内容
	 * @param listener 子项监听器
	 * @return Dialog
	 */
	public static Dialog showExportModeDialog(
			final Context context,
			String title,
			String tips,
			final String items[],
			final View.OnClickListener listener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_export_video_mode_chooser_tips, null);

		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);

		// A null or empty title keeps the layout's own heading text; the same holds for tips
		// below.
		if(title != null && title.length() > 0)
		{
			TextView t_title = (TextView) layout.findViewById(R.id.dialog_title);
			t_title.setText(title);
		}

		TextView t_tips = (TextView)layout.findViewById(R.id.dialog_content_tip);
		if(tips!=null && tips.length()>0)
			t_tips.setText(tips);
		
		Button btn1;
		Button btn2;
		Button btn3;
		Button btn4;
		TextView tv1;
		TextView tv2;
		TextView tv3;

		dialog.setContentView(layout);

		btn1 = (Button) dialog.findViewById(R.id.bt_dialog_mode_1080p_ads);
		// None of the four mode buttons closes the dialog; listener tells them apart by the view
		// id and must dismiss the returned dialog itself.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
		btn2 = (Button) dialog.findViewById(R.id.bt_dialog_mode_fast);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});
		btn3 = (Button) dialog.findViewById(R.id.bt_dialog_mode_hd);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});

		btn4 = (Button) dialog.findViewById(R.id.bt_dialog_mode_1080p_pro);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onClick(v);
				}
			}
		});

		// items[0] and items[2] are read, so items needs at least three entries. With items[0]
		// equal to 1080_ads (case ignored), btn1 and the tips stay visible. With 1080_pro, btn1
		// and the tips are hidden and btn4 with its line is shown. With any other value, btn1, the
		// tips and the fast line are hidden.
		if (!items[0].equalsIgnoreCase("1080_ads") && !items[0].equalsIgnoreCase("1080_pro")) {
			btn1.setVisibility(View.GONE);
			t_tips.setVisibility(android.view.View.GONE);
			tv1 = (TextView) layout.findViewById(R.id.tv_dialog_line_fast);
			tv1.setVisibility(View.GONE);
		}

		if (items[0].equalsIgnoreCase("1080_pro")) {
			// 设置为高级版本
			btn1.setVisibility(View.GONE);
			tv2 = (TextView) layout.findViewById(R.id.tv_dialog_line_fast);
			tv2.setVisibility(View.GONE);
			t_tips.setVisibility(android.view.View.GONE);
			// btn4 is made visible only in the 1080_pro case; otherwise it keeps its layout
			// visibility.
			btn4.setVisibility(View.VISIBLE);
			tv2 = (TextView) layout.findViewById(R.id.tv_dialog_line_1080p_pro);
			tv2.setVisibility(View.VISIBLE);
		}

		// The HD button and its line stay only when items[2] is hd, case ignored.
		if (!items[2].equalsIgnoreCase("hd")) {
			btn3.setVisibility(View.GONE);
			tv3 = (TextView) layout.findViewById(R.id.tv_dialog_line_hd);
			tv3.setVisibility(View.GONE);
		}
		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示一个弹框，标题、内容、确定键
	 * @param context
	 * @param title
	 * @param adapter
	 * @param ok
	 * @return
	 */
	public static Dialog showListDialog(
			final Context context,
			String title,
			BaseAdapter adapter,
			final View.OnClickListener ok) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_list_tips, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		

		// As elsewhere, only an exactly empty title hides the heading; any other title, null
		// included, shows it.
		if("".equals(title))
		{
			dialogTitle.setVisibility(View.GONE);
		}else{
			dialogTitle.setVisibility(View.VISIBLE);
		}		
		ListView imagesLv = (ListView) dialog.findViewById(R.id.dialog_listview);
		// The caller's adapter supplies all rows; the dialog adds only a single OK button that
		// closes it.
		imagesLv.setAdapter(adapter);		
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});	
		//显示
		dialog.show();
		return dialog;
	}
	
	
	
	/**
	 * 显示一个弹框，标题、内容、确定键
	 * @param context
	 * @param title
	 * @param adapter
	 * @param ok
	 * @return
	 */
	public static Dialog showListFunDialog(
			final Context context,
			String title,
			BaseAdapter adapter,
			final View.OnClickListener ok) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		// Same as showListDialog but inflates dialog_list_fun_tips.
		View layout = inflater.inflate(R.layout.dialog_list_fun_tips, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle =(TextView)dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);	

		if("".equals(title))
		{
			dialogTitle.setVisibility(View.GONE);
		}else{
			dialogTitle.setVisibility(View.VISIBLE);
		}		
		ListView imagesLv = (ListView) dialog.findViewById(R.id.dialog_listview);
		imagesLv.setAdapter(adapter);		
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});	
		//显示
		dialog.show();
		return dialog;
	}
	
	/**
	 * 快镜播放速率设置
	 * @param context
	 * @param title
	 * @param adapterItems
	 * @param ok
	 * @return
	 */
	public static Dialog showFastForwardDialog(
			final Context context,
			String title,
			String[] adapterItems,
			int index,
			final ComboBox.ComboBoxItemListener listener,
			final View.OnClickListener ok) 
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_ff_formatter, null);
		
		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		
		//初始化界面控件
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);

		if("".equals(title))
		{
			dialogTitle.setVisibility(View.GONE);
		}
		else
		{
			dialogTitle.setVisibility(View.VISIBLE);
		}
		
		
		// The volume icon, the preview tip, OK and cancel all call the same ok listener with their
		// own view, so ok must branch on v.getId(). The icon and the tip leave the dialog open.
		ImageView imgVolume = (ImageView) dialog.findViewById(R.id.iv_dialog_ff_volume);
		imgVolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != ok) {
					ok.onClick(v);
				}
			}
		});
		
		final TextView tvSpeed = (TextView) dialog.findViewById(R.id.tv_dialog_ff_speed_tip);
		
		ComboBox cbSpeeds = (ComboBox) dialog.findViewById(R.id.cb_dialog_ff_speed);
		// index is passed to the ComboBox along with adapterItems as the initial selection.
		cbSpeeds.setItems(adapterItems, index);
		cbSpeeds.setListViewItemClickListener(new ComboBox.ComboBoxItemListener() {
			@Override
			public void onSelectionChanged(boolean selected) {
				// The caller is notified first, then the speed tip background switches between the
				// selected and unselected rate icons.
				if(null != listener)
					listener.onSelectionChanged(selected);
				if (selected) {
					tvSpeed.setBackgroundResource(R.drawable.ff_dialog_rate_icon_select);
				}
				else{
					tvSpeed.setBackgroundResource(R.drawable.ff_dialog_rate_icon_unselect);
				}
				
			}
			
			@Override
			public void onItemClick(int position) {
				if (null != listener) {
					listener.onItemClick(position);
				}
			}
		});
		
		TextView tvPreview = (TextView) dialog.findViewById(R.id.tv_dialog_ff_preview_tip);
		// The preview tip string is formatted with the literal argument 4.
		tvPreview.setText(String.format(context.getString(R.string.editor_clip_ff_preview_tip), "4"));
		tvPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != ok) {
					ok.onClick(v);
				}
			}
		});
		
		//添加按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);				
			}
		});	
		Button cancel = (Button)dialog.findViewById(R.id.bt_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog and then calls ok, not a separate cancel listener, with
				// the cancel button as v.
				dialog.dismiss();
				if(null != ok)
					ok.onClick(v);	
			}
		});
		//显示
		dialog.show();
		return dialog;
	}
	
	// 时间输入对话框
	public static Dialog showDurationInputDialog(
			final Context context,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			int totalTime,
			int localMMTime,
			int iStartTime,
			int iEndTime) {
		// localMMTime becomes the quick-fill time, the allowed range is 0 to totalTime, and the
		// end time is not locked.
		return showDurationInputDialogFull(
				context, ok, cancel,
				localMMTime, 0, totalTime,
				iStartTime, iEndTime, false, 0);
	}
	
	// 时间输入对话框
	public static Dialog showDurationInputDialogFull(
			final Context context,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			int localMMTime,
			final int minTime,
			final int maxTime,
			int iStartTime,
			int iEndTime,
			final boolean fixedDuration,
			final int videoDuration) {
		// 初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_duration_input, null);

		// 创建对话框
		final Dialog dialog = new ScreenFitDialog(context,
				R.style.fade_dialog_style);
		dialog.setContentView(layout);

		// 初始化界面控件
		final EditText beginMinuteEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_begin_min);
		final EditText beginSecondEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_begin_sec);
		final EditText beginMsEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_begin_ms);
		final EditText endMinuteEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_end_min);
		final EditText endSecondEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_end_sec);
		final EditText endMsEt = (EditText) dialog
				.findViewById(R.id.et_duration_input_end_ms);
		final TextView adjustHintTv = (TextView) dialog
				.findViewById(R.id.tv_adjust_hint);
		// Resolves each img src in the tip HTML as a drawable resource id and sizes it to its
		// intrinsic bounds; a non-numeric src makes parseInt throw.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};
		// The tip string embeds an img tag whose src is a resource id that imgGetter turns into an
		// inline icon.
		String tipsTxt = context.getString(R.string.dialog_duration_adjust_tips, "<img src='2130838250'/>");
		Spanned tipSpan = Html.fromHtml(tipsTxt,imgGetter,null);
		adjustHintTv.setText(tipSpan);
		
		// 设置开始、结束时间快捷按钮
		final Button startTimeBtn = (Button) dialog.findViewById(R.id.bt_adjust_start_time);
		final Button endTimeBtn = (Button) dialog.findViewById(R.id.bt_adjust_end_time);
		// Each time is formatted as minutes:seconds:tenths and split into three fields. The tenths
		// field counts 100 ms units, as the OK handler's times 100 shows.
		String[] starttime = SystemUtility.getTimeMinSecMsFormt(localMMTime, "%02d:%02d:%01d").split(":");
		// A final copy is kept so the quick-fill button listeners below can capture it.
		final String[] starttime_ = starttime;
		String[] ibegin = SystemUtility.getTimeMinSecMsFormt(iStartTime, "%02d:%02d:%01d").split(":");
		String[] iend = SystemUtility.getTimeMinSecMsFormt(iEndTime, "%02d:%02d:%01d").split(":");
		
		beginMinuteEt.setText(ibegin[0]);
		beginSecondEt.setText(ibegin[1]);
		beginMsEt.setText(ibegin[2]);
		endMinuteEt.setText(iend[0]);
		endSecondEt.setText(iend[1]);
		endMsEt.setText(iend[2]);
		
		//设定获得焦点
		beginMinuteEt.requestFocus();
		beginMinuteEt.setSelection(beginMinuteEt.getText().length());
		
		// With fixedDuration, the end minute and second fields are locked and recomputed from the
		// start fields on every key event. For example, a start of 01:30 with videoDuration 5000
		// gives 90 times 1000 plus 5000, that is 95000 ms, for the end. The start tenths field is
		// ignored, and endMsEt is neither locked nor updated.
		if(fixedDuration) {
			endMinuteEt.setEnabled(false);
			endSecondEt.setEnabled(false);
			
			// 时长固定时，按开始时间推算结束时间
			View.OnKeyListener textWatcher = new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					int startTimeSecond = 0;
					try {
						if (!TextUtils.isEmpty(beginMinuteEt.getText())) {
							startTimeSecond = Integer.valueOf(beginMinuteEt
									.getText().toString()) * 60;
						}
						if (!TextUtils.isEmpty(beginSecondEt.getText())) {
							startTimeSecond += Integer.valueOf(beginSecondEt
									.getText().toString());
						}
					} catch (Exception e) {
						// A parse failure keeps whatever was summed so far, such as just the
						// minutes, or 0.
						e.printStackTrace();
					}

					String[] endTimeMinSec = SystemUtility
							.getTimeMinSecFormt(startTimeSecond * 1000 + videoDuration).split(":");
					endMinuteEt.setText(endTimeMinSec[0]);
					endSecondEt.setText(endTimeMinSec[1]);
					// Returning false lets the EditText still handle the key. The listener runs
					// for both the down and the up event of each key.
					return false;
				}
			};
			beginMinuteEt.setOnKeyListener(textWatcher);
			beginSecondEt.setOnKeyListener(textWatcher);
		}

		// 开始时间按钮
		startTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
				// Both quick-fill buttons copy the same localMMTime fields, one into the start
				// fields and one into the end fields.
				beginMinuteEt.setText(starttime_[0]);
				beginSecondEt.setText(starttime_[1]);
				beginMsEt.setText(starttime_[2]);
			}
		});

		// 结束时间按钮
		endTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
				endMinuteEt.setText(starttime_[0]);
				endSecondEt.setText(starttime_[1]);
				endMsEt.setText(starttime_[2]);
			}
		});
		
		
		// 添加按键响应
		Button btOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each empty field in turn gets a toast, a default of 00 or 0 and the focus, then
				// the click ends. Several empty fields therefore take several presses to fill.
				if (TextUtils.isEmpty(beginMinuteEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					beginMinuteEt.requestFocus();
					beginMinuteEt.setText("00");
					beginMinuteEt.setSelection(beginMinuteEt.getText().length());
					return;
				}
				if (TextUtils.isEmpty(beginSecondEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					beginSecondEt.setText("00");
					beginSecondEt.setSelection(beginSecondEt.getText().length());
					beginSecondEt.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(beginMsEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					beginMsEt.setText("0");
					beginMsEt.setSelection(beginMsEt.getText().length());
					beginMsEt.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(endMinuteEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					endMinuteEt.setText("00");
					endMinuteEt.setSelection(endMinuteEt.getText().length());
					endMinuteEt.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(endSecondEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					endSecondEt.setText("00");
					endSecondEt.setSelection(endSecondEt.getText().length());
					endSecondEt.requestFocus();
					return;
				}
				if (TextUtils.isEmpty(endMsEt.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					endMsEt.setText("0");
					endMsEt.setSelection(endMsEt.getText().length());
					endMsEt.requestFocus();
					return;
				}
				int startMilliseconds = 0;
				int endMilliseconds = 0;
				try {
					// If all six fields still show the initial text, OK acts as cancel: the dialog
					// closes, cancel runs and ok is not called.
					if(beginMinuteEt.getText().toString().equals(ibegin[0]) &&
						beginSecondEt.getText().toString().equals(ibegin[1]) &&
						beginMsEt.getText().toString().equals(ibegin[2]) &&
						endMinuteEt.getText().toString().equals(iend[0]) &&
						endSecondEt.getText().toString().equals(iend[1]) &&
						endMsEt.getText().toString().equals(iend[2])) {
						dialog.dismiss();
						if (null != cancel) {
							cancel.onClick(v);
						}
						return;
					}
					
					// An untouched side keeps its exact original milliseconds instead of the
					// parsed value, which would lose anything below a tenth. Only an edited side
					// is parsed.
					if(beginMinuteEt.getText().toString().equals(ibegin[0]) &&
						beginSecondEt.getText().toString().equals(ibegin[1]) &&
						beginMsEt.getText().toString().equals(ibegin[2])) {
						startMilliseconds = iStartTime;
						
						endMilliseconds = Integer.valueOf(endMinuteEt.getText().toString()) * 60000
								+ Integer.valueOf(endSecondEt.getText().toString()) * 1000
								+ Integer.valueOf(endMsEt.getText().toString()) * 100;
					} else if(endMinuteEt.getText().toString().equals(iend[0]) &&
						endSecondEt.getText().toString().equals(iend[1]) &&
						endMsEt.getText().toString().equals(iend[2])) {
						startMilliseconds = Integer.valueOf(beginMinuteEt.getText().toString()) * 60000
								+ Integer.valueOf(beginSecondEt.getText().toString()) * 1000
								+ Integer.valueOf(beginMsEt.getText().toString()) * 100;
						
						endMilliseconds = iEndTime;
					} else {
						// The parsed time is minutes times 60000, plus seconds times 1000, plus
						// tenths times 100; for example 01, 05 and 3 give 60000, plus 5000, plus
						// 300, that is 65300 ms.
						startMilliseconds = Integer.valueOf(beginMinuteEt.getText().toString()) * 60000
								+ Integer.valueOf(beginSecondEt.getText().toString()) * 1000
								+ Integer.valueOf(beginMsEt.getText().toString()) * 100;
						
						endMilliseconds = Integer.valueOf(endMinuteEt.getText().toString()) * 60000
								+ Integer.valueOf(endSecondEt.getText().toString()) * 1000
								+ Integer.valueOf(endMsEt.getText().toString()) * 100;
					}
				} catch (Exception e) {
					// Non-numeric text makes Integer.valueOf throw; the user sees an invalid-input
					// toast and the dialog stays open.
					e.printStackTrace();
					ToastUtil.show(R.string.input_invalid);
					return;
				}

				// Checks run in order: start below minTime, then end above maxTime, then start not
				// before end. For example, with minTime 0 and maxTime 60000, a start and end of
				// 10000 both fail only the last check. Each failure keeps the dialog open.
				if (startMilliseconds < minTime) {
					ToastUtil.show(R.string.duration_input_starttimeout_errinfo);
					beginMinuteEt.requestFocus();
					beginMinuteEt.setSelection(beginMinuteEt.getText().length());
					return;
				} else if (endMilliseconds > maxTime) {
					ToastUtil.show(R.string.duration_input_endtimeout_errinfo);
					endMinuteEt.requestFocus();
					endMinuteEt.setSelection(endMinuteEt.getText().length());
					return;
				} else if (startMilliseconds >= endMilliseconds) {
					ToastUtil.show(R.string.duration_input_startgtend_errinfo);
					beginMinuteEt.requestFocus();
					beginMinuteEt.setSelection(beginMinuteEt.getText().length());
					return;
				}
				dialog.dismiss();
				if (null != ok) {
					// 0-开始时间；1-结束时间
					int[] markInfo = new int[2];
					markInfo[0] = startMilliseconds;
					markInfo[1] = endMilliseconds;
					// ok receives the range as an int array tag on the OK button: start
					// milliseconds, then end milliseconds.
					v.setTag(markInfo);
					ok.onClick(v);
				}
				// The analytics event is logged after every successful validation, even when ok is
				// null.
				MobclickAgent.onEvent(VideoEditorApplication.appContext, "CLICK_TRIM_DURATION_INPUT_OK");
			}
		});

		Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != cancel)
					cancel.onClick(v);
			}
		});
		// 显示
		dialog.show();
		return dialog;
	}


	/**
	 * 设置主题标题输入框
	 * @param context 上下文
	 * @param ok OK监听器
	 * @param cancel cancel监听器
	 * @param startMsg 起始标题（不需要则为null）
	 * @param endMsg 结束标题（不需要则为null）
	 * @return Dialog
	 */
	public static Dialog showThemeTitleInputDialog(
			final Context context,
			final View.OnClickListener ok,
			final View.OnClickListener cancel,
			String startMsg,
			String endMsg)
	{
		//初始化界面控件
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_theme_title_input, null);

		//创建对话框
		final Dialog dialog = new ScreenFitDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(layout);

		//初始化界面控件
		final EditText editTextStart = (EditText) dialog.findViewById(R.id.et_theme_title_input);
		EditText editTextEnd = (EditText) dialog.findViewById(R.id.et_theme_tail_input);

		TextView startLabel = (TextView) dialog.findViewById(R.id.start_label);
		TextView endLabel = (TextView) dialog.findViewById(R.id.end_label);
		// A colon is appended to each label's layout text every time the dialog is built.
		startLabel.setText(startLabel.getText() + ":");
		endLabel.setText(endLabel.getText() + ":");

		LinearLayout lnTitleLayout = (LinearLayout) dialog.findViewById(R.id.ln_theme_title);
		LinearLayout lnTailLayout = (LinearLayout) dialog.findViewById(R.id.ln_theme_tail);
		// A null startMsg or endMsg disables that field, and the empty-text check on OK then skips
		// it.
		if (startMsg != null) {
			editTextStart.setText(startMsg);
			editTextStart.requestFocus();
			editTextStart.setSelection(editTextStart.getText().length());
		} else {
			editTextStart.setEnabled(false);
		}

		if (endMsg != null) {
			editTextEnd.setText(endMsg);
		} else {
			editTextEnd.setEnabled(false);
		}

		editTextStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		//设定按键响应
		Button btOk =(Button)dialog.findViewById(R.id.bt_dialog_ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fields that were given a message must be non-empty; each failure shows a
				// toast, focuses that field and keeps the dialog open.
				if (startMsg != null && TextUtils.isEmpty(editTextStart.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					editTextStart.requestFocus();
					editTextStart.setSelection(editTextStart.getText().length());
				} else if (endMsg != null && TextUtils.isEmpty(editTextEnd.getText())) {
					ToastUtil.show(R.string.input_cannot_empty);
					editTextEnd.setSelection(editTextEnd.getText().length());
					editTextEnd.requestFocus();
				} else {
					dialog.dismiss();
					if (null != ok) {
						// Both texts are passed as a String array tag on the OK button, start then
						// end; a disabled field contributes whatever text it holds.
						String[] msgs = new String[2];
						msgs[0] = editTextStart.getText().toString();
						msgs[1] = editTextEnd.getText().toString();
						v.setTag(msgs);
						ok.onClick(v);
					}
					MobclickAgent.onEvent(VideoEditorApplication.appContext, "CLICK_THEME_TILTLE_INPUT_OK");
				}
			}
		});
		Button btCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != cancel)
					cancel.onClick(v);
			}
		});
		//显示
		dialog.show();
		return dialog;
	}
}
