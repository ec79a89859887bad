/*
 * Shows a centred one-button notice whose message is picked from a fixed set of keys passed in as
 * titleName. The constructor inflates the layout, fixes the header text, maps the key to a message
 * through a chain of string comparisons and wires the single button. A press goes straight to the
 * caller's DialogFailClickListener, which decides what happens next, including closing the dialog.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class HasSubscribeFailDialog  extends Dialog implements View.OnClickListener{
    private Context context;
    private DialogFailClickListener mDialogClickListener;
    public HasSubscribeFailDialog(Context context,DialogFailClickListener mDialogClickListener, String titleName) {
        // Delegates with the shared CustomProgressDialog theme, so both constructors build the
        // same views.
        this(context, R.style.CustomProgressDialog,mDialogClickListener,titleName);
    }

    public HasSubscribeFailDialog(Context context,int theme,DialogFailClickListener mDialogClickListener,String titleName) {
        super(context, theme);
        this.context=context;
        this.mDialogClickListener=mDialogClickListener;
        setContentView(R.layout.subscribe_fail_dialog);
        // Centres the dialog by editing the window's current layout attributes after the content
        // view is attached.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tilte = (TextView) findViewById(R.id.subscribe_fail_titleName);
        tilte.setText("提示");
        TextView titleTxtv = (TextView) findViewById(R.id.dialog_titleName);
        // titleName must be non-null, since equals is called on it. Matching is exact and
        // case-sensitive, so "volleyerror" falls through like any unknown key and leaves the
        // message view with whatever text the layout gives it.
        if (titleName.equals("shopping_1")){
            titleTxtv.setText("没有可结算的认购书籍，请添加之后再认购");
        } else if (titleName.equals("shopping_2")){
            titleTxtv.setText("没有可结算的认捐书籍，请添加之后再认捐");
        }else if (titleName.equals("SubscribeFail")){
            titleTxtv.setText("很抱歉，该书暂无网点可认购！");
        }else if (titleName.equals("volleyError")){
            titleTxtv.setText("网络繁忙,请稍后再试！");
        }else if (titleName.equals("GwcIsNull")){
            titleTxtv.setText("亲，添加书籍到购物车才能操作哦！");
        }else if (titleName.equals("deleteComment")){
            titleTxtv.setText("亲，书评未能删除,请稍后再试！");
        }else if (titleName.equals("SettlementSuccess")){
            // "SettlementSuccess" and "pay_resultSuccess" show the same message, padded with
            // leading full-width spaces.
            titleTxtv.setText("　　支付成功！");
        }else if (titleName.equals("pay_resultSuccess")){
            titleTxtv.setText("　　支付成功！");
        }else if (titleName.equals("pay_resultCannal")){
            titleTxtv.setText("已取消支付!");
        }else if (titleName.equals("pay_resultFail")){
            titleTxtv.setText("支付失败!");
        }else if (titleName.equals("AboutViewComment")){
            titleTxtv.setText("暂未开发!");
        }else if (titleName.equals("hasNoMemberId")){
            titleTxtv.setText("网点暂无管理员!");
        }else if (titleName.equals("listError")){
            titleTxtv.setText("网络异常，请刷新页面!如果还不能获取到信息，请尝试重新登录！");
        }else if (titleName.equals("ConnectingError")){
            titleTxtv.setText("当前网络不可用，请稍后再试！");
        }else if (titleName.equals("isYourSelf")){
            titleTxtv.setText("这是你自己哦！");
        }else if (titleName.equals("hasNophone")){
            titleTxtv.setText("暂无联系方式");
        }else if (titleName.equals("commentReplyFail")){
            titleTxtv.setText("亲，您已经点过赞喽！");
        }else if (titleName.equals("notWechat")){
            titleTxtv.setText("亲，您的手机还未安装微信客户端哦！");
        }else if (titleName.equals("notSinaWeibo")){
            titleTxtv.setText("亲，您的手机还未安装新浪微博客户端哦！");
        }else if (titleName.equals("notQQ")){
            titleTxtv.setText("亲，您的手机还未安装QQ客户端哦！");
        }else if (titleName.equals("NotHasNickName")){
            titleTxtv.setText("您还没输入备注哦!");
        }

        TextView button=(TextView)findViewById(R.id.subscribe_fail_btn);
        // Only this button is wired, and the dialog does not dismiss itself when it is pressed.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener is called first, with the clicked view, so callers can tell presses apart
        // by id; the switch below takes no further action.
        mDialogClickListener.onClick(view);
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Callback for the dialog's button; the implementer decides whether to dismiss the dialog.
     */
    public interface DialogFailClickListener {
        void onClick(View v);
    }
}
