/*
 * Shows the private-message conversation between the current member (userId) and another member
 * (otherId), lets the member reply, and keeps an unsent reply as a draft. onCreate reads the
 * intent extras, restores the draft from the "ReadingShare" preferences and calls getMsgInfoList,
 * whose Volley response fills the shared list and posts a Message to checkHandler. The handler
 * binds a new adapter over that list, then reports the newest messageNums messages as read through
 * setUpdateReadNum and UpdateReadNum. A reply goes through sendMsg; on success the handler clears
 * the input and stored draft and fetches the list again, while the back button and back key store
 * the current input under the same draft key before finishing.
 */
package com.cyvaza.readingshare.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.MessageDetailsAdapter;
import com.cyvaza.readingshare.bean.MessageDetailsBean;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:消息详情页面
 */
public class MessageDetailsActivity extends Activity implements View.OnClickListener {

    private TextView title;// 标题
    private ListView message_details_listview;
    // 信息详情适配器
    private MessageDetailsAdapter messageDetailsAdapter;
    // 信息详情实体类
    private MessageDetailsBean messageDetailsBean;
    /**
     * Defaults are empty strings so that the request parameters and the draft key never hold null;
     * an empty userId keeps the handler from binding the adapter.
     */
    private String otherId = "", userId = "", nickname = "", msgType = "";
    // 信息详情集合
    private List<MessageDetailsBean> list = new ArrayList<MessageDetailsBean>();
    // sendMessage_replay:回复按钮; back:返回;view_talk:输入框和回复按钮的父容器
    private View sendMessage_replay, back, view_talk;
    // sendMessage_content:输入框;
    private EditText sendMessage_content;
    /**
     * Both fields open the same "ReadingShare" file, so a draft written through one is read back
     * through the other.
     */
    private SharedPreferences sharedPreferences, preferences;
    /**
     * Draft text restored in onCreate from the key "spmessage_content_" + userId + "_" + otherId.
     */
    private String message_content = "";
    // 提示对话框
    private HasSubscribeFailDialog mHasSubscribeFailDialog;
    /**
     * messageNums :之前传过来的消息数量
     */
    private String messageNums = "0";

    /**
     * @Description: (设置更新阅读数量)
     */
    protected void setUpdateReadNum() {
        // "0" means nothing is left to report, either because no count was passed or because it
        // was already reported.
        if (!messageNums.equals("0")) {
            String msgId_str = "";
            // Walks back from the end of the list over the newest messageNums entries: with 10
            // messages and messageNums "3", i runs 9, 8, 7 and stops once i is no longer above 10
            // - 3 - 1 = 6.
            for (int i = list.size() - 1; i > list.size() - Integer.valueOf(messageNums) - 1; i--) {
                msgId_str += "," + list.get(i).getMsgId();
            }
            // Each id was added with a leading comma, so dropping the first character gives
            // "id9,id8,id7".
            msgId_str = msgId_str.substring(1, msgId_str.length());
            UpdateReadNum(msgId_str);
            // Resetting here keeps a later reload from sending the same ids again.
            messageNums = "0";
        }
    }

    /**
     * @param msgId_str:要更新的消息的id
     * @Description: (每读一个对话, 对话阅读数量会加一)
     */
    private void UpdateReadNum(final String msgId_str) {
        // The endpoint name is appended to the server base address held in the string resources.
        String url = getResources().getString(R.string.url) + "updateReadNum";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    // The result is only parsed; neither a non-200 code nor a network error
                    // changes the screen.
                    if (jo.getString("code").equals("200")) {
                        // 更新成功
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // All ids travel in one "msgId" parameter as a comma-separated string.
                params.put("msgId", msgId_str);
                return params;
            }
        };
        // The tag groups the request in the shared queue so it can be found by that name.
        stringRequest.setTag("updateReadNum");
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * @Description: (初始化标题)
     */
    private void initTitle() {
        if (getIntent().hasExtra("nickName"))
            nickname = getIntent().getStringExtra("nickName");
        back = findViewById(R.id.title_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title_title);
        // Limits the member name to about seven characters on one line, cutting the rest with an
        // ellipsis.
        title.setMaxEms(7);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        title.setText(nickname);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        sharedPreferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
        preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
        view_talk = findViewById(R.id.view_talk);
        // initTitle reads its own "nickName" extra, so it does not depend on the extras read
        // below.
        initTitle();
        message_details_listview = (ListView) findViewById(R.id.message_details_listview);
        message_details_listview.setDivider(null);
        message_details_listview.setFocusable(false);
        sendMessage_replay = findViewById(R.id.sendMessage_replay);
        sendMessage_replay.setOnClickListener(this);
        sendMessage_content = (EditText) findViewById(R.id.sendMessage_content);
        if (getIntent().hasExtra("otherParty"))
            otherId = getIntent().getStringExtra("otherParty");
        if (getIntent().hasExtra("messageNums"))
            messageNums = getIntent().getStringExtra("messageNums");
        if (getIntent().hasExtra("userId"))
            userId = getIntent().getStringExtra("userId");
        // msgType "1" shows the reply box and "2" or a missing extra hides it; any other value
        // leaves the layout's own visibility.
        if (getIntent().hasExtra("msgType")) {
            msgType = getIntent().getStringExtra("msgType");
            if (msgType.equals("1")) {
                view_talk.setVisibility(View.VISIBLE);
            } else if (msgType.equals("2")) {
                view_talk.setVisibility(View.GONE);
            }
        } else {
            view_talk.setVisibility(View.GONE);
        }
        // userId and otherId must be read before this line, because they form the draft key.
        message_content = preferences.getString("spmessage_content_" + userId + "_" + otherId, "");
        sendMessage_content.setText(message_content);
        getMsgInfoList();
    }

