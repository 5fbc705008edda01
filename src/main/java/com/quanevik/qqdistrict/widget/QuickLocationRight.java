/*
 * A vertical letter strip. The height is split into equal slots, one per alphabet entry, and each
 * touch maps to a slot. The touched slot is kept in choose and drawn in red. The listener hears
 * about it only when the slot changes, and lifting or cancelling the touch clears the choice.
 */
package com.quanevik.qqdistrict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引: 字母竖排, 按下或滑动时回调手指所在的字母。
 */
public class QuickLocationRight extends View {
	private String[] alphabet = new String[0];
	private int choose = -1;
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickLocationRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAlphabet(String[] alphabet) {
		this.alphabet = alphabet;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (alphabet.length == 0) return;
		// Example: a strip 520 px tall with 26 letters gives 20 px slots. The text size is the
		// smaller of 16 px and 14sp, and each baseline sits 80% of the way down its slot.
		float single = (float) getHeight() / alphabet.length;
		paint.setTextSize(Math.min(single * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < alphabet.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			canvas.drawText(alphabet[i], getWidth() / 2f, single * i + single * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (alphabet.length == 0) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// On that 520 px strip, y = 105 gives 5.25, which truncates to slot 5. The clamp
			// covers a finger dragged above or below the view.
			int index = (int) (event.getY() / getHeight() * alphabet.length);
			index = Math.max(0, Math.min(alphabet.length - 1, index));
			if (index != choose) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(alphabet[index]);
				}
				invalidate();
			}
			break;
		default:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String letter);
	}
}
