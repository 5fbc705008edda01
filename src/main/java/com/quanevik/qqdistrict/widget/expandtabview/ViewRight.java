/*
 * A single-column sort list of four fixed labels, each paired with the value code at the same
 * index. The first item is selected by default and shown on the right tab. Picking an item closes
 * the popup, relabels the tab and passes both the code and the label to OnSelectListener.
 */
package com.quanevik.qqdistrict.widget.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.adapter.TextAdapter;
import com.quanevik.qqdistrict.widget.MyCheckBox;

public class ViewRight extends RelativeLayout {

	/**
	 * items and itemsVaule are parallel arrays: the label at index i has the value code at index
	 * i.
	 */
	private final String items[] = { "评价最多", "人气最高", "评分最高", "离我最近" };
	private final String itemsVaule[] = {"1", "2", "3", "4"};
	private String mDistance;
	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	private MyCheckBox rightBtn;
	private ExpandTabView expandTabView;

	/**
	 * Holds the label of the current choice and is updated on every pick.
	 */
	private String showText = "item1";

	public String getShowText() {
		return showText;
	}


	public ViewRight(Context context, MyCheckBox rightBtn, ExpandTabView expandTabView) {
		super(context);
		this.rightBtn = rightBtn;
		this.expandTabView = expandTabView;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);

		setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg2));

		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, items,
				R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);

		adapter.setTextSize(15F);
		adapter.setPaddingLeft(50);
		adapter.setSelectedPositionNoNotify(0);
		// The first item is the default choice, and the right tab shows its label from the start.
		showText = items[0];
		rightBtn.setText(showText);
		// When mDistance holds a value code, the item with that code becomes selected and its
		// label becomes showText; the tab text set above is left as it is.
		if(mDistance != null) {
			for(int i = 0; i < itemsVaule.length; i++) {
				if(itemsVaule[i].equals(mDistance)) {
					adapter.setSelectedPositionNoNotify(i);
					showText = items[i];
					break;
				}
			}
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A tap does nothing here unless a listener is set: the popup stays open and the
				// tab keeps its label.
				if (mOnSelectListener != null) {
					expandTabView.onPressBack();
					rightBtn.setText(items[position]);
					showText = items[position];
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * distance receives the value code from itemsVaule, and showText receives the matching label
	 * from items.
	 */
	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}
}
