/*
 * Second step of sign-up. It receives the phone number and a code from the starting Intent, checks
 * the two password fields, and passes the password through MD5code.compute. It then sends the
 * number, the computed value and the code to UserService in a background task. On a 200 reply the
 * returned tokens are saved with Dto, the friends and mine screens are flagged for refresh, and
 * the page closes.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.MD5code;

public class NextRegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Task id matched by both runTask and notifyTaskCompleted.
	 */
	private final static int REGISTER_TASK_ID = 2;
	private EditText et_pwd, et_pwd1;
	private String tel;
	/**
	 * Taken from the previous step's Intent and read directly in runTask rather than passed
	 * through startTask.
	 */
	private String code;
	private UserService userService=new UserServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_activity);
		Intent intent=this.getIntent();//获取手机号码
		tel=intent.getStringExtra("tel");
		code=intent.getStringExtra("code");
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.register2);

		et_pwd = (EditText) findViewById(R.id.register_pwd);
		et_pwd1 = (EditText) findViewById(R.id.register_pwd1);

		findViewById(R.id.register_btn).setOnClickListener(this);// 注册
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.register_btn:
			register();
			break;

		default:
			break;
		}
	}

	// 注册
	private void register() {
		String pwd = et_pwd.getText().toString();
		String pwd1 = et_pwd1.getText().toString();
		// The checks run in this order and stop at the first failure: empty first field, empty
		// second field, mismatch, then length. For example, "abc12" typed twice fails only the
		// six-character check, while "abcdef" against "abc" fails as a mismatch.
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd1)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(pwd1)) {
			Toast.makeText(this, "确认密码不符", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(this, "密码不足6位,请重设", Toast.LENGTH_LONG).show();
		} else {
			// Only the computed value, not the typed password, reaches startTask; in runTask
			// objs[0] is the phone number and objs[1] is this value.
			pwd=MD5code.compute(pwd);
			// 开始请求数据
			startTask(REGISTER_TASK_ID, tel,pwd);
		}
	}

	@Override
	protected Object runTask(int taskId, Object... objs) {
		// 其他任务原样返回参数
		Object o = objs;
		switch (taskId) {
		case REGISTER_TASK_ID:
			try {
				o = userService.register(this, (String)objs[0],(String)objs[1], code);//请求数据
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null on error makes notifyTaskCompleted show nothing for this attempt.
				o = null;
			}
			break;
		default:
			break;
		}

		return o;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);

		switch (taskId) {
		case REGISTER_TASK_ID:
			// A null result leaves the page open with no message.
			if (result != null) {
				ExtJsonForm ejf = (ExtJsonForm) result;
				if (ejf.getCode() == 200) {
					
					try {
						// A reply that fails to parse or save is caught below and reported as a
						// failed registration.
						AccessTokens accessTokens = ParseJson.parseObject(ejf.getObj(), AccessTokens.class);
						Dto.setTokens(this, accessTokens);//保存注册信息
						
						Toast.makeText(NextRegisterActivity.this, "注册成功",Toast.LENGTH_SHORT).show();
						
						// The page reports RESULT_CANCELED with an empty Intent before it closes.
						setResult(RESULT_CANCELED, new Intent());//页面返回
						UpdateMode.setFriends_face(UpdateMode.State.UPDATE);//刷新界面状态
						UpdateMode.setMine_face(UpdateMode.State.UPDATE);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(NextRegisterActivity.this,"注册失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NextRegisterActivity.this,
							ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
