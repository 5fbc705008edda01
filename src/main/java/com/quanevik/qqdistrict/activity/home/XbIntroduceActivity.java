/*
 * Shows one detail page, chosen by the "xb_id" intent extra: a header image, a title, HTML content
 * and a list of goods. One task fetches it, using the access token when tokens are stored and the
 * no-token variant when they are not. On success the header is filled and the goods list goes to
 * the adapter. On failure a no-data or no-network view is shown with its click handler removed.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.XbIntroduceAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.XB_Detail;
import com.quanevik.qqdistrict.service.AllDataService;
import com.quanevik.qqdistrict.service.impl.AllDataServiceImpl;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.widget.MyListView;

public class XbIntroduceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The only task id; runTask and notifyTaskCompleted both check for it.
	 */
	private final static int XB_DETAIL = 1;
	// 服务层
	private AllDataService service;

	private XB_Detail xbDetail;
	private int id;
	private String goodsName;

	// 适配器
	private XbIntroduceAdapter adapter;

	// 控件
	private MyListView xb_list;
	private ImageView iv_top;
	private TextView title;
	private TextView content_tv;

	public XbIntroduceActivity() {
		service = new AllDataServiceImpl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xb_introduce);
		Intent intent=getIntent();
		// A missing extra gives id 0, which is still sent.
		id=intent.getIntExtra("xb_id",0);
		goodsName=intent.getStringExtra("goodsName");
		init();
		startTask(XB_DETAIL);
		adapter = new XbIntroduceAdapter(this);
		xb_list.setAdapter(adapter);

		// 让顶部图片获取焦点
		iv_top.setFocusable(true);  
		iv_top.setFocusableInTouchMode(true);  
		iv_top.requestFocus(); 
	}

	private void init() {
		getTitleActionBar().setTitle(goodsName);
		getTitleActionBar().setBack(this);
		xb_list = (MyListView) findViewById(R.id.xb_list);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		title = (TextView) findViewById(R.id.title);
		content_tv = (TextView) findViewById(R.id.content_tv);
	}

	@Override
	protected Object runTask(int taskId) {
		if (taskId == XB_DETAIL) {
			try {
				AccessTokens tokens = Dto.getTokens(this);
				// With stored tokens the access token goes along with the id; without them the
				// request carries only the id.
				if (tokens != null) {
					return service.getDetailXb(this, tokens.getAccessToken(), id);
				}else {
					return service.getDetailXb_no(this, id);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		if (taskId == XB_DETAIL) {
			JSONResult<XB_Detail> jsonResult = (JSONResult<XB_Detail>) result;
			// Code 1 carries a single object, read with getObj, instead of a list.
			if (jsonResult.getCode() == 1) {
				xbDetail = jsonResult.getObj();
				initHead();
				adapter.setDatas(xbDetail.getGoodsList());
				adapter.notifyDataSetChanged();
				// 让顶部图片获取焦点
				iv_top.setFocusable(true);  
				iv_top.setFocusableInTouchMode(true);  
				iv_top.requestFocus(); 
				
			} else if (jsonResult.getCode() == 0) {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				// The click handler is removed, so tapping the placeholder does nothing.
				findViewById(R.id.no_data).setOnClickListener(null);
			} else if (jsonResult.getCode() == -1) {
				findViewById(R.id.no_network).setVisibility(View.VISIBLE);
				findViewById(R.id.no_network).setOnClickListener(null);
			}
		}

	}

	/**
	 * Header fields all come from the detail's newsInfo; the content is parsed as HTML, so its
	 * tags show as styled text.
	 */
	private void initHead() {
		LoadingImages
				.loadingImages(xbDetail.getNewsInfo().getImgUrl(), iv_top,
						LoadingImages.initOptionsDetail());
		title.setText(xbDetail.getNewsInfo().getTitle());
		content_tv.setText(Html.fromHtml(xbDetail.getNewsInfo().getContent()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
}
