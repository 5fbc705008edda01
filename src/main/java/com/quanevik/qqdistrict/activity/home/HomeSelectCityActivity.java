/*
 * Lets the user pick a city, either from an alphabetically grouped list, from a grid of hot cities
 * in a header, or from the current location shown in that header. Any pick is first checked
 * against the opened-city resource array, and unopened cities only get a toast. An opened city
 * starts DistrictListActivity, or BusinessListActivity for the location button. When a result
 * comes back, onActivityResult saves city, district and business on the stored User, then runs a
 * background task that loads the business-circle list for that city. notifyTaskCompleted saves
 * that list and closes the screen. When launched with "first" set, back navigation is blocked so a
 * city must be chosen.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ListViewAdapter;
import com.quanevik.qqdistrict.adapter.PinyinAdapter;
import com.quanevik.qqdistrict.config.ProvinceReader;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.CityLetterSort;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.entity.Letters;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.BusinessDistrict;
import com.quanevik.qqdistrict.json.model.DistrictAll;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.widget.MyGridView;
import com.quanevik.qqdistrict.widget.QuickLocationRight;
import com.quanevik.qqdistrict.widget.QuickLocationRight.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 * 
 */
public class HomeSelectCityActivity extends BaseActivity implements
		OnTouchingLetterChangedListener, OnClickListener {

	private ExpandableListView eListView;
	private PinyinAdapter adapter;
	private List<City> hotCitys;
	private List<Letters> letters;
	/**
	 * Names of cities that are open; every click handler compares against these with exact,
	 * case-sensitive equals.
	 */
	private String[] openedCity;// 已经开通的城市
	// 是否 是 程序启动时调当前城市列表
	private boolean first;

	private BusinessService service = new BusinessServiceImpl();

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.activity_home_select_city);
		// Set when this screen is shown at app start; it disables both the title-bar back action
		// and the hardware keys.
		first = getIntent().getBooleanExtra("first", false);
		openedCity = getResources().getStringArray(R.array.opened_city);
		initView();
	}

	private void initView() {
		// letters and the adapter both come from this one CityLetterSort, so group and child
		// positions from the list can index letters directly.
		CityLetterSort cityAll = Dto.getCitySort(this);
		letters = cityAll.getLetters();
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.select_city);

		eListView = (ExpandableListView) findViewById(R.id.home_select_city_elist);
		adapter = new PinyinAdapter(this, cityAll);

		// The header is added before setAdapter, since older Android versions reject addHeaderView
		// once an adapter is set.
		addHeaderView(eListView);

		eListView.setAdapter(adapter);

		QuickLocationRight qr = (QuickLocationRight) findViewById(R.id.activity_home_QuickLocationRight);
		qr.setAlphabet(getResources().getStringArray(R.array.alphabet));
		qr.setOnTouchingLetterChangedListener(this);

		// Every group is expanded so the list reads as one flat A–Z index; setSelectedGroup in the
		// letter callback relies on groups being visible.
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++) {
			eListView.expandGroup(i);
		}

		eListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition index the cached letters list; the header view
				// does not shift these positions.
				City city = letters.get(groupPosition).getCity()
						.get(childPosition);
				boolean result = false;
				// A linear scan of the opened-city array; a name missing from it leaves result
				// false and shows the toast.
				for (int i = 0; i < openedCity.length; i++) {
					if (city.getName().equals(openedCity[i])) {
						result = true;
						break;
					}
				}
				if (result) {
					Intent intent = new Intent(HomeSelectCityActivity.this,
							DistrictListActivity.class);
					intent.putExtra("city", city);
					// Request code 0; the chosen city, district and business come back through
					// onActivityResult.
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(HomeSelectCityActivity.this, "该城市未开通",
							Toast.LENGTH_SHORT).show();
				}

				// Returning true marks the click as consumed, so the list's default child-click
				// handling does not run.
				return true;
			}
		});
	}

	/**
	 * 添加头布局
	 */
	private void addHeaderView(ExpandableListView eListView) {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.activity_home_select_city_header, null);
		eListView.addHeaderView(headerView);

		Button button = (Button) headerView
				.findViewById(R.id.home_select_city_location_btn);

		User user = Dto.getUser(this);
		// 当前位置信息
		UserLocation location = user.getLocation();

		// The button gets its click listener only when a location exists, so onClick can read the
		// location without a null check.
		if (location != null) {
			button.setText(location.getCity() + "-" + location.getDistrict());
			button.setOnClickListener(this);
		} else {
			button.setVisibility(View.INVISIBLE);
			// 当前位置信息
			TextView tv = (TextView) headerView
					.findViewById(R.id.home_select_city_location_tv);
			tv.setText("无法定位到当前城市");
		}

		

		hotCitys = ProvinceReader.getHotCity(this);

		List<View> views = new ArrayList<View>();
		// One wrapped TextView per hot city, in list order, so a grid position maps straight to
		// the same index in hotCitys.
		for (int i = 0; i < hotCitys.size(); i++) {
			LinearLayout ll = new LinearLayout(this);

			TextView textView = new TextView(this);

			textView.setText(hotCitys.get(i).getName());
			textView.setBackgroundColor(Color.WHITE);

			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 15, 0, 15);

			ll.addView(textView, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			views.add(ll);
		}
		MyGridView gridView = (MyGridView) headerView
				.findViewById(R.id.home_select_city_location_GridView);
		gridView.setAdapter(new ListViewAdapter(views));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = hotCitys.get(position);
				boolean result = false;
				for (int i = 0; i < openedCity.length; i++) {
					if (city.getName().equals(openedCity[i])) {
						result = true;
						break;
					}
				}
				if (result) {
					Intent intent = new Intent(HomeSelectCityActivity.this,
							DistrictListActivity.class);
					intent.putExtra("city", city);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(HomeSelectCityActivity.this, "该城市未开通",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 快捷定位城市的回调方法
	 */
	@Override
	public void onTouchingLetterChanged(String letter) {
		// The first alphabet entry is not a letter group; it scrolls to position 0, which is the
		// header with location and hot cities.
		if (!letter.equals(getResources().getStringArray(R.array.alphabet)[0])) {
			int index = -1;
			for (int i = 0; i < letters.size(); i++) {
				// Group names are compared ignoring case, so "a" or "A" from the side bar matches
				// the same group; a letter with no group leaves the list where it is.
				if (letters.get(i).getName().equalsIgnoreCase(letter)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				eListView.setSelectedGroup(index);
			}
		} else {
			eListView.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			// With first set, the back button does nothing, so the user cannot leave before a city
			// is chosen.
			if (!first) {
				this.finish();
			}
			break;
		case R.id.home_select_city_location_btn:

			
		 User user = Dto.getUser(this);
		 UserLocation
		 location = user.getLocation();
		 
		 boolean result = false;
			for (int i = 0; i < openedCity.length; i++) {
				if (location.getCity().equals(openedCity[i])) {
					result = true;
					break;
				}
			}
			if (result) {
			
			 City city = null;
			 District district = null;
			 
			 CityLetterSort sort = Dto.getCitySort(this);
			 List<Letters> letters = sort.getLetters();
			 for (int i = 0; i < letters.size(); i++) {
			 Letters le = letters.get(i);
			 for (int j = 0; j < le.getCity().size(); j++) {
			 City c = le.getCity().get(j);
			 for (int k = 0; k < c.getDistricts().size(); k++) {
			 // A district is found by matching the location's adCode against district ids across
			 // every letter group and city. For example, an adCode equal to a district in the
			 // second city under "B" sets city and district, and the three breaks stop all loops.
			 if (location.getAdCode().equals(c.getDistricts().get(k).getId())) {
			 city = c;
			 district = c.getDistricts().get(k);
			 break;
			 }
			 }
			 // This break only stops the city loop; the check below stops the letter loop.
			 if (null != city) {
			 break;
			 }
			 }
			 if (null != city && null != district) {
			 break;
			 }
			 }
			 
			 
			 // If no district id matches the adCode, both extras are put as null.
			 intent = new Intent(this, BusinessListActivity.class);
			 intent.putExtra("city", city);
			 intent.putExtra("district", district);
			 startActivityForResult(intent, 0);
			} else {
			 Toast.makeText(this, "该城市未开通", Toast.LENGTH_SHORT).show();
			
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent, such as after backing out of the child screen, leaves the saved
		// selection unchanged.
		if (data != null) {
			City city = (City) data.getSerializableExtra("city");
			District district = (District) data
					.getSerializableExtra("district");
			BusinessDistrict business = (BusinessDistrict) data
					.getSerializableExtra("business");

			// The returned intent has to carry all three extras, city, district and business,
			// because each one is dereferenced here.
			success(city.getId(), city.getName(), district.getId(),
					district.getName(), business.getTid(), business.getName());
			// Marks the home, friends and shop lists for reload, since they depend on the newly
			// chosen area.
			UpdateMode.setHome_hotesale_state(UpdateMode.State.UPDATE);
			UpdateMode.setHome_like_state(UpdateMode.State.UPDATE);
			UpdateMode.setHome_qqtt_state(UpdateMode.State.UPDATE);
			UpdateMode.setHome_xb_state(UpdateMode.State.UPDATE);
			UpdateMode.setHome_xc_state(UpdateMode.State.UPDATE);
			UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
			UpdateMode.setBusiness_shop_list(UpdateMode.State.UPDATE);

		}
	}

	/**
	 * 选择成功
	 */
	private void success(String cityId, String cityName, String districtId,
			String districtName, String businessId, String businessName) {
		User user = Dto.getUser(this);
		user.setCityId(cityId);
		user.setCityName(cityName);
		user.setDistrictId(districtId);
		user.setDistrictName(districtName);
		user.setBusinessId(businessId);
		user.setBusinessName(businessName);
		// The selection is saved before the network task starts, so it persists even if the
		// circle-list request fails.
		Dto.setUser(this, user);

		// 获取 商圈展开列表信息，存好之后才关闭（notifyTaskCompleted）
		startTask(0, cityId);
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		try {
			// obj[0] is the cityId passed to startTask; any exception turns into a null result,
			// which notifyTaskCompleted skips before finishing.
			return service.getCircleListByCity(this,
					(String) obj[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// Parallel arrays, paired by index into the "附近" options, with ids given in metres for the
		// kilometre labels, for example 3千米 and 3000.
		String[] addName = { "全部", "1千米", "3千米", "5千米", "10千米" };
		String[] addData = { "0", "1000", "3000", "5000", "10000" };

		ExtJsonForm ejf = (ExtJsonForm) result;
		// Only code 200 updates the stored list; any other response still reaches finish() below.
		if (ejf != null && ejf.getCode() == 200) {

			List<DistrictAll> districtAll;
			try {
				districtAll = ParseJson.parseArray(ejf.getObj(),
						DistrictAll.class);
		
				// Each district's circle list gets an "全部" entry with id "0" at index 0, before
				// its real circles.
				for (int i = 0; i < districtAll.size(); i++) {
					BusinessDistrict bd = new BusinessDistrict();
					bd.setCircleId("0");
					bd.setCircleName("全部");
					districtAll.get(i).getCircleList().add(0, bd);
				}
				
				DistrictAll da = new DistrictAll();
				da.setName("附近");
				List<BusinessDistrict> businessDistricts = new ArrayList<BusinessDistrict>();
				for (int i = 0; i < addData.length; i++) {
					BusinessDistrict b = new BusinessDistrict();
					b.setCircleName(addName[i]);
					b.setCircleId(addData[i]);
					businessDistricts.add(b);
				}
				da.setCircleList(businessDistricts);
				// The "附近" group goes first; for example, two parsed districts become three
				// groups: 附近, then the two districts, each starting with 全部.
				districtAll.add(0, da);
				
				User user = Dto.getUser(this);
				user.setDistrictAll(districtAll);
				Dto.setUser(this, user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The screen closes whether the request succeeded, failed or returned null.
		finish();
	}

	// 程序 第一次 必须 选择城市 防止程序 在未选择城市情况下 进行 不可预知事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key while first is set leaves the back key unhandled here, so
		// the screen stays open.
		if (first) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event); 
		}

	}

}
