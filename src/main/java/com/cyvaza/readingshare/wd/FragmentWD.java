/*
 * Shows a pull-to-refresh list of stores loaded from the server, and opens a detail screen or an
 * add screen from it. A pull-down, when the stored isLogin flag is "true", posts userId through
 * Volley under the tag "getStoreList". The reply is parsed into list_wd, and a Message with code
 * 200 or -200 goes to checkHandler, which sets or refreshes the adapter and ends the refresh. A
 * pull-up requests nothing and only marks that there is no more data. The static
 * SConfig.WDIsStart, cleared on stop and on hide, decides whether onStart and onHiddenChanged
 * rebuild the list.
 */
package com.cyvaza.readingshare.wd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.WDListViewAdapter;
import com.cyvaza.readingshare.bean.WDListViewBean;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWD extends Fragment implements View.OnClickListener {

    /**
     * Inner ListView of mPullListView, taken in initView; it receives the adapter and item clicks.
     */
    private ListView mListView;
    private View mView;

    private PullToRefreshListView mPullListView;
    private WDListViewAdapter adapter;
    /**
     * The response clears and refills this same list object, and each adapter is built on it, so
     * an existing adapter only needs notifyDataSetChanged to show new rows.
     */
    private List<WDListViewBean> list_wd = new ArrayList<WDListViewBean>();

    private TextView title_title;
    private View title_right_add;

    /**
     * True means the next response is a full reload and gets a new adapter; false means the
     * existing adapter is only notified (or one is made if none was yet).
     */
    private boolean mIsStart = true;
    /**
     * Scratch reference for the bean being filled; a new instance is made for each JSON entry
     * before it is added.
     */
    private WDListViewBean mWdListViewBean;
    /**
     * The "ReadingShare" preferences: isLogin gates the fetch, and userId is posted as the request
     * parameter.
     */
    private SharedPreferences preferences;
    /**
     * Set in onDestroy; a success message handled after that leaves the views alone.
     */
    private boolean isDestroy = false;
    /**
     * True from onStart until the fragment is hidden, so showing an already started fragment does
     * not run initView a second time.
     */
    private boolean isStart = false;
    

    /**
     * preferences is set before initView, because the refresh started there leads to getListInfo,
     * which reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("ReadingShare",
                Context.MODE_PRIVATE);
        mView = inflater.inflate(R.layout.fragment_wd, container, false);

        initTitle(mView);
        initView(mView);

        return mView;
    }



    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt on start only when the static flag equals "FragmentWD".
        if (SConfig.WDIsStart.equals("FragmentWD")) {
            initView(mView);
        }

        isStart = true;
    }
    
    /**
     * Showing the fragment reloads only when the flag is set and onStart has not already done it.
     * Hiding cancels the pending request, drops queued handler messages so no late result updates
     * the hidden list, and clears the flag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
        if (!hidden) {
            if (SConfig.WDIsStart.equals("FragmentWD")) {
            	if (!isStart) {
					initView(mView);
				}
            }
            
        }else{
        	MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue()
            .cancelAll("getStoreList");
            // With a null argument, every queued callback and message of checkHandler is removed.
            checkHandler.removeCallbacksAndMessages(null);
            checkHandler.removeCallbacks(null);
            // Until the flag is set to "FragmentWD" again, neither onStart nor showing the
            // fragment rebuilds the list.
            SConfig.WDIsStart = "";
            
            isStart = false;
        }
   
    }

    /**
     * Shows the title text and the add button; clicks on the button go to onClick.
     */
    private void initTitle(View v) {
        title_title = (TextView) v.findViewById(R.id.title_title);
        title_title.setText("网点");
        title_title.setVisibility(View.VISIBLE);
        title_right_add = v.findViewById(R.id.title_right_add);
        title_right_add.setOnClickListener(this);
        title_right_add.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the pull list, its item clicks and its refresh callbacks, then starts a refresh. It
     * runs again from onStart and onHiddenChanged, and each call replaces the listeners set
     * earlier.
     */
    private void initView(View v) {
        mPullListView = new PullToRefreshListView(getActivity());
        // The view from the layout replaces the instance created on the line above.
        mPullListView = (PullToRefreshListView) v.findViewById(R.id.wd_listview);
        mPullListView.setPullLoadEnabled(true);
        // More rows come only from a pull-up gesture, never from scrolling to the end.
        mPullListView.setScrollLoadEnabled(false);

        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(null);

        // The clicked position indexes list_wd directly, so the list must hold exactly the rows
        // the adapter shows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), WdDetailActivity.class);
                intent.putExtra("picUrl", list_wd.get(position).getPicUrl());
                intent.putExtra("storeId", list_wd.get(position).getStoreId());
                intent.putExtra("memberId", list_wd.get(position).getMemberId());
                intent.putExtra("storeName", list_wd.get(position).getStoreName());
                intent.putExtra("storeType", list_wd.get(position).getStoreType());
                intent.putExtra("address", list_wd.get(position).getAddress());
                intent.putExtra("linkman", list_wd.get(position).getLinkman());
                intent.putExtra("phone", list_wd.get(position).getPhone());
                intent.putExtra("brife", list_wd.get(position).getBrife());
                intent.putExtra("workingHours", list_wd.get(position).getWorkingHours());
                intent.putExtra("isAttention", list_wd.get(position).getIsAttention());
                intent.putExtra("payPercent", list_wd.get(position).getPayPercent());

                // onActivityResult checks request code 2000 to decide whether to reload the list.
                startActivityForResult(intent, 2000);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down asks for a full reload with a fresh adapter.
                mIsStart = true;
                getListInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up sets mIsStart to false, so getListInfo only closes the refresh and
                // sends no request.
                mIsStart = false;
                getListInfo();
            }
        });

        Tools.setLastUpdateTime(mPullListView);
        // Starts a pull-down refresh so the list loads as soon as the view is set up.
        mPullListView.doPullRefreshing(true, 500l);
    }

    /**
     * A pull-down fetches when isLogin is "true", and otherwise opens LoginActivity. A pull-up
     * ends both refresh states and sets hasMoreData to false, so every row comes from a full
     * reload.
     */
    protected void getListInfo() {
        if (mIsStart) {
            if (preferences.getString("isLogin", "").equals("true")) {
                getStoreList();
            } else {
                Tools.startActivity(getActivity(), LoginActivity.class);
                // No request goes out, so the pull-down ends here.
                mPullListView.onPullDownRefreshComplete();
            }
        } else {

            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(false);
            Tools.setLastUpdateTime(mPullListView);

        }
    }

    /**
     * Posts userId to the "getStoreList" endpoint under the base URL from R.string.url. The JSON
     * reply becomes beans in list_wd, and a result message then goes to checkHandler.
     */
    private void getStoreList() {
        String URL = getResources().getString(R.string.url) + "getStoreList";
        final StringRequest getstorerequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.toString());
                    Message msg = new Message();

                    // The list is emptied before the code is checked, so a reply whose code is not
                    // "200" leaves the list empty when the handler shows it.
                    if (list_wd != null) {
                        list_wd.clear();
                    }

                    // The expected reply is an object with "code" and a "data" array of store
                    // objects. getString also turns a numeric 200 into "200", and a missing "data"
                    // array throws into the catch.
                    if (jsonObject.getString("code").equals("200")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Empty objects are skipped. Every key read below must be present,
                                // or a JSONException jumps to the catch with the list partly
                                // filled, which reports the failure.
                                if (object.length() > 0) {
                                    mWdListViewBean = new WDListViewBean();
                                    mWdListViewBean.setStoreId(object.getString("storeId"));
                                    mWdListViewBean.setStoreName(object.getString("storeName"));
                                    mWdListViewBean.setStoreType(object.getString("storeType"));
                                    mWdListViewBean.setAddress(object.getString("address"));
                                    mWdListViewBean.setPicUrl(object.getString("picUrl"));
                                    mWdListViewBean.setLinkman(object.getString("linkman"));
                                    mWdListViewBean.setPhone(object.getString("phone"));
                                    mWdListViewBean.setLgt(object.getString("lgt"));
                                    mWdListViewBean.setLat(object.getString("lat"));
                                    mWdListViewBean.setBrife(object.getString("brife"));
                                    mWdListViewBean.setWorkingHours(object.getString("workingHours"));
                                    mWdListViewBean.setIsAttention(object.getString("isAttention"));
                                    mWdListViewBean.setMemberId(object.getString("memberId"));
                                    mWdListViewBean.setJfPercent(object.getString("jfPercent"));
                                    // An empty payPercent is stored as "0": "" gives "0", while
                                    // "5" stays "5".
                                    if (object.getString("payPercent").equals("")) {
                                        mWdListViewBean.setPayPercent("0");
                                    } else {
                                        mWdListViewBean.setPayPercent(object.getString("payPercent"));
                                    }

                                    list_wd.add(mWdListViewBean);
                                }
                            }
                        }

                        msg.what = 200;
                        msg.obj = "获取关注网点列表成功";
                        MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue()
                                .cancelAll("getStoreList");
                        // sendMessage only queues the message; checkHandler handles it after this
                        // callback returns.
                        checkHandler.sendMessage(msg);
                    } else {
                        msg.what = -200;
                        msg.obj = "获取关注网点列表失败";
                        checkHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue()
                            .cancelAll("getStoreList");
                    // An unreadable reply ends as a refused one does.
                    Message msg = new Message();
                    msg.what = -200;
                    msg.obj = "获取关注网点列表失败";
                    checkHandler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure sends no message. The refresh ends here, the list and
            // adapter stay as they were, and hasMoreData stays true, unlike the -200 path.
            public void onErrorResponse(VolleyError volleyError) {
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                mPullListView.setHasMoreData(true);
                Tools.setLastUpdateTime(mPullListView);
                MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue()
                        .cancelAll("getStoreList");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", preferences.getString("userId", ""));
                return params;
            }
        };
        // The tag lets onStop, onHiddenChanged and the reply callbacks cancel this request with
        // cancelAll.
        getstorerequest.setTag("getStoreList");
        MySingleton.getInstance(getActivity().getApplicationContext())
                .addToRequestQueue(getstorerequest);
        
    }

    /**
     * Does the UI side of a load. For 200 (only when not destroyed) and for -200, a full reload or
     * a missing adapter gets a new adapter, and otherwise the existing one is notified. Both cases
     * end both refresh states. Success leaves hasMoreData true and failure sets it false.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    @SuppressLint("NewApi")
	private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (!isDestroy) {
                        // msg.obj must match the exact text set in getStoreList; if the two
                        // strings differ, the adapter is not updated.
                        if (msg.obj.equals("获取关注网点列表成功")) {
                            if (mIsStart || adapter == null) {
                                adapter = new WDListViewAdapter(getActivity(), list_wd);
                                mListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            mPullListView.onPullDownRefreshComplete();
                            mPullListView.onPullUpRefreshComplete();
                            mPullListView.setHasMoreData(true);
                            Tools.setLastUpdateTime(mPullListView);
                        }
                    }

                    break;
                case -200:
                    // Only the adapter update depends on the text; the refresh is closed for any
                    // -200 message.
                    if (msg.obj.equals("获取关注网点列表失败")) {
                        if (mIsStart || adapter == null) {
                            adapter = new WDListViewAdapter(getActivity(),
                                    list_wd);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    Tools.setLastUpdateTime(mPullListView);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The add button opens WdAddActivity with the same request code 2000 as the detail screen, so
     * a matching result reloads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_add:
                Intent intent = new Intent(getActivity(), WdAddActivity.class);
                startActivityForResult(intent, 2000);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, checkHandler skips success messages.
        isDestroy = true;
    }

    /**
     * Same teardown as hiding, except isStart is not reset; onStart sets it again anyway.
     */
    @Override
    public void onStop() {
        super.onStop();
        MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue()
                .cancelAll("getStoreList");
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
        SConfig.WDIsStart = "";
    }

    /**
     * Result 2001 or 2002 for request 2000 calls getStoreList directly. This skips the isLogin
     * check and leaves mIsStart as it was, so the handler may reuse the existing adapter.
     * preferences is reloaded first so the current userId is posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2000 && resultCode == 2001) {
            preferences = getActivity().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
            getStoreList();
        }
        if (requestCode == 2000 && resultCode == 2002) {
            preferences = getActivity().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
            getStoreList();
        }
    }
}
