/*
 * Runs the account login screen: it pre-fills the account from the stored user, checks the typed
 * account and password, and hashes the password before starting the LOGIN_LOADING task. runTask
 * hands the account and hash to the user service, and notifyTaskCompleted reads the returned form.
 * On code 200 it stores the access tokens and the account name, raises update flags for other
 * pages and closes. Any other result shows a failure toast. The userAccount field carries the
 * account from userLogin to notifyTaskCompleted.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.MD5code;
import com.quanevik.qqdistrict.utils.Tools;

public class LoginAccountActivity extends BaseActivity implements View.OnClickListener {

	// 异步任务
	private static final int LOGIN_LOADING = 1;

	// 组件
	// 登录用户名和密码
	private EditText userAccount_et;
	private EditText userPassword_et;
	private ProgressBar login_loading_bar;

	/**
	 * Kept as a field because notifyTaskCompleted needs the submitted account after the task
	 * returns, and the edit text may have changed by then.
	 */
	private String userAccount;

	private UserService userService = new UserServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_login);
		init();
		// Shows the name saved after the last successful login, so a returning user only types the
		// password.
		User user = Dto.getUser(LoginAccountActivity.this);
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			userAccount_et.setText(user.getName());
		}
	}

	private void init() {
		getTitleActionBar().setBack(R.drawable.back_cancle, this);
		getTitleActionBar().setTitle(R.string.login_title_name);

		// 获取组件
		userAccount_et = (EditText) findViewById(R.id.userAccount_et);
		userPassword_et = (EditText) findViewById(R.id.userPassword_et);
		login_loading_bar = (ProgressBar) findViewById(R.id.login_loading);

		// 绑定事件
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.rl_login).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 点击返回按钮
			finish();
			break;
		case R.id.rl_login:
			Tools.hideSoftKeybord(LoginAccountActivity.this);
			break;
		case R.id.login_btn:// 点击登录按钮
			userLogin();
			break;
		case R.id.forget_password_tv:// 点击忘记密码
			startActivity(new Intent(LoginAccountActivity.this, ResetPasswordActivity.class));
			break;
		case R.id.register:// 点击注册按钮
			startActivity(new Intent(LoginAccountActivity.this, RegisterActivity.class));
			// The login screen closes once registration opens, so leaving registration does not
			// come back here.
			close();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录事件
	 */
	public void userLogin() {
		// Both inputs are trimmed, so input made only of spaces counts as empty and fails the
		// checks below.
		userAccount = userAccount_et.getText().toString().trim();
		String userPassword = userPassword_et.getText().toString().trim();

		// 判断登录用户名和密码是否为空
		if (TextUtils.isEmpty(userAccount)) {
			Toast.makeText(LoginAccountActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userPassword)) {
			Toast.makeText(LoginAccountActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The bar is shown before the length check, so the short-password branch has to hide
			// it again.
			login_loading_bar.setVisibility(View.VISIBLE);
			// Length is counted after trimming, so a 5-character password such as "abcde" gets the
			// toast and starts no task.
			if (userPassword.length() >= 6) {
				// Only the MD5 digest is sent, as params[1]; the plain password never reaches
				// startTask.
				userPassword = MD5code.compute(userPassword);
				startTask(LOGIN_LOADING, userAccount, userPassword);
			} else {
				Toast.makeText(LoginAccountActivity.this, "密码不足6位,请重设", Toast.LENGTH_LONG).show();
				login_loading_bar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Object runTask(int id, Object... params) {
		Object object = null;
		switch (id) {
		case LOGIN_LOADING:
			try {
				// params[0] is the trimmed account and params[1] the password hash, in the order
				// userLogin passes them.
				object = userService.login(LoginAccountActivity.this, (String) params[0], (String) params[1]);
			} catch (Exception e) {
				// A failed login call leaves object null, and notifyTaskCompleted shows the
				// failure toast for null.
				e.printStackTrace();
			}
			break;

		default:
			object = super.runTask(id);
			break;
		}
		return object;
	}

	@Override
	protected void notifyTaskCompleted(int id, Object data) {
		// The bar is hidden first, so it goes away on every result, including errors.
		login_loading_bar.setVisibility(View.GONE);
		switch (id) {
		case LOGIN_LOADING:
			if (data != null) {
				try {
					ExtJsonForm extJsonForm = (ExtJsonForm) data;
					// Only 200 counts as success; any other code shows the server's message from
					// the else branch.
					if (extJsonForm.getCode() == 200) {
						AccessTokens tokens = ParseJson.parseObject(extJsonForm.getObj(), AccessTokens.class);
						Dto.setTokens(LoginAccountActivity.this, tokens);
						Toast.makeText(LoginAccountActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// The name is saved only if a user record is already stored; no new record
						// is created here.
						User user = Dto.getUser(LoginAccountActivity.this);
						if (user != null) {
							user.setName(userAccount);
							Dto.setUser(LoginAccountActivity.this, user);
						}
						// 通知相关页面更新相关状态
						UpdateMode.setHome_xb_state(UpdateMode.State.UPDATE);
						UpdateMode.setFriends_face(UpdateMode.State.UPDATE);
						UpdateMode.setFriends_msg_count(UpdateMode.State.UPDATE);
						UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
						UpdateMode.setMine_face(UpdateMode.State.UPDATE);
						finish();
					} else {
						Toast.makeText(LoginAccountActivity.this, extJsonForm.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(LoginAccountActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			} else {
				Toast.makeText(LoginAccountActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			Toast.makeText(LoginAccountActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
