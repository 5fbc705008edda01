/*
 * Supplies image cells for a comment's image grid, each loading one picture from the server. A new
 * cell is inflated on every getView, and the grid never shows more than six images however many
 * the list holds.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.model.GoodsCommentImgList;
import com.quanevik.qqdistrict.utils.LoadingImages;

import java.util.ArrayList;
import java.util.List;

public class ImgListAdapter extends BaseMyAdapter {
	private List<GoodsCommentImgList> datas;
	private Context context;
	
	public ImgListAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<GoodsCommentImgList>();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list, which setDatas can set, counts as zero cells; otherwise the count is
		// capped, so 9 images give 6 cells and 4 give 4.
		if(datas != null){
			count = (datas.size()>6?6:datas.size());
		}else{
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(context).inflate(R.layout.img_list_adapter, null);
		ImageView iv = (ImageView)view.findViewById(R.id.iv_adapter);
		// The path is appended to the server base plus /api, unlike the /imgProject/ prefix used
		// for goods images.
		String iv_url = ConfigInfo.SERVER + "/api"+datas.get(arg0).getUrl();
		LoadingImages.loadingImages(iv_url, iv, LoadingImages.initOptions(),false);
		return view;
	}

	public List<GoodsCommentImgList> getDatas() {
		return datas;
	}

	public void setDatas(List<GoodsCommentImgList> datas) {
		this.datas = datas;
	}

	
}
