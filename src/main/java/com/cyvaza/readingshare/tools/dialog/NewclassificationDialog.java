/*
 * Collects a category name typed by the user and hands it to OnAddDialogListener.getText along
 * with the stored userId and operType. On each edit, a filter strips everything except ASCII
 * letters, digits and common CJK ideographs and writes the result back, so the field holds only
 * allowed characters. Submitting an empty field shows a toast instead of calling the listener.
 * Cancel dismisses the dialog; submit leaves it open.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.readingshare.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NewclassificationDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private Context context;
    private OnAddDialogListener dialog_listener;
    private TextView dialog_cancle;
    private TextView dialog_update;
    private EditText edit_add;
    private String userId;
    private String operType = "";
    public NewclassificationDialog(Context context,int theme, OnAddDialogListener listener, String userId, String operType) {
        super(context, theme);
        this.context=context;
        this.dialog_listener=listener;
        this.userId=userId;
        this.operType = operType;
        setContentView(R.layout.dialog_addclassification);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Adjust-pan mode shifts the window when the soft keyboard opens, so the input field stays
        // visible without resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        edit_add = (EditText) findViewById(R.id.edit_add);
        // The dialog is its own watcher, so onTextChanged below runs on every edit.
        edit_add.addTextChangedListener(this);
        dialog_cancle = (TextView) findViewById(R.id.dialog_cancle);
        dialog_cancle.setOnClickListener(this);
        dialog_update = (TextView) findViewById(R.id.dialog_update);
        dialog_update.setOnClickListener(this);
    }

    public NewclassificationDialog(Context context,OnAddDialogListener listener,String userId,String operType) {
        this(context, R.style.CustomProgressDialog,listener,userId,operType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle:
                dismiss();
                break;
            case R.id.dialog_update:
                // The check runs on text that has already been filtered, so input made only of
                // stripped characters also counts as empty.
                if (!edit_add.getText().toString().equals("")){
                    // operType is passed as the listener's third argument, which is named isSelect
                    // there.
                    dialog_listener.getText(userId,edit_add.getText().toString(),operType);
                }else {
                    Toast.makeText(getContext(),"请输入内容!",Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field is read again rather than using s. Rewriting the text below fires this
        // callback again, but the filtered text then equals itself, so the loop stops after one
        // pass.
        String editable = edit_add.getText().toString();
        String str = stringFilter(editable.toString());
        if (!editable.equals(str)) {
            edit_add.setText(str);
            //设置新的光标所在位置
            edit_add.setSelection(str.length());
        }
    }
    /**
     * Removes every character outside a-z, A-Z, 0-9 and U+4E00 to U+9FA5, then trims the result.
     * For example, "a b!书" becomes "ab书", and an empty input returns "".
     */
    public static String stringFilter(String str)throws PatternSyntaxException {
        String regExp="[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p=Pattern.compile(regExp);
        Matcher m=p.matcher(str);
        return m.replaceAll("").trim();

    }
    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface OnAddDialogListener{
        void onClick(View v);
        void getText(String userId, String edittext, String isSelect);
    }
}
