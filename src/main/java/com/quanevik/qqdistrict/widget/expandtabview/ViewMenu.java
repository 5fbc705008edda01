/*
 * A two-column picker: the left list shows group names taken from GroupData, and the right list
 * shows the child names of the highlighted group. Tapping a group only refills the right column,
 * except that the left menu's first group is picked at once. Tapping a child commits the pick: it
 * closes the popup through ExpandTabView.onPressBack, writes a label onto the tab's check box and
 * reports (group, child) to OnGroupItemClickListener. groupIndex is the group currently shown, and
 * selectGroupIndex is the group of the last committed pick.
 */
package com.quanevik.qqdistrict.widget.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.adapter.TextAdapter;
import com.quanevik.qqdistrict.json.model.GroupData;
import com.quanevik.qqdistrict.widget.MyCheckBox;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewMenu extends LinearLayout implements
		TextAdapter.OnItemClickListener {
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * This is the list backing plateListViewAdapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Holds one child list per group position, keyed 0..n-1; a group without child names gets an
	 * empty list.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private ListView regionListView;
	private TextAdapter earaListViewAdapter;
	private ListView plateListView;
	private TextAdapter plateListViewAdapter;
	/**
	 * Both stay 0 in this class, so setDefaultSelect always scrolls both lists to the top.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private MyCheckBox myCheckBox;
	private ExpandTabView expandTabView;
	private int selectGroupIndex;
	private int groupIndex;
	private boolean isLeft;

	private OnGroupItemClickListener onGroupItemClickListener;

	private List<GroupData> groupData;

	/**
	 * groupData is still null here, so init stops before any adapter is created.
	 */
	public ViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMenu(Context context, MyCheckBox myCheckBox,
			ExpandTabView expandTabView, List<GroupData> groupData,
			boolean isLeft) {
		super(context);
		// These fields are set before init, because init reads groupData and its click handlers
		// use the check box and the tab view.
		this.myCheckBox = myCheckBox;
		this.expandTabView = expandTabView;
		this.groupData = groupData;
		this.isLeft = isLeft;
		init(context);
	}

	/**
	 * group must index an existing group and child must index that group's children. Child 0
	 * labels the tab with the group name, and any other child with its own name; e.g. (1, 2) shows
	 * the third child of the second group.
	 */
	public void updateShowText(int group, int child) {
		earaListViewAdapter.setSelectedPosition(group);
		selectGroupIndex = group;
		groupIndex = group;
		childrenItem.clear();
        childrenItem.addAll(children.get(group));
        plateListViewAdapter.notifyDataSetChanged();
        plateListViewAdapter.setSelectedPosition(child);
        setDefaultSelect();
        if (child == 0) {
            myCheckBox.setText(groups.get(group));
        } else {
            myCheckBox.setText(childrenItem.get(child));
        }
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);

		setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg2));

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		// With no data, both lists stay without adapters.
		if(groupData == null) return;
		for (int i = 0; i < groupData.size(); i++) {
			GroupData group = groupData.get(i);
			groups.add(group.getName());
			LinkedList<String> tItem = new LinkedList<String>();
			if (group != null && group.getChildName() != null) {
				for (int j = 0; j < group.getChildName().size(); j++) {
					tItem.add(group.getChildName().get(j));
				}
			}

			children.put(i, tItem);

		}
		/**
		 * init first column data
		 */

		earaListViewAdapter = new TextAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);

		earaListViewAdapter.setTextSize(15F);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);

		earaListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						groupIndex = position;
						// In the left menu, position 0 commits the pick (0, 0) at once and empties
						// the right column, but the label and callback happen only when a listener
						// is set.
						if (isLeft && position == 0) {
							selectGroupIndex = 0;
							expandTabView.onPressBack();
							if (onGroupItemClickListener != null) {
								myCheckBox.setText(groups.get(0));
								onGroupItemClickListener.onGroupItemClick(0, 0,
										ViewMenu.this);
								childrenItem.clear();
								plateListViewAdapter.notifyDataSetChanged();
							}
						} else if (position < children.size()) {
							childrenItem.clear();
							childrenItem.addAll(children.get(position));
							// The right column shows its highlight only under the group of the
							// last committed pick.
							if (selectGroupIndex == groupIndex) {
								plateListViewAdapter.setSelect(true);
							} else {
								plateListViewAdapter.setSelect(false);
							}
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});

		// The right column starts with the children of group tEaraPosition; the guard covers an
		// empty group list.
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}
		plateListViewAdapter = new TextAdapter(context, childrenItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15F);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(this);

		setDefaultSelect();
	}

	public void setDefaultSelect() {

		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);

	}

	@Override
	public void onItemClick(View view, int position) {
		// A child tap commits the group now shown. E.g. with group 2 shown, tapping child 3 sets
		// the label to that child and reports (2, 3).
		selectGroupIndex = groupIndex;
		expandTabView.onPressBack();
		if (onGroupItemClickListener != null) {
			if (position == 0) {
        		myCheckBox.setText(groups.get(selectGroupIndex));
        	} else {
        		myCheckBox.setText(childrenItem.get(position));
        	}
			onGroupItemClickListener.onGroupItemClick(groupIndex, position, ViewMenu.this);
		}
		// The shown group is now the committed one, so the right column's highlight is turned back
		// on.
		plateListViewAdapter.setSelect(true);
		plateListViewAdapter.notifyDataSetChanged();
	}

	public List<GroupData> getGroupData() {
		return groupData;
	}

	/**
	 * Only the field changes; the lists built in init are not rebuilt from the new data.
	 */
	public void setGroupData(List<GroupData> groupData) {
		this.groupData = groupData;
	}

	public OnGroupItemClickListener getOnGroupItemClickListener() {
		return onGroupItemClickListener;
	}

	public void setOnGroupItemClickListener(
			OnGroupItemClickListener onGroupItemClickListener) {
		this.onGroupItemClickListener = onGroupItemClickListener;
	}

	/**
	 * positionOne is the group index and postionTwo the child index; the left menu's first group
	 * reports (0, 0).
	 */
	public interface OnGroupItemClickListener {
		public abstract void onGroupItemClick(int positionOne, int postionTwo,
				ViewMenu viewMenu);
	}

}
