/*
 * Gives typed, cached access to the standard title bar views of a Window: a back button, the title
 * text, two right image buttons and a right text button. Each getter looks up its view by id on
 * first use and keeps the result. The setters make the view visible, set its image or text, and
 * attach a click listener.
 */
package com.quanevik.qqdistrict.widget;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;

/**
 * 处理标题栏的管理类
 * 
 */
public class TitleActionBar {

	private ImageView back;
	private TextView titleName;
	private ImageView btnRight1;
	private ImageView btnRight2;
	private TextView tvRight;

	private Window window;

	/**
	 * window may be null, in which case every getter returns null; the setters therefore need a
	 * non-null window whose content holds these ids.
	 */
	public TitleActionBar(Window window) {
		this.window = window;
	}

	public ImageView getBack() {
		// A null result from findViewById is not cached, so the lookup is repeated on later calls
		// until the view exists.
		if (back == null && window != null) {
			back = (ImageView) window.findViewById(R.id.back);
		}
		return back;
	}

	public TextView getTitleName() {
		if (titleName == null && window != null) {
			titleName = (TextView) window.findViewById(R.id.titleName);
		}
		return titleName;
	}

	public ImageView getBtnRight1() {
		if (btnRight1 == null && window != null) {
			btnRight1 = (ImageView) window.findViewById(R.id.btnRight1);
		}
		return btnRight1;
	}

	public ImageView getBtnRight2() {
		if (btnRight2 == null && window != null) {
			btnRight2 = (ImageView) window.findViewById(R.id.btnRight2);
		}
		return btnRight2;
	}

	public TextView getTvRight() {
		if (tvRight == null && window != null) {
			tvRight = (TextView) window.findViewById(R.id.tvRight);
		}
		return tvRight;
	}

	/**
	 * Only makes the back button visible. Hiding it again must be done through getBack.
	 */
	public void setBack(View.OnClickListener clickListener) {
		getBack().setVisibility(View.VISIBLE);
		getBack().setOnClickListener(clickListener);
	}

	public void setBack(int resId, View.OnClickListener clickListener) {
		getBack().setVisibility(View.VISIBLE);
		getBack().setImageResource(resId);
		getBack().setOnClickListener(clickListener);
	}

	public void setTitle(String title) {
		getTitleName().setText(title);
	}

	/**
	 * The int overloads take a string resource id, which TextView.setText(int) resolves to text.
	 */
	public void setTitle(int title) {
		getTitleName().setText(title);
	}

	public void setTitle(String title, View.OnClickListener clickListener) {
		getTitleName().setText(title);
		getTitleName().setOnClickListener(clickListener);
	}

	public void setTitle(int title, View.OnClickListener clickListener) {
		getTitleName().setText(title);
		getTitleName().setOnClickListener(clickListener);
	}

	/**
	 * The image is set before the button is made visible, so it never appears with a stale icon.
	 */
	public void setBtnRight1(int resId, View.OnClickListener clickListener) {
		getBtnRight1().setImageResource(resId);
		getBtnRight1().setVisibility(View.VISIBLE);
		getBtnRight1().setOnClickListener(clickListener);
	}

	public void setBtnRight2(int resId, View.OnClickListener clickListener) {
		getBtnRight2().setImageResource(resId);
		getBtnRight2().setVisibility(View.VISIBLE);
		getBtnRight2().setOnClickListener(clickListener);
	}

	public void setTvRight(String name, View.OnClickListener clickListener) {
		getTvRight().setVisibility(View.VISIBLE);
		getTvRight().setText(name);
		getTvRight().setOnClickListener(clickListener);
	}

	/**
	 * Same as the String overload, but name is a string resource id.
	 */
	public void setTvRight(int name, View.OnClickListener clickListener) {
		getTvRight().setVisibility(View.VISIBLE);
		getTvRight().setText(name);
		getTvRight().setOnClickListener(clickListener);
	}
}
