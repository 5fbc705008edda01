/*
 * Lets the user change their password. updataPass checks the three fields in a fixed order, hashes
 * the current and new passwords with MD5code, and passes them with the stored access token to
 * startTask. runTask forwards them to MineService.updatePassword, and notifyTaskCompleted closes
 * the screen on a 200 reply or shows the server message otherwise.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.MD5code;
import com.quanevik.qqdistrict.utils.Tools;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Task id that links startTask, runTask and notifyTaskCompleted for the password change.
	 */
	private static final int UPDATEPASSWORD = 1;

	private MineService mineService = new MineServiceImpl();
	private EditText currentPassword;
	private EditText newPassword;
	private EditText confirmNewPassword;
	private Button confirmUpdate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_update_password);
		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.update_password);
		currentPassword = (EditText) findViewById(R.id.currentPassword);

		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmNewPassword = (EditText) findViewById(R.id.confirmNewPassword);
		confirmUpdate = (Button) findViewById(R.id.confirmUpdate);
		confirmUpdate.setOnClickListener(this);
		// Tapping this container only hides the soft keyboard.
		findViewById(R.id.ll_edit_hide4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.confirmUpdate:
			updataPass();
			break;
		case R.id.ll_edit_hide4:
			Tools.hideSoftKeybord(this);
			break;
		default:
			break;
		}
	}

	private void updataPass() {
		String currentPass = currentPassword.getText().toString();
		String newPass = newPassword.getText().toString();
		String confirmNewPass = confirmNewPassword.getText().toString();
		// Stays null when no tokens are stored, and is passed on as null in that case.
		String accessToken = null;
		AccessTokens token = Dto.getTokens(this);
		if (null != token) {
			accessToken = token.getAccessToken();
		}
		// The first failing rule shows its toast and nothing is sent. For example, a new password
		// of "abc12" (5 characters) fails the length rule, and current, new and confirm all
		// "abcdef" pass every check up to the last one and get the unchanged-password toast.
		if (TextUtils.isEmpty(currentPass)) {
			Toast.makeText(this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPass)) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newPass.length() < 6) {
			Toast.makeText(this, "新密码不能小于6位数", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(confirmNewPass)) {
			Toast.makeText(this, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(confirmNewPass)) {
			Toast.makeText(this, "新密码与确认新密码不符", Toast.LENGTH_SHORT).show();
		} else if (newPass.equals(currentPass)) {
			Toast.makeText(this, "密码未作修改", Toast.LENGTH_SHORT).show();
		} else {
			// Both passwords are hashed before leaving this method, so the service only ever
			// receives the MD5code output, never the typed text.
			currentPass = MD5code.compute(currentPass);
			newPass = MD5code.compute(newPass);
			// Arguments go in the order token, current hash, new hash, which is the order runTask
			// casts object[0..2].
			startTask(UPDATEPASSWORD, accessToken, currentPass, newPass);
		}
	}

	@Override
	protected Object runTask(int taskId, Object... object) {
		Object result = null;
		if (taskId == UPDATEPASSWORD) {
			try {
				// On an exception the catch leaves result null, so notifyTaskCompleted receives
				// null and shows nothing.
				return mineService.updatePassword(UpdatePasswordActivity.this, (String) object[0], (String) object[1],
						(String) object[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Other task ids go to the base class without the extra arguments.
			return super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		ExtJsonForm  updatePasswordJsonForm = (ExtJsonForm) result;
		if (taskId == UPDATEPASSWORD && result != null) {
			// A 200 reply confirms and closes the screen; any other code shows the server message
			// and leaves the fields for another try.
			if (updatePasswordJsonForm.getCode() == 200) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				Toast.makeText(this, updatePasswordJsonForm.getMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
