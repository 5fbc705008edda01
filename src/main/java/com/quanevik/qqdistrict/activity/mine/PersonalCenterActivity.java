/*
 * Shows the signed-in user's nickname and a masked bound phone number, both read from the
 * launching Intent's "nickName" and "mobile" extras, and routes taps to the rename, password,
 * address and car screens. Renaming is started for a result, and the returned "username" extra
 * replaces the label. Logging out clears the tokens and the user's info and image in Dto, opens
 * the login screen, flags the friends and mine screens for refresh through UpdateMode, and then
 * closes this screen.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.User;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView username;//用户昵称
	private TextView bindingPhone;//绑定手机号
	private String nickName;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_personal_center);
		
		Intent intent=getIntent();
		nickName=intent.getStringExtra("nickName");
		mobile=intent.getStringExtra("mobile");
		initView();
	}
	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.personal_center);
		findViewById(R.id.accountUpdate).setOnClickListener(this);
		findViewById(R.id.updateLoginPassword).setOnClickListener(this);
		findViewById(R.id.logoutBtn).setOnClickListener(this);
		findViewById(R.id.updateAdd).setOnClickListener(this);
		findViewById(R.id.my_car_rl).setOnClickListener(this);
		
		username=(TextView) findViewById(R.id.username);
		username.setText(nickName);
		bindingPhone=(TextView) findViewById(R.id.bindingPhone);
		// Masks the middle digits by keeping characters 0–2 and 8–10, so "13812345678" becomes
		// "138***678". The mobile string must have at least 11 characters.
		if(mobile!=null){
			String phone=mobile.substring(0, 3);
			String phone2=mobile.substring(8, 11);
			bindingPhone.setText(phone+"***"+phone2);
		}else{
			bindingPhone.setText("");
		}
	
		
	}
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.accountUpdate:
			Intent intent=new Intent(PersonalCenterActivity.this,UpdateUserNameActivity.class);
			intent.putExtra("name", username.getText());
			// Request code 1 is the value onActivityResult checks before it reads the new
			// nickname.
			startActivityForResult(intent, 1);
			break;
		case R.id.updateAdd:
			startActivity(new Intent(PersonalCenterActivity.this,AddressManagementActivity.class));
			
			break;	
		case R.id.my_car_rl:
			startActivity(new Intent(PersonalCenterActivity.this,MyCarActivity.class));
			break;	
		case R.id.updateLoginPassword:
			startActivity(new Intent(PersonalCenterActivity.this,UpdatePasswordActivity.class));
			break;	
		case R.id.logoutBtn:
			// Clears the tokens first, then only the info and image of the stored user. The User
			// object itself is saved back rather than removed.
			Dto.setTokens(this, null);
			User user=Dto.getUser(this);
			user.setUserInfo(null);
			user.setImage(null);
			Dto.setUser(this, user);
			startActivity(new Intent(PersonalCenterActivity.this,LoginAccountActivity.class));
			/***退出后通知朋友圈，个人中心刷新界面***/
			UpdateMode.setFriends_face(UpdateMode.State.UPDATE);
			UpdateMode.setMine_face(UpdateMode.State.UPDATE);
			close();
			break;	
		default:
			break;
	}	
	
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==RESULT_OK){//返回修改昵称成功
			String re_username=data.getStringExtra("username");
			// Updates only the on-screen label; the nickName field keeps the value from the
			// launching Intent.
			username.setText(re_username);
		}
	}
	
	
}
