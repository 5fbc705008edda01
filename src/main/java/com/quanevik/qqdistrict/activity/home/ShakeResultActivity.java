/*
 * Shows the outcome of a shake and lets a signed-in user claim its coupon. onCreate picks a
 * background from the result type and, when tokens exist, requests the claim state; the button
 * requests the claim itself. Both requests use the couponId of the ShakeResult passed in the
 * intent, and notifyTaskCompleted either restyles the button or announces the claim and closes.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.ShakeResult;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.TipDialogCallback;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeResultActivity extends BaseActivity implements View.OnClickListener {
	private BusinessService businessService=new BusinessServiceImpl();
	private final int GET_COUPON=1;//领取红包
	private final int GET_STATE=2;//获取领取情况
	private ShakeResult shake;
	private Button btn;
	/**
	 * Null when not signed in; both requests are then skipped, so no state reply ever arrives.
	 */
	private AccessTokens tokens;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_result);
		tokens=Dto.getTokens(this);
		//获取摇一摇获取的数据
		Intent intent = getIntent();
		shake=(ShakeResult)intent.getSerializableExtra("shake");
		
		btn=(Button)findViewById(R.id.shake_result_btn);
		btn.setOnClickListener(this);
		
		ImageView bg=(ImageView)findViewById(R.id.shake_result_bg);
		// 按摇一摇结果的类型选择背景
		switch (shake.getType()) {
		case 0:
			bg.setBackgroundResource(R.drawable.shake_result_bg3);
			break;
		case 1:
			bg.setBackgroundResource(R.drawable.shake_result_bg4);
			break;
		case 2:
			bg.setBackgroundResource(R.drawable.shake_result_bg2);
			break;
		case 3:
			bg.setBackgroundResource(R.drawable.shake_result_bg1);
			break;
		default:
			break;
		}
		findViewById(R.id.back).setOnClickListener(this);
		//获取领取状态
		if(tokens!=null){	
			startTask(GET_STATE,tokens.getAccessToken());
		}else{
			Toast.makeText(ShakeResultActivity.this, "请先登录后再来领奖", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.shake_result_btn:
			if(tokens!=null){	
				startTask(GET_COUPON,tokens.getAccessToken());
			}else{
				Toast.makeText(ShakeResultActivity.this, "你还没登录呢，登录后再来领取奖励吧", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	protected Object runTask(int what, Object... params) {
		if(what==GET_COUPON){//领取红包
			try {
				// If this request throws, control passes the GET_STATE test, which cannot match,
				// and ends in super.runTask.
				return businessService.getCouponCode(this, (String)params[0], shake.getCouponId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(what==GET_STATE){//获取领取状态
			try {
				
				return businessService.getReceiveState(this, (String)params[0], shake.getCouponId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(what);
	}
	
	@Override
	protected void notifyTaskCompleted(int what, Object resultObject) {
		if(what==GET_COUPON){//领取红包
			if(resultObject!=null){
				ExtJsonForm ejf=(ExtJsonForm) resultObject;
				if(ejf.getCode()==200){
					try {
						// The claim reply replaces shake; if parsing fails, the old result stays
						// and its subhead is shown instead.
						shake=ParseJson.parseObject(ejf.getObj(), ShakeResult.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Tools.showTipDialog(this, "恭喜你成功领取"+shake.getSubhead(), false, new TipDialogCallback() {
						@Override
						public void onCallback() {
							// Closing the tip returns RESULT_CANCELED, not RESULT_OK, to the
							// caller.
							setResult(RESULT_CANCELED,new Intent());
							finish();
						}
					});
				}else{
					Toast.makeText(ShakeResultActivity.this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ShakeResultActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
			}
		}
		if(what==GET_STATE){//获取领取状态
			if(resultObject!=null){
				ExtJsonForm ejf=(ExtJsonForm) resultObject;
				if(ejf.getCode()==200){
					try {
						// The button becomes visible here, only once a state reply with code 200
						// arrives.
						btn.setVisibility(View.VISIBLE);
						JSONObject obj = new JSONObject(ejf.getObj());
						// receiveState 1 selects the btn2 drawable and any other value the default
						// one; a reply lacking the field throws and leaves the button visible with
						// its previous background.
						if(obj.getInt("receiveState")==1){
							btn.setBackgroundResource(R.drawable.shake_result_btn2);
						}else{
							btn.setBackgroundResource(R.drawable.shake_result_btn);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
