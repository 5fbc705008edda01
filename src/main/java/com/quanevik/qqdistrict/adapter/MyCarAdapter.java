/*
 * Lists the user's cars, each row showing the plate number, colour and brand, with a checkbox icon
 * marking the default car. Tapping a row's icon makes that car the only default in the local list,
 * redraws the list and starts a DEFAULT task that sends the car's tid to setDefaultCarInfo. That
 * request uses the access token read once in the constructor.
 */
package com.quanevik.qqdistrict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.MyCarView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class MyCarAdapter extends BaseMyAdapter {

	private Context context ;
	private List<MyCarView> datas ;
	/**
	 * Task id shared by startTask, runTask and notifyTaskCompleted to identify the set-default
	 * request.
	 */
	private static final int DEFAULT = 1;
	private String accessToken ;
	private MineService service = new MineServiceImpl();
	public MyCarAdapter(Context context){
		this.context = context ;
		this.datas = new ArrayList<MyCarView>();
		// The token is read only here, so accessToken stays null for this adapter's lifetime if no
		// token exists at construction.
		AccessTokens token = Dto.getTokens(context);
		if(token != null){
			this.accessToken = token.getAccessToken();
		}
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int id) {
		return datas.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int id, View view, ViewGroup viewGroup) {
		// Every call inflates a new row, and the recycled view passed in is not reused.
		view = LayoutInflater.from(context).inflate(R.layout.my_car_list_adapter, null);
		TextView tv = (TextView) view.findViewById(R.id.car_num);
		ImageView iv = (ImageView) view.findViewById(R.id.state_iv);
		TextView tv_name = (TextView) view.findViewById(R.id.car_name);	

		tv.setText(datas.get(id).getPlateNumber());
		// The subtitle joins colour and brand, for example "Red · Compact".
		tv_name.setText(datas.get(id).getColourName()+" · "+datas.get(id).getCarBrandName()+"");
		int state = datas.get(id).getIsDefault();
		// isDefault 0 shows an empty checkbox and 1 a checked one. Other values keep the layout's
		// default image.
		if(state == 0){
			iv.setImageResource(R.drawable.checkbox_off);
		}else if(state == 1){
			iv.setImageResource(R.drawable.checkbox_on);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly the tapped row becomes default. Tapping row 2 of 4 sets rows 0, 1 and 3
				// to 0, sets row 2 to 1 and starts one task with row 2's tid.
				for(int i = 0 ; i< datas.size() ; i++){
					if(i == id){
						datas.get(i).setIsDefault(1);
						startTask(DEFAULT,datas.get(i).getTid());
					}else{
						datas.get(i).setIsDefault(0);
					}
				}
				notifyDataSetChanged();
			}
		});
		return view ;
	}
	@Override
	protected Object runTask(int taskId, Object... obj) {
		if(taskId == DEFAULT){
			try {
				return service.setDefaultCarInfo(context, accessToken, obj[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return super.runTask(taskId);
	}
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		super.notifyTaskCompleted(taskId, result);
		if(taskId == DEFAULT){
			if(result != null){
				ExtJsonForm extJsonForm = (ExtJsonForm) result ;
				extJsonForm.getCode();
			}
		}
	}
	public List<MyCarView> getDatas() {
		return datas;
	}

	/**
	 * The list reference is replaced without a redraw, so the caller must notify.
	 */
	public void setDatas(List<MyCarView> datas) {
		this.datas = datas;
	}

}
