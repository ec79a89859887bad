/*
 * Displays update progress in a centred dialog with a fixed header, a progress bar and a button
 * that closes it. Nothing in the dialog reports back to a caller.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class UpdateManagerDialog  extends Dialog implements View.OnClickListener{
    private Context context;
    private ProgressBar mProgress;
    public UpdateManagerDialog(Context context, String titleName) {
        this(context, R.style.CustomProgressDialog,titleName);
    }

    public UpdateManagerDialog(Context context, int theme,String titleName) {
        super(context, theme);
        this.context=context;
        setContentView(R.layout.updatemanager_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tilte = (TextView) findViewById(R.id.updatemanager_titleName);
        tilte.setText("正在更新...");
        mProgress = (ProgressBar) findViewById(R.id.update_progress);
        TextView updatemanager_btn=(TextView)findViewById(R.id.updatemanager_btn);
        updatemanager_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.updatemanager_btn:
                // Dismissing only hides the dialog; no listener is told about the press.
                dismiss();
                break;
            default:
                break;
        }
    }
}
