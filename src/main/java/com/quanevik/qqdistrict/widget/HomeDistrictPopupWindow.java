/*
 * Drops a full-width popup under a title-bar anchor, lists the business districts of the user's
 * current district in a grid, and saves the tapped one as the user's business. show starts MyTask
 * to fetch the list in the background; its onPostExecute parses the result and calls initGradView,
 * or shows the error view. Picking an item saves the user, calls the OnInitData callback, flags
 * dependent lists for update and dismisses. onDismiss restores the anchor's arrow icon and the
 * window brightness, then calls the fragment's onResume. The anchor must be a ViewGroup whose
 * child 0 is a TextView and child 1 an ImageView, and the context must be an Activity.
 */
package com.quanevik.qqdistrict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.adapter.GradViewAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.fragment.BaseFragment;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.BusinessDistrict;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商圈选择弹窗
 * 
 */
public class HomeDistrictPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener, View.OnClickListener {

	private View contentView;
	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	/**
	 * Full screen height in pixels, read at construction; used to cap the grid at half the screen
	 * when the list is long.
	 */
	private int height;
	private ViewGroup parent;
	/**
	 * Filled by MyTask.onPostExecute. onItemClick indexes it by grid position, so the adapter
	 * views must stay in the same order as this list.
	 */
	private List<BusinessDistrict> businessDistrict;
	private BusinessService businessMenuService = new BusinessServiceImpl();
	private BaseFragment fragment;
	private OnInitData onInitData;

