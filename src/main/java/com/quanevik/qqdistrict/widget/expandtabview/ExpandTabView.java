/*
 * A filter bar with three check-box tabs, each of which opens a drop-down under the bar: a
 * category menu, a district menu or a four-item sort list. A single PopupWindow is created on the
 * first tap and shared by all tabs, with its content view swapped to the tapped tab's view.
 * topIndex remembers the last tab opened, so tapping the same tab again only closes the popup, and
 * any dismissal unchecks all three buttons. The menus call onPressBack to close the popup after a
 * pick, and initMiddle preselects the district menu from the stored user's district and business
 * ids.
 */
package com.quanevik.qqdistrict.widget.expandtabview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.DistrictAll;
import com.quanevik.qqdistrict.json.model.GroupData;
import com.quanevik.qqdistrict.widget.MyCheckBox;

import java.util.ArrayList;
import java.util.List;

public class ExpandTabView extends LinearLayout implements View.OnClickListener {
    private ViewMenu viewLeft;
    private ViewMenu viewMiddle;
    private ViewRight viewRight;
    private MyCheckBox leftBtn, middleBtn, rightBtn;

	private Context context;
    private PopupWindow popupWindow;
    private int topIndex;
    private int displayWidth;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.expand_tab_view, null);
        leftBtn = (MyCheckBox) view.findViewById(R.id.expand_tab_left);
        middleBtn = (MyCheckBox) view.findViewById(R.id.expand_tab_middle);
        rightBtn = (MyCheckBox) view.findViewById(R.id.expand_tab_right);
        // The buttons must be found before initViewMenu, since each menu keeps its button to write
        // the picked label onto it.
        leftBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        initViewMenu();
        addView(view);
		// The context must be an Activity or this cast throws; the popup is made as wide as the
		// whole display.
		displayWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_tab_left:
                // topIndex is updated only after startAnimation, which compares it with the new
                // index to detect a second tap on the same tab.
                startAnimation(viewLeft, 0, (MyCheckBox) v);
                topIndex = 0;
                break;
            case R.id.expand_tab_middle:
                startAnimation(viewMiddle, 1, (MyCheckBox) v);
                topIndex = 1;
                break;
            case R.id.expand_tab_right:
                startAnimation(viewRight, 2, (MyCheckBox) v);
                topIndex = 2;
                break;
            default:
                break;
        }
    }

    private void startAnimation(View view, int index, MyCheckBox btn) {
        // The popup is built on the first tap with that tab's view; later taps keep this window
        // and swap its content in showPopup.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, displayWidth, LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            // Runs on every dismissal, whether from an outside touch, onPressBack or a tab switch,
            // so no tab stays checked after its popup closes.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    leftBtn.setChecked(false);
                    rightBtn.setChecked(false);
                    middleBtn.setChecked(false);
                }
            });
        }
        // Both menu tabs fill the screen below the bar, while the sort list on tab 2 only wraps
        // its content.
        if (index == 0 || index == 1) {
            popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }
        // When open, the popup is closed first, and the listener clears every button. A repeat tap
        // stops there; e.g. with the left tab open (topIndex 0), tapping middle gives 1 != 0, so
        // middle is re-checked and viewMiddle is shown.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (topIndex == index) {
                return;
            }
            btn.setChecked(true);
            showPopup(view);
        } else {
            btn.setChecked(true);
            showPopup(view);
        }

    }

    private void showPopup(View contentView) {

        // The content view is replaced only when a different tab's view is being shown.
        if (popupWindow.getContentView() != contentView) {
            popupWindow.setContentView(contentView);
        }
        popupWindow.showAsDropDown(this, 0, 0);
    }
    
    /**
     * Returns true only when it actually closed the popup, so a caller handling the back key can
     * tell whether the key was consumed.
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private void initViewMenu() {
    	// Only the left menu gets isLeft true, which makes its first group select at once instead
    	// of opening a child column.
    	viewLeft = new ViewMenu(context, leftBtn, this, getViewLeftData(), true);
        viewMiddle = new ViewMenu(context, middleBtn, this, getViewMiddleData(), false);
        // Runs after construction, because updateShowText needs the adapters that the ViewMenu
        // constructor builds.
        initMiddle(viewMiddle);
        viewRight = new ViewRight(context, rightBtn, this);
    }
    
    
    /**
     * The group is the index of the district whose tid equals the user's district id. The child is
     * the index of the circle matching the business id, found by scanning every district's circle
     * list, and the last match wins; both default to 0. E.g. the user is in the second district,
     * at the third circle of its list: group 1, child 2.
     */
    public void initMiddle(ViewMenu middleMenu) {
    	List<DistrictAll> districts = Dto.getUser(context).getDistrictAll();
        if (districts != null) {
        	int group = 0, child = 0;
        	User user = Dto.getUser(context);
        	for(int i = 0; i < districts.size(); i++) {
        		DistrictAll da = districts.get(i);
        		if(user.getDistrictId().equals(da.getTid())) {
        			group = i;
        		}
        		for(int j = 0; j < da.getCircleList().size(); j++) {
        			if(user.getBusinessId() != null && user.getBusinessId().equals(da.getCircleList().get(j).getCircleId())) {
        				child = j;
        			}
        		}
        	}
        	middleMenu.updateShowText(group, child);
        }
    }

    /**
     * Returns null when category data is missing or reading it throws; the menu then builds no
     * lists.
     */
    private List<GroupData> getViewLeftData() {
        List<GroupData> groupDatas = null;
    	try {
			if(Dto.getCategoryAll(context) == null)
				return null;
		} catch (Exception e) {
			return null;
		}
        groupDatas = new ArrayList<GroupData>();
        List<Category> categorys = Dto.getCategoryAll(context).getCategorys();
        if (categorys == null) {
			return null;
		} else {
			for (int i = 0; i < categorys.size(); i++) {
				// Each Category is stored as a GroupData, which the menu reads for names and child
				// names.
				GroupData gd = categorys.get(i);
				groupDatas.add(gd);
			}
		}
        return groupDatas;
    }

    /**
     * Returns null when the user has no district list, matching the null check in initMiddle.
     */
    private List<GroupData> getViewMiddleData() {
    	List<DistrictAll> districts = Dto.getUser(context).getDistrictAll();
        List<GroupData> groupDatas = new ArrayList<GroupData>();
        if (districts == null) {
			return null;
		} else {
			for (int i = 0; i < districts.size(); i++) {
				GroupData gd = districts.get(i);
				groupDatas.add(gd);
			}
		}
        return groupDatas;
       
    }


    public ViewMenu getViewLeft() {
        return viewLeft;
    }

    /**
     * Only the field changes; onClick reads it, so the new view is shown the next time its tab is
     * tapped.
     */
    public void setViewLeft(ViewMenu viewLeft) {
        this.viewLeft = viewLeft;
    }

    public ViewMenu getViewMiddle() {
        return viewMiddle;
    }

    public void setViewMiddle(ViewMenu viewMiddle) {
        this.viewMiddle = viewMiddle;
    }

    public ViewRight getViewRight() {
        return viewRight;
    }

    public void setViewRight(ViewRight viewRight) {
        this.viewRight = viewRight;
    }
    

    

}
