/*
 * Collects a car's details (owner name, a plate number built from three parts, a brand and a
 * colour) and submits them to the server. onCreate starts the CAR_NAME task, and its result is
 * parsed into carAboutView, which supplies the brand and colour choices. The four picker rows each
 * open a grid dialog held in the shared dialog field. Every item listener writes the picked text
 * into a TextView; the brand and colour listeners also record a numeric id. submit validates the
 * fields and starts the SUBMIT task, and a 200 reply closes the screen.
 */
package com.quanevik.qqdistrict.activity.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.adapter.ListObjectAdapter;
import com.quanevik.qqdistrict.adapter.ListProvinceAdapter;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.BrandList;
import com.quanevik.qqdistrict.json.model.CarAboutView;
import com.quanevik.qqdistrict.json.model.ColorList;
import com.quanevik.qqdistrict.json.model.GetName;
import com.quanevik.qqdistrict.service.BusinessService;
import com.quanevik.qqdistrict.service.impl.BusinessServiceImpl;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarInformationActivity extends BaseActivity implements android.view.View.OnClickListener{
	private EditText car_name_et,car_code_et;
	private TextView name,char_name,brandName,car_color;
	private List<String> listsString;
	private List<GetName> datasObject;
	private ListProvinceAdapter adapter;
	private ListObjectAdapter adapterObject;
	/**
	 * Reassigned by every createView and createViewObject call, so it always refers to the grid of
	 * the most recently built dialog.
	 */
	private MyGridView gv;
	/**
	 * Each picker case assigns its newly created dialog here before showing it, and the item
	 * listeners dismiss through this field.
	 */
	private AlertDialog dialog;
	/**
	 * Task ids that runTask and notifyTaskCompleted switch on to pick the branch for the upload
	 * and for the brand and colour fetch.
	 */
	private final int SUBMIT=1;
	private final int CAR_NAME=2;
	private BusinessService businessService=new BusinessServiceImpl();
	/**
	 * Left at 0 until a brand or colour is picked; runTask sends whatever value these hold when
	 * the SUBMIT task runs.
	 */
	private int brandId=0,colorId=0;
	/**
	 * Stays null until the CAR_NAME result arrives with code 200 and parses; while null, the brand
	 * and colour pickers do nothing when tapped.
	 */
	private CarAboutView carAboutView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinfo);
		// The fetch is started before init, but its result is only read in notifyTaskCompleted, so
		// the views are ready by the time carAboutView is used.
		startTask(CAR_NAME);
		init();
	}
	private void init() {
		this.getTitleActionBar().setTitle("车辆信息");
		this.getTitleActionBar().setBack(this);
		listsString=new ArrayList<String>();
		datasObject=new ArrayList<GetName>();
		car_name_et=(EditText) findViewById(R.id.car_name);
		car_code_et=(EditText) findViewById(R.id.car_code);
		name=(TextView) findViewById(R.id.name);
		char_name=(TextView) findViewById(R.id.char_name);
		// Defaults the plate letter to "A", so the letter check in submit passes even if that
		// picker is never opened.
		char_name.setText("A");
		car_color=(TextView) findViewById(R.id.car_color);
		brandName=(TextView) findViewById(R.id.select_pp);
		findViewById(R.id.province_name).setOnClickListener(this);
		findViewById(R.id.Char_name).setOnClickListener(this);
		findViewById(R.id.select_pp_ll).setOnClickListener(this);
		findViewById(R.id.color_name).setOnClickListener(this);
		findViewById(R.id.car_submit).setOnClickListener(this);
		findViewById(R.id.ll_edit_hide).setOnClickListener(this);
	}
	/**
	 * Builds a dialog body of plain strings. The adapter is handed the same listsString that the
	 * province and letter cases clear and refill before each call.
	 */
	private View createView(List<String> listsString, OnItemClickListener onItemClickLis) {  
		View view = LayoutInflater.from(this).inflate(R.layout.list_user_car, null);  
		gv = (MyGridView) view.findViewById(R.id.list);    
		adapter = new ListProvinceAdapter(this);    
		adapter.setDatas(listsString);  
		gv.setAdapter(adapter);    
		gv.setOnItemClickListener(onItemClickLis);    
		return view;  
	}  
	/**
	 * Same as createView but for GetName items, so a tapped position can be cast back to BrandList
	 * or ColorList in the listeners.
	 */
	private View createViewObject(List<GetName> datasObject, OnItemClickListener onItemClickLis) {  
		View view = LayoutInflater.from(this).inflate(R.layout.list_user_car, null);  
		gv = (MyGridView) view.findViewById(R.id.list);    
		adapterObject = new ListObjectAdapter(this);    
		adapterObject.setDatas(datasObject);  
		gv.setAdapter(adapterObject);    
		gv.setOnItemClickListener(onItemClickLis);    
		return view;  
	}  
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.car_submit:
			submit();
			break;
		case R.id.ll_edit_hide:
			Tools.hideSoftKeybord(this);
			break;
		case R.id.province_name:
			// listsString is shared by the province and letter pickers, so it is cleared first to
			// keep items from the other picker from piling up.
			listsString.clear();
			String[] strings=this.getResources().getStringArray(R.array.cities);
			for(int i=0;i<strings.length;i++){
				listsString.add(strings[i]);
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setView(this.createView(listsString,new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView tv=(TextView) arg1.findViewById(R.id.texts);
					// only the text before the first '-' is shown
					String[] str=tv.getText().toString().split("-");
					// An item reading "ab-cd" sets the field to "ab"; text with no '-' is kept
					// whole, because split then returns a one-element array.
					name.setText(str[0]);
					dialog.dismiss();
				}
			}));
			dialog=builder.create();
			dialog.show();
			break;
		case R.id.Char_name:
			listsString.clear();
			String[] strings1=this.getResources().getStringArray(R.array.Char);
			for(int i=0;i<strings1.length;i++){
				listsString.add(strings1[i]);
			}
			AlertDialog.Builder builders=new AlertDialog.Builder(this);
			builders.setView(this.createView(listsString,new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView tv=(TextView) arg1.findViewById(R.id.texts);
					char_name.setText(tv.getText().toString());
					dialog.dismiss();
				}
			}));
			dialog=builders.create();
			dialog.show();
			break;
		case R.id.select_pp_ll:
			// datasObject is shared by the brand and colour pickers, so it is refilled here from
			// the brand list each time the dialog opens.
			datasObject.clear();
			if(carAboutView!=null){
			for(int i=0;i<carAboutView.getBrandList().size();i++){
				datasObject.add(carAboutView.getBrandList().get(i));
			}
			AlertDialog.Builder builder_car=new AlertDialog.Builder(this);
			builder_car.setView(this.createViewObject(datasObject,new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView tv=(TextView) arg1.findViewById(R.id.texts);
					brandName.setText(tv.getText().toString());
					// arg2 indexes datasObject directly, because that list is exactly what the
					// adapter was given; the cast holds because only brand entries were added
					// above.
					brandId=((BrandList)datasObject.get(arg2)).getTid();
					dialog.dismiss();
				}
			}));
			dialog=builder_car.create();
			dialog.show();
			}
			break;
		case R.id.color_name:
			datasObject.clear();
			if(carAboutView!=null){
			for(int i=0;i<carAboutView.getColorList().size();i++){
				datasObject.add(carAboutView.getColorList().get(i));
			}
			AlertDialog.Builder builder_color=new AlertDialog.Builder(this);
			builder_color.setView(this.createViewObject(datasObject,new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView tv=(TextView) arg1.findViewById(R.id.texts);
					car_color.setText(tv.getText().toString());
					// Same position lookup as the brand picker, but the list holds only colour
					// entries here, so the cast is to ColorList.
					colorId=((ColorList)datasObject.get(arg2)).getTid();
					dialog.dismiss();
				}
			}));
			dialog=builder_color.create();
			dialog.show();
			}
			break;
		}
	}
	private void submit(){
		AccessTokens token=Dto.getTokens(this);
		String car_name=car_name_et.getText().toString();
		String names=name.getText().toString();
		String char_names=char_name.getText().toString();
		String code=car_code_et.getText().toString();
		String car_pp=brandName.getText().toString();
		String car_colors=car_color.getText().toString();
		// The plate is the province text, then the letter, then the typed code, joined with no
		// separator: "ab" + "A" + "12345" gives "abA12345".
		String car_code=new StringBuilder().append(names).append(char_names).append(code).toString();
		// Checks run in order and stop at the first failure, so the user sees one toast per
		// attempt, starting with the login check.
		if(token==null){
			Toast.makeText(this, "你还没有登录，赶快去登录吧", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(car_name)){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(names)){
			Toast.makeText(this, "简称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(char_names)){
			Toast.makeText(this, "代号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(code)){
			Toast.makeText(this, "牌号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only exactly five characters pass: "1234" and "123456" are both rejected, "12345" is
		// accepted.
		if(code.length()!=5){
			Toast.makeText(this, "请输入5位数牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(car_code)){
			Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(car_pp)){
			Toast.makeText(this, "车品牌不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(car_colors)){
			Toast.makeText(this, "车颜色不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The arguments after the task id arrive in runTask as params[0] (token), params[1] (full
		// name) and params[2] (plate).
		startTask(SUBMIT,token.getAccessToken(),car_name,car_code);
	}
	@Override
	protected Object runTask(int taskID, Object... params) {
		if(taskID==SUBMIT){
			try {
				JSONObject jsonObject=new JSONObject();
				// Brand and colour go out as ids read from the fields, not as the display text
				// that submit checked.
				jsonObject.put("fullName", (String)params[1]);
				jsonObject.put("plateNumber", (String)params[2]);
				jsonObject.put("brandId", brandId);
				jsonObject.put("colorId", colorId);
				return businessService.addCarInfo(this, (String)params[0], jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskID);
	}
	@Override
	protected Object runTask(int taskID) {
		if(taskID==CAR_NAME){
			try {
				return businessService.getCarAbout(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskID);
	}
	@Override
	protected void notifyTaskCompleted(int taskID, Object result) {
		// A null result gets a generic failure toast, while a non-200 reply shows the server's own
		// message and keeps the form open.
		if(taskID==SUBMIT){
			if(result!=null){
				ExtJsonForm ejf=(ExtJsonForm)result;
				if(ejf.getCode()==200){
					this.finish();
				}else{
					Toast.makeText(this, ejf.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
			}
		}
		// A failed fetch, a non-200 code or a parse exception all leave carAboutView null, and the
		// fetch is not retried anywhere here.
		if(taskID==CAR_NAME && result!=null){
			ExtJsonForm extJsonForm=(ExtJsonForm)result;
			try {
				if(extJsonForm.getCode()==200){
					carAboutView=ParseJson.parseObject(extJsonForm.getObj(), CarAboutView.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
