/*
 * Shows a checkout page. onCreate reads the intent extras, adds one display row per book to
 * list_item and fixes the total in price; initView then binds the rows and the total to the views.
 * For a cart checkout the total is the caller's price extra and the rows come from the serialized
 * list, while a direct checkout multiplies the unit price by the number. Tapping pay copies
 * userId, storeType and the checkout kind into shared static fields, hands off to WeChat Pay and
 * closes the page.
 */
package com.cyvaza.readingshare.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GwcListInfoBean;
import com.cyvaza.readingshare.tools.SConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 结算：type "直接结算"(单本：wdId, fxbPercent, rjPayPercent, isbn, price 单价, number, storeType)
 * 或 "购物车"(userID, storeType, price 总价, list)。支付时调起微信支付，结果由 WXPayEntryActivity 处理。
 */
public class SettlementActivity extends Activity implements View.OnClickListener {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 与 WXPayEntryActivity 相同

	private View back;
	private TextView title;
	private ListView settlement_listview;
	private TextView settlement_total;
	private View settlement_pay;

	private String type;
	private String userId;
	private String storeType;
	private double price;
	/**
	 * Rows for the SimpleAdapter, each a map with the keys name, info and count; onCreate fills it
	 * before initView binds it, so the order of those calls matters.
	 */
	private List<Map<String, String>> list_item = new ArrayList<Map<String, String>>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		SharedPreferences preferences = getSharedPreferences("ReadingShare",
				Context.MODE_PRIVATE);
		type = getIntent().getStringExtra("type");
		storeType = getIntent().getStringExtra("storeType");
		if ("购物车".equals(type)) {
			// 购物车传的是 userID 和总价
			userId = getIntent().getStringExtra("userID");
			// The cart total is taken as given and is not recomputed from the rows; a missing or
			// non-numeric price extra throws NumberFormatException.
			price = Double.valueOf(getIntent().getStringExtra("price"));
			List<GwcListInfoBean> list_gwc = (List<GwcListInfoBean>) getIntent()
					.getSerializableExtra("list");
			// Each row shows the unit price after getRjPayPercent is applied, e.g. price 30 with
			// percentage 80 shows ￥24.00 × the item's numbers.
			for (int i = 0; i < list_gwc.size(); i++) {
				GwcListInfoBean bean = list_gwc.get(i);
				addItem(bean.getBookName(), bean.getWdName(),
						getUnitPrice(bean.getPrice(), bean.getRjPayPercent()),
						bean.getNumbers());
			}
		} else {
			// 直接结算：单价 × 数量(有认捐支付比例时按比例)
			userId = preferences.getString("userId", "");
			String number = getIntent().getStringExtra("number");
			double unitPrice = getUnitPrice(getIntent().getStringExtra("price"),
					getIntent().getStringExtra("rjPayPercent"));
			// Example: price 30, rjPayPercent 80, number 2 gives 24.0 × 2 = 48.0, shown as
			// 合计:￥48.00; number must parse as an integer or this throws.
			price = unitPrice * Integer.valueOf(number);
			addItem("ISBN:" + getIntent().getStringExtra("isbn"),
					"2".equals(storeType) ? "认捐" : "认购", unitPrice, number);
		}
		// Both init calls come after the data is built, because initView reads list_item and
		// price.
		initTitle();
		initView();
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("结算");
		title.setVisibility(View.VISIBLE);
	}

	private void initView() {
		settlement_listview = (ListView) findViewById(R.id.settlement_listview);
		settlement_listview.setAdapter(new SimpleAdapter(this, list_item,
				R.layout.settlement_listview_item, new String[] { "name", "info",
						"count" }, new int[] { R.id.settlement_item_name,
						R.id.settlement_item_info, R.id.settlement_item_count }));
		settlement_total = (TextView) findViewById(R.id.settlement_total);
		settlement_total.setText("合计:￥" + round(price));
		settlement_pay = findViewById(R.id.settlement_pay);
		settlement_pay.setOnClickListener(this);
	}

	/**
	 * 支付比例为空或 "0" 时按原价，否则按 价格 × 比例 / 100
	 */
	private double getUnitPrice(String price, String payPercent) {
		if (payPercent == null || payPercent.equals("") || payPercent.equals("0")) {
			return Double.valueOf(price);
		}
		// The percentage is an integer divided by 100.0 so the fraction survives: 45 with 15 gives
		// 45 × 15 / 100.0 = 6.75. payPercent must be an integer string, so "80.5" throws
		// NumberFormatException.
		return Double.valueOf(price) * Integer.valueOf(payPercent) / 100.0;
	}

	private void addItem(String name, String info, double unitPrice, String number) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("info", info);
		// Shown as ￥<unit> × <number>; e.g. 24.0 and "2" give "￥24.00 × 2". number is displayed as
		// given, not parsed.
		map.put("count", "￥" + round(unitPrice) + " × " + number);
		list_item.add(map);
	}

	private String round(double value) {
		// Two decimals, half up, taken from the double's exact binary value: 48.0 gives "48.00",
		// but 2.675 is stored just below itself and gives "2.67".
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * 微信支付。支付成功后 WXPayEntryActivity 按 SConfig.userId、SConfig.storeType 清空购物车，
	 * settlementType 为 "2"(购物车结算)时关闭购物车页面。
	 */
	private void pay() {
		// These are written before sendReq so they are already in place when the payment result is
		// handled; a later checkout overwrites them.
		SConfig.userId = userId;
		SConfig.storeType = storeType;
		// Cart checkout maps to "2"; every other type, null included, maps to "1".
		MyApplication.settlementType = "购物车".equals(type) ? "2" : "1";

		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		api.sendReq(req);
		// The page closes as soon as the request is handed off, whatever the payment outcome.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.settlement_pay:
			pay();
			break;
		default:
			break;
		}
	}
}
