/*
 * Builds and shows a dialog anchored to the bottom of the screen with three tappable text rows.
 * Each row reports a fixed index to the caller's callback and then dismisses the dialog. The class
 * is a static utility with a private constructor, and showSheet returns the dialog it has already
 * shown.
 */
package com.cyvaza.readingshare.tools.camde;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class FeedbackActionSheet {

		private FeedbackActionSheet()
			{
				
			}
		
		/**
		 * whichButton is 0 for the title row, 1 for the content row and 2 for the cancel row.
		 */
		public interface OnActionSheetSelected {
			void OnClick(int whichButton);
		}
		/**
		 * acitonSheetSelcted must be non-null because every row click calls it; cancleListener may
		 * be null.
		 */
		public static Dialog showSheet(Context context,final OnActionSheetSelected acitonSheetSelcted,DialogInterface.OnCancelListener cancleListener){
			final Dialog dlg = new Dialog(context,R.style.FeedbackActionSheet);
			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.feedback_actionsheet, null);
			// Asks the layout to be at least this wide, so it expands to the widest size the
			// dialog window allows.
			final int cFullFillWidth = 10000;
			layout.setMinimumWidth(cFullFillWidth);
			
			TextView Title = (TextView) layout.findViewById(R.id.title);
			TextView Content=(TextView)layout.findViewById(R.id.content);
			TextView Cancel=(TextView)layout.findViewById(R.id.cancel);
			
			Title.setOnClickListener(
					new View.OnClickListener()
					{

							@Override
								public void onClick(View v) {
									// The callback runs before dismiss, so the dialog is still
									// showing while the callback executes.
									acitonSheetSelcted.OnClick(0);
									dlg.dismiss();
									
							}
						
					}
			);
			
			Content.setOnClickListener(
					new View.OnClickListener()
					{

							@Override
								public void onClick(View v) {
									acitonSheetSelcted.OnClick(1);
									dlg.dismiss();
									
							}
						
					}
			);
			
			// The cancel row calls dismiss, not cancel, so tapping it does not fire
			// cancleListener.
			Cancel.setOnClickListener(
					new View.OnClickListener()
					{

							@Override
								public void onClick(View v) {
									acitonSheetSelcted.OnClick(2);
									dlg.dismiss();
									
							}
						
					}
			   );
			

			// Window placement is adjusted before the content is set and the dialog is shown.
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			final int cMakeBottom = -1000;
			lp.y = cMakeBottom;
			// 设置成底部显示
			lp.gravity = Gravity.BOTTOM;
			// Applies the changed parameters to the dialog's window.
			dlg.onWindowAttributesChanged(lp);
			
			// Only outside touches are blocked; the dialog stays cancelable by back press, which
			// triggers cancleListener.
			dlg.setCanceledOnTouchOutside(false);
			
			if(cancleListener!=null){
			dlg.setOnCancelListener(cancleListener);
			
			}
			
			dlg.setContentView(layout);
			dlg.show();

			return dlg;
		}
}