	public HomeDistrictPopupWindow(Context context, BaseFragment fragment) {
		super();
		this.fragment = fragment;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_home_district, null);
		// Casting to Activity here means the popup can only be built from an Activity context.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		setContentView(contentView);
		setWidth(width);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new PaintDrawable());
		setFocusable(true);
		setOnDismissListener(this);
		contentView.findViewById(R.id.home_district_dialog_switch).setOnClickListener(this);
		gridView = (GridView) contentView.findViewById(R.id.home_district_dialog_gridview);
	}

	/**
	 * 初始化GridView
	 */
	private void initGradView() {
		gridView.setVisibility(View.VISIBLE);
		List<View> views = new ArrayList<View>();
		// The stored user is read once for the whole loop; its business id marks which cell is the
		// current choice.
		User user = Dto.getUser(context);
		for (int i = 0; i < businessDistrict.size(); i++) {
			BusinessDistrict b = businessDistrict.get(i);
			View view = inflater.inflate(R.layout.popupwindow_home_district_gridview_item, null);
			// The null check means a user with no chosen business matches no cell. The matching
			// cell gets a 2px frame in the title bar colour to mark it as selected.
			if (user.getBusinessId() != null && user.getBusinessId().equals(b.getTid())) {
				View bg = view.findViewById(R.id.home_district_dialog_bg);
				bg.setPadding(2, 2, 2, 2);
				bg.setBackgroundColor(context.getResources().getColor(R.color.title_bar_bg));
			}
			TextView tv = (TextView) view.findViewById(R.id.home_district_dialog_tv);
			tv.setText(b.getName());
			views.add(view);
		}
		gridView.setAdapter(new GradViewAdapter(views));
		gridView.setOnItemClickListener(this);
		// Example: on a 1920px-tall screen, 13 or more districts cap the grid at 1920/2 - 100 =
		// 860px, while 12 or fewer keep the layout's own height. The cast requires the grid's
		// parent to be a RelativeLayout.
		if (businessDistrict.size() > 12) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams(); // 取gridView当前的布局参数
			layoutParams.height = height / 2 - 100; // 商圈过多时限制高度为半屏
			gridView.setLayoutParams(layoutParams); // 使设置好的布局参数应用到gridView上
		}
	}

	public void show(View parent) {
		// Works as a toggle: calling show while the popup is visible dismisses it instead.
		if (!isShowing()) {
			// Grid and error view are hidden each time the popup opens, so results from an earlier
			// fetch are not seen while the new request runs.
			gridView.setVisibility(View.INVISIBLE);
			contentView.findViewById(R.id.home_district_dialog_error).setVisibility(View.INVISIBLE);
			User user = Dto.getUser(context);
			// Without a district id nothing is fetched and the location text is left unchanged;
			// only the error view shows.
			if (user.getDistrictId() != null) {
				/* 显示当前城市 */
				((TextView) contentView.findViewById(R.id.home_district_dialog_location_tv)).setText("当前城市：" + user.getCityName() + "-"
						+ user.getDistrictName());
				/* 获取商圈数据 */
				contentView.findViewById(R.id.home_district_dialog_ProgressBar).setVisibility(View.VISIBLE);
				new MyTask().execute(user.getDistrictId());
			} else {
				contentView.findViewById(R.id.home_district_dialog_error).setVisibility(View.VISIBLE);
			}
			showAsDropDown(parent);
			// parent is assigned only here, and both onItemClick and onDismiss read its children,
			// so they rely on show having run first.
			this.parent = (ViewGroup) parent;
			((ImageView) this.parent.getChildAt(1)).setImageResource(R.drawable.home_district_open);
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(cd);
			/* 设置窗口变暗效果 */
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			// Dims the whole Activity window to 60% alpha while the popup is open; onDismiss sets
			// it back to 1.
			lp.alpha = 0.6f;
			((Activity) context).getWindow().setAttributes(lp);
		} else {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position maps directly into businessDistrict because initGradView builds exactly one
		// view per list entry, in order.
		BusinessDistrict bd = businessDistrict.get(position);
		((TextView) this.parent.getChildAt(0)).setText(bd.getName());
		User user = Dto.getUser(context);
		user.setBusinessId(bd.getTid());
		user.setBusinessName(bd.getName());
		// The updated user is written back through Dto so later Dto.getUser calls return the new
		// business.
		Dto.setUser(context, user);
		// The callback runs before the UpdateMode flags are set and before dismiss leads to
		// fragment.onResume.
		if (onInitData != null) {
			onInitData.initData();
		}
		UpdateMode.setHome_hotesale_state(UpdateMode.State.UPDATE);
		UpdateMode.setHome_like_state(UpdateMode.State.UPDATE);
		UpdateMode.setHome_qqtt_state(UpdateMode.State.UPDATE);
		UpdateMode.setHome_xb_state(UpdateMode.State.UPDATE);
		UpdateMode.setHome_xc_state(UpdateMode.State.UPDATE);
		UpdateMode.setFriends_msg_list(UpdateMode.State.UPDATE);
		UpdateMode.setBusiness_shop_list(UpdateMode.State.UPDATE);
		dismiss();
	}

	@Override
	public void onDismiss() {
		((ImageView) parent.getChildAt(1)).setImageResource(R.drawable.home_district_close);
		/* 恢复窗口亮度 */
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		// Runs however the popup closed: an item pick, the switch button, an outside touch or a
		// second call to show.
		lp.alpha = 1f;
		((Activity) context).getWindow().setAttributes(lp);
		// Called directly on every dismissal, including when nothing was chosen.
		fragment.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the city picker and closes the popup; dismiss still runs onDismiss, which restores
		// brightness.
		case R.id.home_district_dialog_switch:
			context.startActivity(new Intent(context, HomeSelectCityActivity.class));
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取商圈
	 * 
	 */
	private class MyTask extends AsyncTask<String, Void, ExtJsonForm> {

		@Override
		protected ExtJsonForm doInBackground(String... params) {
			// Any request failure yields null, for which onPostExecute shows the error view.
			ExtJsonForm f = null;
			try {
				// params[0] is the district id passed in from show.
				f = businessMenuService.getCircleListByDistrict(context, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return f;
		}

		@Override
		protected void onPostExecute(ExtJsonForm result) {
			// There are three outcomes. A successful parse fills the grid. A parse exception or a
			// null result both hide the spinner and show the error view.
			if (result != null) {
				try {
					/* 设置商圈gridview数据 */
					businessDistrict = ParseJson.parseArray(result.getObj(), BusinessDistrict.class);
					contentView.findViewById(R.id.home_district_dialog_ProgressBar).setVisibility(View.INVISIBLE);
					initGradView();
				} catch (Exception e) {
					contentView.findViewById(R.id.home_district_dialog_error).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.home_district_dialog_ProgressBar).setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			} else {
				contentView.findViewById(R.id.home_district_dialog_error).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.home_district_dialog_ProgressBar).setVisibility(View.INVISIBLE);
			}
		}
	}

	public OnInitData getOnInitData() {
		return onInitData;
	}

	public void setOnInitData(OnInitData onInitData) {
		this.onInitData = onInitData;
	}

	public interface OnInitData {
		void initData();
	}
}
