/*
 * Resets a password using a phone number, an SMS code and a new password typed twice. Two
 * background tasks run through BaseActivity: CODE_TASK_ID sends the SMS, and UPDATE_TASK_ID
 * submits the reset. runTask makes the service call, and notifyTaskCompleted updates the UI with
 * the response. A successful code response stores the code in the SendCodeButton and starts its
 * countdown, and a submission is accepted only while that code is held. The password is hashed
 * with MD5code before it is sent. A failed reset stops the countdown on the button.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.CheckDataUtils;
import com.quanevik.qqdistrict.utils.MD5code;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.widget.SendCodeButton;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private UserService userService=new UserServiceImpl();

	private static final int CODE_TASK_ID=1;
	private static final int UPDATE_TASK_ID=2;
	private SendCodeButton sendCodeBtn;
	private EditText et_code;
	private EditText et_tel;
	private EditText et_new_pwd;
	private EditText et_confirmed_pwd;
	
	/**
	 * Set to false for 5 seconds after a send attempt to throttle repeated taps.
	 */
	private boolean canSendCode=true;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_reset_password);
		init();
	}

	private void init() {
		getTitleActionBar().setTitle(R.string.reset_password);
		getTitleActionBar().setBack(this);
		et_code=(EditText) findViewById(R.id.reset_code_et);
		sendCodeBtn=(SendCodeButton) findViewById(R.id.reset_send_code);
		et_tel=(EditText) findViewById(R.id.reset_tel_et);
		et_new_pwd=(EditText) findViewById(R.id.reset_new_pwd_et);
		et_confirmed_pwd=(EditText) findViewById(R.id.reset_confirmed_pwd_et);
		
		findViewById(R.id.ll_reset).setOnClickListener(this);;
		findViewById(R.id.reset_submit).setOnClickListener(this);;
		sendCodeBtn.setOnClickListener(this);
		et_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(sendCodeBtn.isCode()){
						sendCodeBtn.showDialog(et_tel,et_code);
					}
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.ll_reset:
				Tools.hideSoftKeybord(ResetPasswordActivity.this);
				break;
			case R.id.reset_send_code:
				// The 5 s block starts before sendCode validates the phone, so a tap with an
				// invalid number also blocks the next tap for 5 s.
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
				
				break;
			case R.id.reset_submit:
				updatePwd();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发送短信验证
	 */
	private void sendCode(){
		String tel=et_tel.getText().toString();
		if(checkTel(tel)){
			startTask(CODE_TASK_ID, tel);
		}
	}
	
	/**
	 * 重新设置密码
	 */
	private void updatePwd(){
		
		// Checks run in order: phone, code present, code still held, new password, confirmation,
		// then equality. Only the first failure is shown as a toast.
		String tel=et_tel.getText().toString();
		String code=et_code.getText().toString();
		String new_pwd=et_new_pwd.getText().toString();
		String confirmed_pwd=et_confirmed_pwd.getText().toString();
		if(checkTel(tel)){
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(ResetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!sendCodeBtn.isCode()) {
				Toast.makeText(ResetPasswordActivity.this, "验证已过期，请重新输入验证码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(new_pwd)) {
				Toast.makeText(ResetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(confirmed_pwd)){
				Toast.makeText(ResetPasswordActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!new_pwd.equals(confirmed_pwd)){
				Toast.makeText(ResetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				// The two entries are compared as plain text first; only the MD5 result is passed
				// on.
				new_pwd=MD5code.compute(new_pwd);
				// The argument order tel, hashed password, code matches obj[0], obj[1] and obj[2]
				// in runTask.
				startTask(UPDATE_TASK_ID, tel,new_pwd,code);
			}
			
		}
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		ExtJsonForm result=null;
		switch (taskId) {
			case CODE_TASK_ID:
				try{
					// A failing call is printed and yields null, which notifyTaskCompleted ignores
					// for both task ids.
					result=userService.sendCode(ResetPasswordActivity.this, (String)obj[0]);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case UPDATE_TASK_ID:
				try{
					result=userService.reSetPassword(ResetPasswordActivity.this, (String)obj[0],(String)obj[1],(String)obj[2]);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
					
		}
		return result;
	}
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {

		// A null result for either task produces no message at all.
		if (taskId == CODE_TASK_ID && result != null) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			if (extJsonForm.getCode() == 200) {
				sendCodeBtn.setCode(extJsonForm.getObj());
				sendCodeBtn.startTime();
				et_code.setFocusable(true);
				et_code.requestFocus();
				Toast.makeText(ResetPasswordActivity.this, "验证码已经发送到您的手机", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ResetPasswordActivity.this, extJsonForm.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}else if(taskId == UPDATE_TASK_ID && result != null){
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			if (extJsonForm.getCode() == 200) {
				Toast.makeText(ResetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Stops the countdown on the button after the server rejects the reset, then shows
				// the server's message.
				sendCodeBtn.stopTime();
				Toast.makeText(ResetPasswordActivity.this, extJsonForm.getMsg(), Toast.LENGTH_SHORT).show();
			}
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
			Toast.makeText(ResetPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!CheckDataUtils.checkMyPhone(tel)) {
				Toast.makeText(ResetPasswordActivity.this, "手机号不符合", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}
}
