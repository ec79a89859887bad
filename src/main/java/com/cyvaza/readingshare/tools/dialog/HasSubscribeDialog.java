/*
 * Lets the user pick a store and a quantity for a book, either to subscribe or to donate. Every
 * click is first passed unchanged to the DialogClickListener. Every change of store or quantity is
 * then reported through getText as the store name, the quantity as a string and the store's index
 * in the list. Stores are chosen from a PopupWindow unless wd is "wdyes". When canDaonteNum_str is
 * non-empty, the quantity stays between 1 and that number. The list must be non-empty, and each
 * entry must have a "storeName" key.
 */
package com.cyvaza.readingshare.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.PopuWindowAdapter;

import java.util.List;
import java.util.Map;

public class HasSubscribeDialog  extends Dialog implements View.OnClickListener{
	private Context context;
	private TextView bookName;
	private View dimiss_btn;
	private View storeName_img;
	private TextView storeName;
	private ImageView storeName_number_jiah_img;
	private TextView storeName_number;
	private ImageView storeName_number_jianh_img;
	private TextView add_subscribe;
	private TextView go_subscribe;
	private ListView popu_listview;
	/**
	 * The current quantity, starting at 1. The click handlers reread the displayed text rather
	 * than trusting this field.
	 */
	private int numbers=1;
	private PopupWindow popupWindow;
	private  List<Map<String, Object>> pop_lsit;
	private  String number;
	private DialogClickListener mDialogClickListener;
	private SharedPreferences preferences;
	private PopuWindowAdapter mPopuWinowAdapter;
	/**
	 * Index into pop_lsit of the chosen store; it stays 0 until a popup item is picked.
	 */
	private  int position_choose = 0;
	private TextView storeName_number_text;
	private String isWd;
	private String wdName;
	/**
	 * An empty string means no upper limit. Any other value is parsed with Integer.valueOf, so it
	 * must be a decimal integer.
	 */
	private String canDaonteNum_str;
	public HasSubscribeDialog(Context context,List<Map<String, Object>> list,DialogClickListener outMDialogClickListener,String titleName,String subscribeType,String wd,String canDaonteNum_str){
		this(context, R.style.CustomProgressDialog,list,outMDialogClickListener,titleName,subscribeType,wd,canDaonteNum_str);

	}
	public HasSubscribeDialog(Context context, int theme,List<Map<String, Object>> list,DialogClickListener outMDialogClickListener,String titleName,String subscribeType,String wd,String canDaonteNum_str) {
		super(context, theme);
		this.context=context;
		mDialogClickListener=outMDialogClickListener;
		this.setContentView(R.layout.subscribe_dialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		pop_lsit=list;
		isWd=wd;
		this.canDaonteNum_str=canDaonteNum_str;
		// preferences must be assigned before initPopupWindowView, which reads "screen_width" from
		// it.
		preferences= context.getSharedPreferences("ReadingShare",
				Context.MODE_PRIVATE);
		// The popup's item listener uses storeName only when an item is clicked, so building the
		// popup before storeName is looked up is fine.
		initPopupWindowView();
		bookName = (TextView) this.findViewById(R.id.bookName);
		dimiss_btn = this.findViewById(R.id.dimiss_btn);
		dimiss_btn.setOnClickListener(this);
		storeName_img = this.findViewById(R.id.storeName_img);
		storeName_img.setOnClickListener(this);
		storeName = (TextView) this.findViewById(R.id.storeName);
		storeName_number_jiah_img = (ImageView) this.findViewById(R.id.storeName_number_jiah_img);
		storeName_number_jiah_img.setOnClickListener(this);
		storeName_number = (TextView) this.findViewById(R.id.storeName_number);
		storeName_number_jianh_img = (ImageView) this.findViewById(R.id.storeName_number_jianh_img);
		storeName_number_jianh_img.setOnClickListener(this);
		// In capped mode the quantity starts at 1, the minimum, so the minus button starts
		// disabled.
		if(!canDaonteNum_str.equals("")){
			storeName_number_jianh_img.setEnabled(false);
			storeName_number_jianh_img.setBackgroundResource(R.drawable.jianh_img_hui);
		}
		// A cap of "1" leaves no room to change the quantity, so both buttons are disabled.
		if(canDaonteNum_str.equals("1")){
			storeName_number_jiah_img.setEnabled(false);
			storeName_number_jiah_img.setBackgroundResource(R.drawable.jiah_img_hui);
			storeName_number_jianh_img.setEnabled(false);
			storeName_number_jianh_img.setBackgroundResource(R.drawable.jianh_img_hui);
		}
		bookName.setText("《"+titleName+"》");
		storeName.setText(list.get(0).get("storeName").toString());
		storeName_number.setText(String.valueOf(numbers));
		add_subscribe = (TextView) this.findViewById(R.id.add_subscribe);
		add_subscribe.setOnClickListener(this);
		go_subscribe = (TextView) this.findViewById(R.id.go_subscribe);
		go_subscribe.setOnClickListener(this);
		storeName_number_text = (TextView) this.findViewById(R.id.storeName_number_text);
		// Any subscribeType other than "1" or "2" keeps the layout's own texts.
		if(subscribeType.equals("1")){
			storeName_number_text.setText("认购数量");
			go_subscribe.setText("马上认购");
			add_subscribe.setText("添加至认购单");
		}
		else if(subscribeType.equals("2")){
			storeName_number_text.setText("认捐数量");
			go_subscribe.setText("马上认捐");
			add_subscribe.setText("添加至认捐单");
		}

		
		// Reports the first store, quantity "1" and index 0 immediately, so the listener has a
		// value before any click.
		mDialogClickListener.getText(list.get(0).get("storeName").toString(), "1",0);
	}
	@Override
	public void onClick(View v) {
		// Every click, including dimiss_btn, goes to the listener first. dimiss_btn has no case
		// below, so closing the dialog is left to the listener.
		mDialogClickListener.onClick(v);
		switch (v.getId()) {
		case R.id.storeName_img:
			if(!isWd.equals("wdyes")){
				popupWindow.showAsDropDown(storeName,0, 2);// 在门店名称下方弹出
			}
			break;
		case R.id.storeName_number_jiah_img:
			// Example with cap "3": starting at 1, plus gives 2 and re-enables minus; plus again
			// gives 3, which equals the cap, so plus is disabled and a toast is shown.
			numbers=Integer.valueOf(storeName_number.getText().toString())+1;
			if(!canDaonteNum_str.equals("")){
				if(!storeName_number_jianh_img.isEnabled()){
					storeName_number_jianh_img.setEnabled(true);
					storeName_number_jianh_img.setBackgroundResource(R.drawable.jianh_img);
				}
				// Only equality is checked; disabling plus at the cap is what stops the UI from
				// going past it.
				if(numbers==Integer.valueOf(canDaonteNum_str)){
					storeName_number_jiah_img.setEnabled(false);
					storeName_number_jiah_img.setBackgroundResource(R.drawable.jiah_img_hui);;
					Toast.makeText(context, "已达认捐数量上限，不能继续添加", Toast.LENGTH_SHORT).show();
				}
			}
			storeName_number.setText(String.valueOf(numbers));
			number = storeName_number.getText().toString();
			wdName = storeName.getText().toString();
			mDialogClickListener.getText(wdName, number,position_choose);
			break;
		case R.id.storeName_number_jianh_img:
			// Capped mode always decrements and relies on minus being disabled at 1. Example:
			// going from 2 to 1 disables minus again.
			if(!canDaonteNum_str.equals("")){
				numbers=Integer.valueOf(storeName_number.getText().toString())-1;
				if(!storeName_number_jiah_img.isEnabled()){
					storeName_number_jiah_img.setEnabled(true);
					storeName_number_jiah_img.setBackgroundResource(R.drawable.jiah_img);
				}
				if(numbers==1){
					storeName_number_jianh_img.setEnabled(false);
					storeName_number_jianh_img.setBackgroundResource(R.drawable.jianh_img_hui);;
				}
				storeName_number.setText(String.valueOf(numbers));
				number = storeName_number.getText().toString();
				wdName =storeName.getText().toString();
				mDialogClickListener.getText(wdName, number,position_choose);
			}
			else{
				// Uncapped mode guards with the numbers field instead and never disables minus, so
				// at 1 the button stays active but does nothing.
				if(numbers>1){
					numbers=Integer.valueOf(storeName_number.getText().toString())-1;
					storeName_number.setText(String.valueOf(numbers));
					number = storeName_number.getText().toString();
					wdName =storeName.getText().toString();
					mDialogClickListener.getText(wdName, number,position_choose);
					
				}
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing; it has no callers in this class.
	 */
	private void showProgress(boolean show, String message) {

	}
	/**
	 * 初始化选择门店的PopupWindow
	 */
	private void initPopupWindowView() {
		View customView = LayoutInflater.from(context).inflate(
				R.layout.subcribe_popupwindow, null);
		// 创建PopupWindow实例 宽度为屏幕的4/5，高度够用就行
		int screen_width=preferences.getInt("screen_width", 0);
		popupWindow = new PopupWindow(customView,screen_width*4/5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// popuwindwow背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popu_listview = (ListView) customView
				.findViewById(R.id.subcribedialog_popupWindow_listview);
		mPopuWinowAdapter = new PopuWindowAdapter(context, pop_lsit);
		popu_listview.setAdapter(mPopuWinowAdapter);

		popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Changing the store keeps the current quantity and reports the new store together
				// with its index.
				storeName.setText( pop_lsit.get(position) .get("storeName").toString());
				wdName =storeName.getText().toString();
				number = storeName_number.getText().toString();
				position_choose = position;
				mDialogClickListener.getText(wdName, number,position_choose);
				// 把选中的显示在上面并把赋值的变量改变

				popupWindow.dismiss();
			}
		});

	}
	/**
	 * getText receives the quantity as a decimal string and the store's position in the list
	 * passed to the constructor.
	 */
	public interface DialogClickListener {
	     public void getText(String wdName, String number,int position); 
	     public void onClick(View v); 
	}  
}
