/*
 * Shows the borrowing rules in a centred dialog: a fixed header, a WebView that loads a bundled
 * HTML page from the app's assets, and a close view that dismisses it. Nothing is reported back to
 * the caller.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class LoanRecordDialog  extends Dialog implements View.OnClickListener{
    private Context context;
    public LoanRecordDialog(Context context, String titleName) {
        this(context, R.style.CustomProgressDialog,titleName);
    }

    public LoanRecordDialog(Context context, int theme,String titleName) {
        super(context, theme);
        this.context=context;
        setContentView(R.layout.loanrecord_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tilte = (TextView) findViewById(R.id.loanrecord_dialog_titleName);
        tilte.setText("借阅守则");
        View dimiss = findViewById(R.id.loanrecord_dialog_dimiss);
        dimiss.setOnClickListener(this);
        //初始化webView
        WebView contentTxtv = (WebView) findViewById(R.id.loanrecord_dialog_title);
        contentTxtv.loadUrl("file:///android_asset/loanrecord.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loanrecord_dialog_dimiss:
                // Closing is handled inside the dialog; no listener is involved.
                dismiss();
                break;
            default:
                break;
        }
    }
}
