/*
 * Builds a menu anchored to the bottom of the screen, entirely in code, with an optional title,
 * added items and a separate cancel button. builder() must come first, because it creates the
 * dialog and content layout that setTitle, setCancelable, setCanceledOnTouchOutside, addSheetItem
 * and show use. Each item follows a 1-pixel divider and is numbered from 1 in the order added.
 * Tapping an item closes the sheet and then reports its number.
 */
package com.cyvaza.readingshare.tools.deletdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

/**
 * 底部弹出的操作菜单：标题、若干选项和“取消”。
 * 用法：new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..)...show()
 */
public class ActionSheetDialog {

	/**
	 * The hex strings are parsed with Color.parseColor each time an item is added.
	 */
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which为选项的序号，第一项为1 */
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	/**
	 * Only ever incremented, including across repeated builder() calls on the same instance.
	 */
	private int itemCount = 0;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		// All margins and paddings derive from 8 dp, so the layout scales with screen density.
		int pad = dp(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		lLayout_content = new LinearLayout(context);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		lLayout_content.setBackgroundColor(Color.WHITE);
		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.GRAY);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txt_title.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
		// Hidden until setTitle, so a sheet without a title has no empty header.
		txt_title.setVisibility(View.GONE);
		lLayout_content.addView(txt_title);
		root.addView(lLayout_content);

		TextView txt_cancel = newItemView("取消", Color.BLACK);
		txt_cancel.setBackgroundColor(Color.WHITE);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
		lp.topMargin = pad;
		root.addView(txt_cancel, lp);

		// Together with the MATCH_PARENT window width and zero offsets below, this makes the sheet
		// span the full bottom edge.
		root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(root);
		Window dialogWindow = dialog.getWindow();
		// LEFT combined with BOTTOM and x = y = 0 places the window flush with the bottom-left
		// corner.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
		wlp.x = 0;
		wlp.y = 0;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(wlp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Pre-increment makes the first item 1; the final local fixes each listener to its own
		// number.
		final int which = ++itemCount;
		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		lLayout_content.addView(line, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		TextView item = newItemView(strItem, Color.parseColor(
				(color == null ? SheetItemColor.Blue : color).color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the callback runs; with a null listener the tap only
				// closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		lLayout_content.addView(item, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView newItemView(String text, int textColor) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Converts dp to pixels for the current density and truncates. At density 2.0, dp(48) is 96.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
