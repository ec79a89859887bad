/*
 * Presents share targets in a bottom-anchored action-sheet dialog and forwards every tap to
 * DialogClickListenerShare.onClick, which tells the targets apart by view id. The position given
 * to the constructor is reported once through getText before the dialog is shown, so the listener
 * can note which item is being shared.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.cyvaza.readingshare.R;

public class ShareDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private DialogClickListenerShare mDialogClickListener;

    public ShareDialog(Context context, DialogClickListenerShare mDialogClickListener, int position) {
        this(context, R.style.ActionSheetDialogStyle,mDialogClickListener,position);
    }

    public ShareDialog(Context context, int theme, DialogClickListenerShare mDialogClickListener, int position) {
        super(context, theme);
        this.mContext=context;
        this.mDialogClickListener=mDialogClickListener;
        setContentView(R.layout.share_dialog);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        ImageView share_wx_img = (ImageView) findViewById(R.id.share_wx_img);
        share_wx_img.setOnClickListener(this);
        View share_pyq = findViewById(R.id.share_pyq);
        share_pyq.setOnClickListener(this);
        View share_xlwb = findViewById(R.id.share_xlwb);
        share_xlwb.setOnClickListener(this);
        View share_QQ = findViewById(R.id.share_QQ);
        share_QQ.setOnClickListener(this);
        View share_qzone = findViewById(R.id.share_qzone);
        share_qzone.setOnClickListener(this);
        // This runs inside the constructor, so the listener receives the position even if show is
        // never called. The listener must be non-null.
        mDialogClickListener.getText(position);
    }

    @Override
    public void onClick(View v) {
        // All five targets share this handler, and the dialog does not dismiss itself.
        mDialogClickListener.onClick(v);
    }

    public interface DialogClickListenerShare {
        void onClick(View v);
        void getText(int position);
    }
}
