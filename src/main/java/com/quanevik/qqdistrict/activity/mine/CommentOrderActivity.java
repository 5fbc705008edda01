/*
 * Lets the user rate the order passed in the "order" intent extra, write a text and attach up to
 * six photos, then posts the review. A photo comes from the gallery or the camera. PhotoImageUtil
 * turns the activity result into a Bitmap, which is shown in the grid at once while an
 * UPLOAD_IMAGE task sends it. Upload results are joined into img_Str, and uploadingCount tracks
 * uploads still out. comment() checks both before starting the COMMENT task, whose result decides
 * whether the screen closes. runTask and notifyTaskCompleted dispatch on the task id given to
 * startTask.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.GridImgAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.Order;
import com.quanevik.qqdistrict.service.OrderService;
import com.quanevik.qqdistrict.service.impl.OrderServiceImpl;
import com.quanevik.qqdistrict.utils.ActionListDialogCallback;
import com.quanevik.qqdistrict.utils.LoadingImages;
import com.quanevik.qqdistrict.utils.OrderUtils;
import com.quanevik.qqdistrict.utils.PhotoImageCallback;
import com.quanevik.qqdistrict.utils.PhotoImageUtil;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.widget.NoScrollGridView;

import java.io.File;

import org.json.JSONObject;

public class CommentOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and handed back to
	 * PhotoImageUtil.onActivityResult: 1 for the camera, 0 for the gallery.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The camera output always uses this one name in the external storage root, so each capture
	 * overwrites the previous file.
	 */
	private static final String IMAGE_FILE_NAME = "photoImage.jpg";
	private static final int IMAGE_REQUEST_CODE = 0;
	private Order order;
	private OrderService orderService = new OrderServiceImpl();
	private GridImgAdapter adapter;
	private NoScrollGridView gridView;
	/**
	 * Task ids for startTask; runTask and notifyTaskCompleted branch on them.
	 */
	private final int COMMENT = 2;
	private final int UPLOAD_IMAGE = 3;
	/**
	 * Comma-separated values returned by successful uploads, in order of completion; for example,
	 * results "a" then "b" give "a,b". It stays null until the first success and is sent as
	 * goodsCommentImg.
	 */
	private String img_Str = null;
	
	/**
	 * The number of photo uploads that have started and not yet returned;
	 * comment() will not submit while it is above 0.
	 */
	private int uploadingCount;//0上传完成，大于0为正在上传的张数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_order);
		adapter=new GridImgAdapter(this);
		init();
	}

	private void init() {
		// 标题
		getTitleActionBar().setTitle("订单评价");
		getTitleActionBar().setBack(this);
		// The "order" extra must hold an Order; every view below and the COMMENT payload read from
		// it.
		order = (Order) getIntent().getSerializableExtra("order");
		LoadingImages.loadingImages(
				ConfigInfo.SERVER + "/imgProject/" + order.getGoodsMainImgUrl(),
				(ImageView) findViewById(R.id.order_ic),
				LoadingImages.initOptions());
		((TextView) findViewById(R.id.comment_order_name)).setText(order
				.getOrderName());
		((TextView) findViewById(R.id.comment_order_title)).setText(order
				.getTitle());
		((TextView) findViewById(R.id.comment_order_name)).setText(order
				.getOrderName());
		((TextView) findViewById(R.id.comment_order_price))
				.setText(OrderUtils.showAmount(order.getTotalPrice()));
		if (!TextUtils.isEmpty(order.getTitle())) {
			((TextView) findViewById(R.id.comment_order_title)).setText(order
					.getTitle());
		}
		((TextView) findViewById(R.id.comment_order_pay_status))
				.setText((order.getPayType() == 1 ? "支付宝支付 " : "微信支付")
						+ OrderUtils.showAmount(order.getPayPrice())
						+ "元");
		((TextView) findViewById(R.id.comment_order_preferential))
				.setText("优惠券抵"
						+ OrderUtils.showAmount(order.getPreferentialPrice())
						+ "元");
		findViewById(R.id.submit_comment_btn).setOnClickListener(this);
		gridView=(NoScrollGridView) findViewById(R.id.gridview_iv);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//增加图片
				if(position==0){
					// Position 0 is the add cell; once the adapter holds 6 pictures only a tip is
					// shown, so the list stops growing at six.
					if(adapter.getDatas().size()>=6){
						Tools.showTipDialog(CommentOrderActivity.this, "对不起,最多添加6张图片",true);
					}else{
						// The callbacks follow the label order: button 1 opens the gallery, button
						// 2 the camera, and button 3 cancels and does nothing.
						Tools.showActionListDialog(CommentOrderActivity.this, "上传图片", new ActionListDialogCallback() {
							
							@Override
							public void onButton3Callback() {
							}
							
							@Override
							public void onButton2Callback() {
								Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储  
								if (Tools.hasSdcard()) {
									// Without an SD card no output file is set, so the camera
									// result comes back in the returned Intent instead.
									intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
								}
								startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							}
							
							@Override
							public void onButton1Callback() {
								// 选择照片上传
								Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);  
								intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);  
								intentFromGallery.setType("image/*"); // 设置文件类型    
								startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
							}
						}, "选择本地图片", "拍照", "取消");
					}
				}
			}
		});
    findViewById(R.id.rl_edit).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request code; each Bitmap delivered to the
		// callback is counted, uploaded and shown.
		PhotoImageUtil.onActivityResult(requestCode, resultCode, data, null,this, new PhotoImageCallback() {
			
			@Override
			public void onCallback(Bitmap photo) {
				// Counted before the task starts so comment() sees the upload as pending right
				// away; notifyTaskCompleted decrements it on success and failure alike.
				uploadingCount++;
				startTask(UPLOAD_IMAGE, photo);
				// The picture joins the grid before its upload finishes and stays there if the
				// upload fails.
				adapter.getDatas().add(photo);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_comment_btn:
			comment();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.rl_edit:
			Tools.hideSoftKeybord(this);
			break;

		default:
			break;
		}
	}

	private void comment() {
		float rating = ((RatingBar) findViewById(R.id.comment_order_rating))
				.getRating();
		String comment = ((EditText) findViewById(R.id.comment_order_text))
				.getText().toString();
		// A rating is always required; RatingBar reports 0 when nothing is chosen.
		if (rating <= 0) {
			Toast.makeText(this, "亲,请评分哦", Toast.LENGTH_SHORT).show();
			return;
		}
		// Text is mandatory only without pictures; with pictures an empty comment may be sent.
		if(adapter.getDatas().size()==0){//没有图片
			if (TextUtils.isEmpty(comment)) {
				Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
				return;
			}else{
				startTask(COMMENT, rating, comment);
			}
		}else if(uploadingCount==0){
			// All uploads have returned. img_Str holds only those that succeeded; if none did it
			// is null, and JSONObject.put then leaves out the goodsCommentImg key.
			startTask(COMMENT, rating, comment);
		}else if(uploadingCount>0){
			Toast.makeText(this, "图片正在上传,请耐心等待", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object runTask(int taskId, Object... params) {

		// params[0] is the Float rating and params[1] the comment text, as passed by comment(); an
		// exception here falls through to super.runTask.
		if (taskId == COMMENT) {
			AccessTokens accessTokens = Dto.getTokens(this);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("goodsId", order.getGoodsId());
				jsonObj.put("shopId", order.getShopId());
				jsonObj.put("orderId", order.getTid());
				jsonObj.put("commentScore", params[0]);
				jsonObj.put("content", params[1]);
				jsonObj.put("goodsCommentImg", img_Str);
				return orderService.commentOrder(this, accessTokens.getAccessToken(),
						jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (taskId == UPLOAD_IMAGE) {
			AccessTokens accessTokens = Dto.getTokens(this);
			try {
				return orderService.commentImg(this, (Bitmap) params[0], accessTokens.getAccessToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		// Reached for other ids or after an exception, passing only the id.
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if(taskId == COMMENT){
			if (result != null) {
				ExtJsonForm extJsonForm = (ExtJsonForm) result;

				// Code 200 means success; any other code shows the server's message and keeps the
				// screen open.
				if (extJsonForm.getCode() == 200) {
					Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
					// The caller receives RESULT_CANCELED with an empty Intent, and both
					// UpdateMode friends flags are set to UPDATE before closing.
					setResult(RESULT_CANCELED, new Intent());
					UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
					UpdateMode.setFriends_msg_count(UpdateMode.State.UPDATE);
					finish();
				} else {
					Toast.makeText(this, extJsonForm.getMsg(),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "评价失败", Toast.LENGTH_SHORT).show();
			}
		}	
		if (taskId == UPLOAD_IMAGE) {
			// Decremented for every returned upload, failed ones included, so a failure never
			// leaves comment() waiting.
			uploadingCount--;
			if (result != null) {
				ExtJsonForm extJsonForm = (ExtJsonForm) result;
				if (extJsonForm.getCode() == 200) {
					if(img_Str==null){
						img_Str=extJsonForm.getObj();
					}else{
						img_Str=img_Str+","+extJsonForm.getObj();
					}
					adapter.setState(true);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
