/*
 * Shows a centred notice dialog with a fixed header, the caller's message and a single button that
 * dismisses it.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class CannotDoanteDialog extends Dialog implements View.OnClickListener{
	private Context context;
	public CannotDoanteDialog(Context context,String title) {
		// Uses the app's CustomProgressDialog style as the default theme.
		this(context, R.style.CustomProgressDialog,title);
	}
	public CannotDoanteDialog(Context context, int theme,String title) {
		super(context, theme);
		this.context=context;
		this.setContentView(R.layout.cannotdoante_dialog);
		// Gravity is set after setContentView, once the window and its attributes exist.
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView cannotdoante_titleName = (TextView) this.findViewById(R.id.cannotdoante_titleName);
		cannotdoante_titleName.setText("提示");
		TextView cannotdoante_title = (TextView) this.findViewById(R.id.cannotdoante_title);
		cannotdoante_title.setText(title);

		TextView cannotdoante_btn = (TextView) this.findViewById(R.id.cannotdoante_btn);
		cannotdoante_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Only this button registers the dialog as its listener, so in practice the default branch
		// is reached only by other views.
		case R.id.cannotdoante_btn:
			this.dismiss();
			break;

		default:
			break;
		}
	}

}
