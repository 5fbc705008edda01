/*
 * Sends user feedback, where the text is required and a phone number is optional. The click
 * handler stores the trimmed inputs in content and mobile, validates them and starts SENDFEEDBACK.
 * runTask builds the JSON body from those fields and posts it through MineService.getFeedback.
 * notifyTaskCompleted clears the form and closes the screen when the server answers code 200.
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
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.CheckDataUtils;
import com.quanevik.qqdistrict.utils.ToastUtil;
import com.quanevik.qqdistrict.utils.Tools;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int SENDFEEDBACK = 3;
	private EditText comment_content;// 反馈内容
	private EditText comment_phone;// 手机号
	private JSONObject object;// 意见反馈
	private Button sendBtn;// 发送键
	private String content;// 内容
	private String mobile;// 手机

	private MineService mineService = new MineServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_feedback);
		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.feedback);
		comment_content = (EditText) findViewById(R.id.comment_content);
		comment_phone = (EditText) findViewById(R.id.comment_phone);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		findViewById(R.id.rl_feed).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_feed:
			Tools.hideSoftKeybord(this);
			break;
		case R.id.sendBtn:// 发送

			// Trimmed, so text of only spaces counts as empty; runTask reads these fields later,
			// so they must be set before startTask.
			content = comment_content.getText().toString().trim();
			mobile = comment_phone.getText().toString().trim();
			// With no phone number, only non-empty content is needed to send.
			if (TextUtils.isEmpty(mobile)) {
				if (content.length() > 0) {
					startTask(SENDFEEDBACK);
				} else {
					ToastUtil.showToast(getApplicationContext(),
							R.string.feedback_null);
				}

			} else {
				// checkTel shows its own toast when the number fails CheckDataUtils.checkMyPhone,
				// so nothing more is shown here.
				if (checkTel(mobile)) {// 正确的手机格式
					// A valid number must also be 11 characters long and come with content before
					// anything is sent.
					if (mobile.length() == 11 && content.length() > 0) {
						startTask(SENDFEEDBACK);
					} else {
						if (TextUtils.isEmpty(content)
								&& TextUtils.isEmpty(mobile)) {
							ToastUtil.showToast(getApplicationContext(), "请输入您的意见");
						}
						if (TextUtils.isEmpty(content)) {
							ToastUtil.showToast(getApplicationContext(),
									R.string.feedback_null);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 后台运行数据
	 */
	@Override
	protected Object runTask(int taskId) {
		if (taskId == SENDFEEDBACK) {
			try {
				object = new JSONObject();
				object.put("content", content);
				// appKey is always sent as 0, and mobile as an empty string when the field is
				// null.
				object.put("appKey", 0);
				if (mobile == null) {
					object.put("mobile", "");
				} else {
					object.put("mobile", mobile);
				}

				return mineService.getFeedback(this, object);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure returns null, which notifyTaskCompleted ignores without a message.
				return null;
			}
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		ExtJsonForm extJsonForm = null;
		if (taskId == SENDFEEDBACK && result != null) {
			extJsonForm = (ExtJsonForm) result;
			// Any code other than 200 shows a generic failure toast and keeps the typed form.
			if (extJsonForm.getCode() == 200) {
				comment_content.setText("");
				comment_phone.setText("");
				Toast.makeText(FeedbackActivity.this, "感谢你的意见,我们将做的更好",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, "发送失败",
						Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * 检测手机号码合法性
	 * 
	 * @param smobile
	 * @return 是否合法
	 */

	private boolean checkTel(String smobile) {
		boolean flag = false;
		if (!CheckDataUtils.checkMyPhone(smobile)) {
			Toast.makeText(FeedbackActivity.this, "手机号不符合", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}
}
