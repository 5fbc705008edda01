/*
 * Renders a single-choice list of strings. A row's own click listener records its position,
 * redraws so the selected row gets selectedDrawable, and then tells the optional
 * OnItemClickListener. Text size and left padding apply only after their setters run, since a
 * textSize of 0 or a paddingLeft of -1 leaves the layout's values in place.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

import java.util.Arrays;
import java.util.List;

/**
 * 筛选下拉中的单选文字列表(choose_item)。选中行用selectedDrawable作背景, 其余用normalDrawable。
 * 传入的List按引用保留, 调用方改动后notifyDataSetChanged即可。行点击由适配器自己处理。
 */
public class TextAdapter extends ArrayAdapter<String> {
	/**
	 * -1 matches no row, so nothing starts selected.
	 */
	private int selectedPos = -1;
	private boolean select = true;
	private float textSize;
	private int paddingLeft = -1;
	private int selectedDrawable;
	private int normalDrawable;
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag holds the row's position, set each time getView binds the view, so a
			// recycled view reports its current row.
			int position = (Integer) view.getTag();
			setSelectedPosition(position);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(view, position);
			}
		}
	};

	public TextAdapter(Context context, List<String> listData, int selectedDrawable, int normalDrawable) {
		super(context, R.layout.choose_item, listData);
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	public TextAdapter(Context context, String[] arrayData, int selectedDrawable, int normalDrawable) {
		this(context, Arrays.asList(arrayData), selectedDrawable, normalDrawable);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.choose_item, parent, false));
		view.setTag(position);
		view.setText(getItem(position));
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		if (paddingLeft >= 0) {
			view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		}
		// select false turns off the highlight without losing selectedPos. For example, with
		// selectedPos 2, row 2 shows normalDrawable until select is true again and the list
		// redraws.
		view.setBackgroundResource(select && position == selectedPos ? selectedDrawable : normalDrawable);
		view.setOnClickListener(onClickListener);
		return view;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/**
	 * Changes the selection without a redraw; the background moves only when the list is next
	 * refreshed.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	/**
	 * 是否显示选中行的背景(浏览其他分组时关闭)。
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
