/*
 * Asks the user to confirm an action and reports the answer as a boolean. The constructor puts
 * titleName in the header and picks the question from the type_delete key; some keys also relabel
 * the buttons or the header. The two buttons then call OnDeleteDialogListener.getIsDelete with
 * false or true. The dialog does not close itself, so the listener must dismiss it.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class IsDeleteDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDeleteDialogListener delete_listener;
    private TextView delete_cancle;
    private TextView delete_yes;
    private TextView title;
    private TextView title_content;
    private String titleName;
    public IsDeleteDialog(Context context, OnDeleteDialogListener listener, String titleName, String type_delete) {
        this(context, R.style.CustomProgressDialog,listener,titleName,type_delete);
    }

    public IsDeleteDialog(Context context, int theme, OnDeleteDialogListener listener, String titleName, String type_delete) {
        super(context, theme);
        this.context=context;
        this.delete_listener=listener;
        this.titleName=titleName;
        setContentView(R.layout.dialog_delete);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        delete_cancle = (TextView) findViewById(R.id.delete_cancle);
        delete_cancle.setOnClickListener(this);
        delete_yes = (TextView) findViewById(R.id.delete_yes);
        delete_yes.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title_content = (TextView) findViewById(R.id.content);
        // Concatenating with "" turns a null titleName into the text "null" instead of failing
        // here. The header is set first so the "phone" branch can overwrite it.
        title.setText(""+titleName);
        // type_delete must be non-null, and an unknown key leaves the body as the layout defines
        // it. Several messages embed titleName; for example, "isHasRead" with a book title wraps
        // that title in 《》.
        if (type_delete.equals("deletelistbyId")){
            title_content.setText("确定要删除\""+titleName+"\"?");
        }else if (type_delete.equals("isAddGoodPeople")){
            title_content.setText("确定添加\""+titleName+"\"为好友吗?");
        }else if (type_delete.equals("exit_btn")){
            title_content.setText("确定退出当前账号吗?");
        }else if (type_delete.equals("deleteShuPin")){
            title_content.setText("确定要删除该书评吗?");
        }else if (type_delete.equals("isHasRead")){
            title_content.setText("确定添加《"+titleName+"》到想读列表吗?");
        }else if (type_delete.equals("isReaded")){
            title_content.setText("确定添加《"+titleName+"》到已读列表吗?");
        }else if (type_delete.equals("updateManager")){
            title_content.setText("检测到有新版本，立即更新吗?");
            // Only this key relabels the confirm and cancel buttons; other keys keep the layout's
            // labels.
            delete_yes.setText("更新");
            delete_cancle.setText("稍后更新");
        }else if (type_delete.equals("phone")){
            // For "phone", titleName holds the number, so the header is replaced by a generic
            // label and the number moves into the body.
            title.setText("提示");
            title_content.setText("拨打电话:"+titleName);
        }

    }

    @Override
    public void onClick(View view) {
        // Cancel reports false and confirm reports true; neither path dismisses the dialog.
        switch (view.getId()) {
            case R.id.delete_cancle:
                delete_listener.getIsDelete(false);
                break;
            case R.id.delete_yes:
                delete_listener.getIsDelete(true);
                break;

            default:
                break;
        }
    }

    /**
     * The Boolean is boxed, but the dialog always passes it a non-null literal.
     */
    public interface OnDeleteDialogListener {
        void getIsDelete(Boolean isDelete);
    }
}