    /**
     * 请求参数:
     * otherParty:传过来的对方的id;
     * userId:被查询人id 必传参数;
     * pageIndex:当前页数;
     * pageNumber:每页数量;
     * type:根据传过来的msgType决定
     *
     * @Description: (获取信息列表)
     */
    private void getMsgInfoList() {
        // Loads one page of up to 1000 messages; the handler then rebuilds the whole list view
        // from it.
        String url = getResources().getString(R.string.url) + "getMsgInfoList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    Message msg = new Message();
                    // Clearing on every response makes a reload replace the conversation instead
                    // of appending to it.
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    if (jo.getString("code").equals("200")) {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        // A missing field throws JSONException, which is only logged, so the loop
                        // stops and no Message reaches the handler.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject joLater = jsonArray.getJSONObject(i);
                            messageDetailsBean = new MessageDetailsBean();

                            messageDetailsBean.setMsg(joLater.getString("msg"));
                            messageDetailsBean.setMsgType(joLater.getString("msgType"));
                            messageDetailsBean.setHeadImgUrl(joLater.getString("headImgUrl"));
                            messageDetailsBean.setCreateTime(joLater.getString("createTime"));
                            // An empty nickname is replaced by a fixed anonymous label so every
                            // row shows a name.
                            if (!joLater.getString("nickName").equals("")) {
                                messageDetailsBean.setNickName(joLater.getString("nickName"));
                            } else {
                                messageDetailsBean.setNickName("匿名");
                            }
                            messageDetailsBean.setMsgId(joLater.getString("msgId"));
                            messageDetailsBean.setMsgTo(joLater.getString("msgTo"));
                            messageDetailsBean.setMsgFrom(joLater.getString("msgFrom"));
                            messageDetailsBean.setMsgUrl(joLater.getString("msgUrl"));
                            messageDetailsBean.setStatus(joLater.getString("status"));
                            messageDetailsBean.setMsgToCumulationFxb(joLater.getString("msgToCumulationFxb"));
                            messageDetailsBean.setMsgFromCumulationFxb(joLater.getString("msgFromCumulationFxb"));
                            messageDetailsBean.setMsgToLevelType(joLater.getString("msgToLevelType"));
                            messageDetailsBean.setMsgFromLevelType(joLater.getString("msgFromLevelType"));
                            messageDetailsBean.setCardNo(joLater.getString("cardNo"));
                            messageDetailsBean.setOtherCardNo(joLater.getString("otherCardNo"));
                            list.add(messageDetailsBean);
                        }
                        // what 200 is shared with reply success; the text in obj is what tells the
                        // handler which case this is.
                        msg.what = 200;
                        msg.obj = "获取私信详情成功";
                        checkHandler.sendMessage(msg);
                    } else if (jo.getString("code").equals("201")) {
                        msg.what = 201;
                        msg.obj = jo.getString("message");
                        checkHandler.sendMessage(msg);
                    } else {
                        msg.what = -200;
                        msg.obj = jo.getString("message");
                        checkHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("otherParty", otherId);
                // The type sent is the opposite of msgType: "1" sends type 2 and "2" sends type 1,
                // while any other msgType sends no type at all.
                if (msgType.equals("1")) {
                    params.put("type", "2");
                } else if (msgType.equals("2")) {
                    params.put("type", "1");
                }
                params.put("pageIndex", "1");
                params.put("pageNumber", "1000");
                return params;
            }
        };
        stringRequest.setTag("getMsgInfoList");
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * 过检验后的页面处理
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A list fetch's code 201 falls through to default, so it shows nothing.
            switch (msg.what) {
                case 200:
                    // A new adapter is built over the refilled list on every successful load.
                    if (msg.obj.equals("获取私信详情成功") && userId != null && !userId.equals("")) {
                        messageDetailsAdapter = new MessageDetailsAdapter(MessageDetailsActivity.this, list, userId);
                        message_details_listview.setAdapter(messageDetailsAdapter);
                        // This runs again after every reload, including the one after a reply.
                        // messageNums is "0" once reported, so a reload does not mark the reply
                        // read for the other member.
                        if (getIntent().hasExtra("messageNums"))
                            setUpdateReadNum();
                    }
                    // Reply success: the input and its stored draft are emptied before the
                    // conversation is fetched again to show the new message.
                    if (msg.obj.equals("私信回复成功")) {
                        sendMessage_content.setText("");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("spmessage_content_" + userId + "_" + otherId, "");
                        editor.commit();
                        getMsgInfoList();
                    }
                    break;
                case -200:
                    Toast.makeText(MessageDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMessage_replay:
                if (Tools.isConnectingToInternet(this)) {
                    // Input made only of spaces counts as empty and is not sent.
                    if (!sendMessage_content.getText().toString().trim().equals("")) {
                        sendMsg();
                    } else {
                        Tools.toast(MessageDetailsActivity.this, "请输入回复内容");
                    }
                } else {
                    // With no connection a dialog built from the string "ConnectingError" is shown
                    // instead of sending.
                    showProgress(true, "ConnectingError");
                }
                break;
            case R.id.title_back:
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saves the untrimmed input as the draft for this pair of members, so reopening
                // the conversation restores it.
                editor.putString("spmessage_content_" + userId + "_" + otherId, sendMessage_content.getText().toString());
                editor.commit();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * fromId:发信id 必须参数; toId:收信id 必须参数; msg:消息内容 必须参数; msgType：消息类型 1系统消息2用户消息
     *
     * @Description: (发信回复)
     */
    private void sendMsg() {
        String url = getResources().getString(R.string.url) + "sendMsg";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                try {
                    JSONObject jo = new JSONObject(t.toString());
                    Message msg = new Message();
                    if (jo.getString("code").equals("200")) {
                        msg.what = 200;
                        msg.obj = "私信回复成功";
                        checkHandler.sendMessage(msg);
                    } else if (jo.getString("code").equals("201")) {
                        // A refused reply is shown like any other failure.
                        msg.what = -200;
                        // For code 201 the text shown comes from the "data" field; for other codes
                        // it comes from "message".
                        msg.obj = jo.getString("data");
                        checkHandler.sendMessage(msg);
                    } else {
                        msg.what = -200;
                        msg.obj = jo.getString("message");
                        checkHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a network or HTTP failure reaches this listener; a server answer with an
                // error code is handled above.
                Toast.makeText(MessageDetailsActivity.this, "发送失败，请重新发送!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fromId", userId);
                params.put("toId", otherId);
                // The content is read when Volley asks for the parameters and is trimmed, unlike
                // the saved draft.
                params.put("msg", sendMessage_content.getText().toString().trim());
                // Replies from this screen always go out with msgType "1".
                params.put("msgType", "1");
                return params;
            }
        };
        stringRequest.setTag("sendMsg");
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * @param string
     * @param fragment
     * @Description: (提示对话框)
     */
    private void showProgress(boolean fragment, String string) {
        // Cancelling the earlier dialog keeps at most one of them on screen.
        if (mHasSubscribeFailDialog != null) {
            mHasSubscribeFailDialog.cancel();
        }
        HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener;
        mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.subscribe_fail_btn:
                        mHasSubscribeFailDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        // The click listener dismisses the dialog only for the subscribe_fail_btn view.
        mHasSubscribeFailDialog = new HasSubscribeFailDialog(this, mDialogFailClickListener, string);
        mHasSubscribeFailDialog.show();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();

        SharedPreferences preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);

        // The dialog takes the stored screen width and half the stored screen height from the same
        // preferences file.
        lp.width = preferences.getInt("screen_width", 0);
        lp.height = preferences.getInt("screen_height", 0) / 2;
        mHasSubscribeFailDialog.getWindow().setAttributes(lp);
        // Padding in pixels keeps the dialog content off the side and bottom edges.
        mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
    }

    /**
     * 点击返回键触发的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stores the draft the same way as the title back button, then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("spmessage_content_" + userId + "_" + otherId, sendMessage_content.getText().toString());
            editor.commit();
            finish();
        }
        // The event still goes to the superclass after finish has been called.
        return super.onKeyDown(keyCode, event);
    }
}
