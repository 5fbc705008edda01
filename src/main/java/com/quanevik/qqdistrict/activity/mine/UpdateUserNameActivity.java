/*
 * Lets the user change their user name, starting from the current name passed in the intent extra
 * "name". onClick rejects an unchanged name, a name shorter than 2 or longer than 8 characters
 * after trimming, and a name starting with a digit, then starts the task. runTask sends nickName
 * under the key "username" through MineService. On success, notifyTaskCompleted returns the new
 * name to the caller and marks the mine and friends views for refresh through UpdateMode.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.Tools;

public class UpdateUserNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Task id that links startTask, runTask and notifyTaskCompleted for the rename.
	 */
	private static final int UPDATEUSERNAME = 1;
	private EditText updata_nickName_et;
	private Button updata_nickName_btn;
	private MineService mineService = new MineServiceImpl();
	private String accessToken;;
	private String stateName;
	/**
	 * Set in onClick before startTask, and read later by runTask and notifyTaskCompleted, so it
	 * must be assigned first.
	 */
	private String nickName;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_update_username);
		initView();
		stateName = getIntent().getStringExtra("name");
		// Seeds the field with the current name so that the unchanged-name check compares against
		// it.
		updata_nickName_et.setText(stateName);
		AccessTokens token = Dto.getTokens(this);
		if (null != token) {
			accessToken = token.getAccessToken();
		}
	};

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.update_username);
		updata_nickName_et = (EditText) findViewById(R.id.updata_nickName_et);
		updata_nickName_btn = (Button) findViewById(R.id.updata_nickName_btn);
		updata_nickName_btn.setOnClickListener(this);
		findViewById(R.id.ll_edit_hide3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.ll_edit_hide3:
			Tools.hideSoftKeybord(this);
			break;
		case R.id.updata_nickName_btn:
			nickName = updata_nickName_et.getText().toString().trim();
			if (stateName.equals(nickName)) {
				Tools.showTipDialog(this, "用户名未修改,请另取一个用户名吧", true);
			} else if (nickName.length() < 2) {
				Toast.makeText(this, "用户名太短,不能少于2位字符", Toast.LENGTH_LONG).show();
			} else if (nickName.length() > 8) {
				Toast.makeText(this, "用户名太长,不能超过8位字符", Toast.LENGTH_LONG).show();
			} else {
				// Character.isDigit also accepts non-ASCII digits, so "9cat" and a name starting
				// with any Unicode digit are both refused.
				boolean state = Character.isDigit(nickName.charAt(0));
				if (state) {
					Toast.makeText(this, "开头不能为数字", Toast.LENGTH_LONG).show();
				} else {
					startTask(UPDATEUSERNAME);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Object runTask(int taskId) {
		Object result = null;
		if (taskId == UPDATEUSERNAME) {
			try {
				// Uses the application context and the field value of nickName; an exception
				// leaves result null, so notifyTaskCompleted does nothing.
				return mineService.updateUsername(getApplicationContext(), accessToken, "username", nickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		if (taskId == UPDATEUSERNAME && result != null) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			if (extJsonForm.getCode() == 200) {
				// The new name goes back to the caller under "username" with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("username", nickName);
				UpdateUserNameActivity.this.setResult(RESULT_OK, intent);
				// Marks both face states as UPDATE so that the screens reading UpdateMode can
				// reload the new name.
				UpdateMode.setMine_face(UpdateMode.State.UPDATE);
				UpdateMode.setFriends_face(UpdateMode.State.UPDATE);
				UpdateUserNameActivity.this.finish();
			} else if (extJsonForm.getCode() == 406) {
				Tools.showTipDialog(this, "用户名已被占用,请另取一个用户名吧", true);
			}

		}
	}
}
