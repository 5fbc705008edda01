/*
 * Shows the ticket codes bought in PayOrder. It parses the JSON array in the "data" extra into
 * QQTickets, attaches them to the passed order and renders each code as a row of a MyListView. An
 * empty or unparseable list hides the ticket area. Its finish returns RESULT_CANCELED with an
 * empty intent, which makes PayOrder close as well.
 */
package com.quanevik.qqdistrict.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.home.HomeCaptureActivity;
import com.quanevik.qqdistrict.activity.mine.MyOrderDetails;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.json.model.QQTickets;
import com.quanevik.qqdistrict.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付成功
 * 
 */
public class PaySuccess extends BaseActivity  implements View.OnClickListener  {

	private LayoutInflater inflater;
	
	private List<QQTickets> qqTickets;
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		inflater = LayoutInflater.from(this);
		init();
	}
	
	private void init() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle("支付成功");

		String data = getIntent().getStringExtra("data");
		order = (Order) getIntent().getSerializableExtra("order");
		((TextView)findViewById(R.id.pay_success_name)).setText(order.getOrderName());
		try {
			// If parsing throws, qqTickets stays null and the ticket area is hidden below.
			qqTickets = ParseJson.parseArray(data,QQTickets.class);
			order.setQqList(qqTickets);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		((TextView)findViewById(R.id.tickets_count)).setText("（共"+order.getGoodsCount()+"张）");

		
		MyListView listView = (MyListView)findViewById(R.id.pay_success_list);
		
		List<View> views = new ArrayList<View>();

		if(qqTickets !=null && qqTickets.size() !=0){
			for (int i = 0; i < qqTickets.size(); i++) {
				View view = inflater.inflate(R.layout.order_details_tickets_item, null);
				String code = qqTickets.get(i).getCode();
				// 每4位插入空格分组显示
				String regex = "(.{" + 4 + "})";
				// Example: "12345678" becomes "1234  5678  ", with two spaces after each full
				// group of four.
				code = code.replaceAll(regex,"$1  ");
				((TextView)view.findViewById(R.id.order_tickets)).setText(" 千千券"+(i+1)+":   "+code);
				views.add(view);
			}			
		}else{
			// INVISIBLE keeps the area's layout space while hiding it.
			findViewById(R.id.tickets_ll).setVisibility(View.INVISIBLE);
		}

		// The adapter is set even when views is empty.
		listView.setAdapter(new ListViewAdapter(views));
		
		findViewById(R.id.go_order_list).setOnClickListener(this);
		findViewById(R.id.go_order_details).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.go_order_list:
			Intent intent = new Intent(PaySuccess.this,MyOrderDetails.class);
			intent.putExtra("orderId", order.getTid());
			startActivity(intent);
			break;
		case R.id.go_order_details:
			// Closes first; when there are no tickets it then opens HomeCaptureActivity.
			finish();
			
			if(qqTickets == null || qqTickets.size() == 0){
				startActivity(new Intent(this,HomeCaptureActivity.class));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every exit, back included, reports RESULT_CANCELED with an empty intent; PayOrder treats a
	 * result without a coupon extra as a signal to close.
	 */
	@Override
	public void finish() {
		setResult(RESULT_CANCELED, new Intent());
		super.finish();
	}
}
