/*
 * Lays out every top-level category except the first as a title followed by a four-column grid of
 * its child categories, all stacked in one LinearLayout. The categories come from
 * Dto.getCategoryAll. Tapping a child records its group and child positions on that Category
 * object and opens ShopAndGoodActivity with it and its name.
 */
package com.quanevik.qqdistrict.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.widget.MyGridView;

import java.util.List;

public class HomeAllClassifyActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home_allclassify);
		// Read before init, but only passed to getLocalData after init has set ll, which that
		// method adds views to.
		List<Category> categorys = Dto.getCategoryAll(this).getCategorys();
		this.init();
		getLocalData(categorys);
	}

	private void init() {
		this.getTitleActionBar().setTitle(R.string.home_all_classify_name);
		this.getTitleActionBar().setBack(this);
		ll = (LinearLayout) this.findViewById(R.id.allclassify_ll);
	}

	public void getLocalData(List<Category> categorys) {
		// the first top-level category is not listed
		for (int i = 1; i < categorys.size(); i++) {
			// Copies the loop index into a final variable so the listener can capture it; it is
			// the top-level index, so it starts at 1, not 0.
			final int j = i;
			final Category first_category = categorys.get(i);
			// If a category has null children, AllGridAdapter.getCount throws when the grid asks
			// for its size.
			final List<Category> second_category = first_category.getChilds();
			String name = first_category.getName();
			TextView tv = new TextView(getApplicationContext());
			tv.setText(name);
			tv.setTextSize(14);
			tv.setPadding(10, 10, 10, 10);
			tv.setTextColor(this.getResources().getColor(R.color.black));
			ll.addView(tv);

			final MyGridView gv = new MyGridView(getApplicationContext());
			gv.setNumColumns(4);
			gv.setBackgroundColor(this.getResources().getColor(R.color.white));
			gv.setAdapter(new AllGridAdapter(second_category));
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Category category = second_category.get(arg2);
					
					Intent intent = new Intent(HomeAllClassifyActivity.this,
							ShopAndGoodActivity.class);
					// Mutates the shared Category in the list before sending it. Tapping the third
					// child of top-level entry 2 stores group 2 and child 2.
					category.setGroupIndex(j);
					category.setChildIndex(arg2);
					intent.putExtra("category", category);
					intent.putExtra("name", category.getName());
					HomeAllClassifyActivity.this.startActivity(intent);
				}
			});
			ll.addView(gv);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}

	/**
	 * Inner class, so getView can use the activity's getApplicationContext to inflate rows.
	 */
	public class AllGridAdapter extends BaseAdapter {
		private List<Category> datas;
		public AllGridAdapter(List<Category> child_lists) {
			datas = child_lists;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Uses the position as the id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses a recycled row when given one and inflates only when none is passed; the text
			// is reset on every call either way.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.allclassify_list_adapter, null);
			}
			TextView tv = (TextView) arg1
					.findViewById(R.id.classify_list_adapter_tv);
			String tvs = datas.get(arg0).getName();
			tv.setText(tvs);
			return arg1;
		}
	}

}
