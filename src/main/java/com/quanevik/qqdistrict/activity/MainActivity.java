/*
 * Main tabbed screen with four fragments switched by a radio group. If it is not launched with
 * first=true and the stored user lacks any city or district field, it first opens the city picker.
 * In the business tab, the back key is passed to that fragment. On the other tabs, a second back
 * press within a second is needed to close the screen.
 */
package com.quanevik.qqdistrict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.adapter.FragmentTabAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.fragment.BaseFragment;
import com.quanevik.qqdistrict.fragment.BusinessFragment;
import com.quanevik.qqdistrict.fragment.FriendsFragment;
import com.quanevik.qqdistrict.fragment.HomeFragment;
import com.quanevik.qqdistrict.fragment.MineFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{

	public List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private long touchTime = 0;
	private static final long WAITTIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The extra defaults to false. WelcomeActivity's guide flow passes true because it opens
		// the city picker itself.
		boolean first = getIntent().getBooleanExtra("first", false);
		if(!first){
			User user = Dto.getUser(this);
			String cityName = user.getCityName();
			String cityId = user.getCityId();
			String adCode = user.getDistrictId();
			String district = user.getDistrictName();
			// If any of the four location fields is null, the picker opens on top of this screen,
			// also flagged first.
			if(cityName==null||cityId==null||adCode==null||district==null){
				Intent intent = new Intent(this,HomeSelectCityActivity.class);
				intent.putExtra("first", true);
				startActivity(intent);
			}
		}
		
		
		initView();
	}

	private void initView()
	{
		RadioGroup rgs = (RadioGroup) this.findViewById(R.id.main_RadioGroup);
		// The order of this list fixes the fragment indexes, and onKeyDown relies on
		// BusinessFragment being at index 1.
		fragments.add(new HomeFragment());
		fragments.add(new BusinessFragment());
		fragments.add(new FriendsFragment());
		fragments.add(new MineFragment());
		new FragmentTabAdapter(this, fragments, R.id.main_frame, rgs);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			RadioButton businessRadio = (RadioButton) findViewById(R.id.main_business_btn);
			if (businessRadio.isChecked())
			{
				return fragments.get(1).onKeyDown(keyCode, event);
			} else
			{
				// touchTime starts at 0, so the first press always shows the toast. For example, a
				// press at 5000 ms stores 5000. A press at 5600 is 600 ms later, under WAITTIME,
				// so close() ends the screen without the slide animation.
				long currentTime = System.currentTimeMillis();
				if ((currentTime - touchTime) >= WAITTIME)
				{
					touchTime = currentTime;
					Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
				} else
				{
					close();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
