/*
 * Feeds a photo grid from a list of bitmaps that the caller fills through getDatas. Cell 0 is
 * always the camera icon, so the count is one more than the list size. Position p shows bitmap
 * p-1; for example, with 2 photos there are 3 cells, and cell 2 shows datas[1].
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价晒图: 第0格是"添加图片", 第i张图片在第i+1格。
 */
public class GridImgAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> datas = new ArrayList<Bitmap>();
	/**
	 * true: 上传已完成, 图片正常显示; false: 上传中, 图片半透明。
	 */
	private boolean state;

	public GridImgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 调用方直接往这个List里添加图片。
	 */
	public List<Bitmap> getDatas() {
		return datas;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public int getCount() {
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : datas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so the camera cell never shows a reused bitmap
		// or alpha.
		View view = LayoutInflater.from(context).inflate(R.layout.grid_img_adapter, parent, false);
		ImageView iv = (ImageView) view.findViewById(R.id.grid_iv);
		if (position == 0) {
			iv.setImageResource(R.drawable.icon_camera);
		} else {
			iv.setImageBitmap(datas.get(position - 1));
			// With state false, photos draw at half alpha; the icon cell keeps its default alpha.
			iv.setAlpha(state ? 1f : 0.5f);
		}
		return view;
	}
}
