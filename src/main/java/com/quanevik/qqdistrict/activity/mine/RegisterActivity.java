/*
 * Collects a phone number and an SMS code before handing both to the next registration step.
 * Sending a code runs CODE_TASK_ID through BaseActivity's startTask, runTask and
 * notifyTaskCompleted. On a 200 response, the server's object is stored in the SendCodeButton and
 * its countdown starts. The next button proceeds only when the phone is valid, the code is
 * non-empty, the agreement is checked and the button still holds a code. It then opens
 * NextRegisterActivity for a result and finishes when any data comes back.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.CheckDataUtils;
import com.quanevik.qqdistrict.utils.PreferencesUtils;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.widget.SendCodeButton;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private UserService userService=new UserServiceImpl();
	/**
	 * Task id shared by runTask and notifyTaskCompleted to route the SMS request and its response.
	 */
	private static final int CODE_TASK_ID=1;

	private EditText et_code;
	private EditText et_tel;
	private CheckBox agreeCheckBox;
	private SendCodeButton sendCodeBtn;
	
	/**
	 * Set to false for 5 seconds after each send, so repeated taps inside that window do nothing.
	 */
	private boolean canSendCode=true;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.register);
		et_tel = (EditText) findViewById(R.id.register_tel);
		et_code = (EditText) findViewById(R.id.register_code);
		sendCodeBtn = (SendCodeButton) findViewById(R.id.register_send_code);
		agreeCheckBox = (CheckBox) findViewById(R.id.register_agree);
		agreeCheckBox.setChecked(true);//同意《服务协议》单选框
		
		findViewById(R.id.xieyi).setOnClickListener(this);;
		findViewById(R.id.ll_register).setOnClickListener(this);
		sendCodeBtn.setOnClickListener(this);
		//验证码有效期内手机号输入框获得焦点时弹出对话框
		et_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// isCode() is true while a code from the server is held. Refocusing the phone
					// field then opens the button's dialog with both fields.
					if(sendCodeBtn.isCode()){
						sendCodeBtn.showDialog(et_tel,et_code);
					}
				}
				
			}
		});
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back://返回
				// Clears the "phone" preference before leaving through the back button.
				PreferencesUtils.saveString(RegisterActivity.this, "phone", "");
				finish();
				break;
			case R.id.ll_register://隐藏键盘
				Tools.hideSoftKeybord(RegisterActivity.this);
				break;
			case R.id.register_send_code://获取验证码
				String phone=et_tel.getText().toString().trim();
				if(checkTel(phone)){
				// Sends only when no code is held and the 5 s throttle is open. For example, a tap
				// at 0 s sends, a tap at 3 s is ignored, and a tap at 6 s sends again if no code
				// was stored.
				if (!sendCodeBtn.isCode() && canSendCode) {
					canSendCode = false;
					// 设置延时
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							canSendCode = true;
						}
					}, 5 * 1000);

					sendCode();
				}
				}
				break;
			case R.id.xieyi://《《服务协议》》
				Intent intent=new Intent(RegisterActivity.this,UserAgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.next://下一步按钮
				String tels = et_tel.getText().toString().trim();
				if(checkTel(tels)) {
					String code = et_code.getText().toString();
					if(TextUtils.isEmpty(code)){
						Toast.makeText(RegisterActivity.this,"验证码不能为空", Toast.LENGTH_SHORT).show();
					}else if(!agreeCheckBox.isChecked()) {// 是否同意服务协议
						Toast.makeText(RegisterActivity.this, "请同意《千千商圈用户协议》", Toast.LENGTH_SHORT).show();
					}else if(!sendCodeBtn.isCode()){
						Toast.makeText(RegisterActivity.this, "验证码已过期，请重新发送验证码", Toast.LENGTH_SHORT).show();
					}else {
						Intent intents = new Intent(RegisterActivity.this, NextRegisterActivity.class);
						intents.putExtra("tel", tels);
						intents.putExtra("code", code);// 注册时由服务器核对
						// Request code 0; onActivityResult does not check it.
						startActivityForResult(intents, 0);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any non-null result Intent, whatever the request or result code.
		if(data!=null){
			finish();
		}
		
	}

	/**
	 * 获取验证码
	 */
	private void sendCode() {
		String tel = et_tel.getText().toString();

		if (checkTel(tel)) {
			startTask(CODE_TASK_ID,tel);
		}
	}
	
	
	
	@Override
	protected Object runTask(int taskId, Object... obj) {
		ExtJsonForm result = null;
		switch (taskId) {
		case CODE_TASK_ID:// 验证码
			try {
				// Any exception is printed and leaves result null, so notifyTaskCompleted shows
				// nothing.
				result = userService.sendCode(RegisterActivity.this,(String)obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		

		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		switch (taskId) {
		
		case CODE_TASK_ID:// 验证码
			if(result!=null){
				ExtJsonForm extJsonForm=(ExtJsonForm) result;
				if(extJsonForm.getCode()==200){
					// Stores the server's object in the button so that isCode() reports a code
					// held while the countdown runs.
					sendCodeBtn.setCode(extJsonForm.getObj());
					sendCodeBtn.startTime();
					et_code.setFocusable(true);
					et_code.requestFocus();
					Toast.makeText(RegisterActivity.this, "验证码已经发送到您的手机", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RegisterActivity.this, extJsonForm.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		
		}
	}

	/**
	 * 检验手机号格式是否匹配
	 * @param tel
	 * @return
	 */
	private boolean checkTel(String tel) {
		boolean flag = false;
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!CheckDataUtils.checkMyPhone(tel)) {
				Toast.makeText(RegisterActivity.this, "手机号不符合", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

}
