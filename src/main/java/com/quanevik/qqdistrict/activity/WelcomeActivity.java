/*
 * Startup screen. It makes sure a User is stored, then shows either the first-run guide or the
 * welcome splash, and it saves each successful location fix into that user. The guide builds the
 * province config and the category tree on a background thread and sets initData when done; the
 * button on the third page waits for that flag. The welcome splash runs the version task. A higher
 * server version offers a download, which is installed only if its package and signatures match
 * this app. Every other outcome opens MainActivity after 1.5 seconds.
 */
package com.quanevik.qqdistrict.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.home.HomeSelectCityActivity;
import com.quanevik.qqdistrict.adapter.ViewPagerAdapter;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.config.ProvinceReader;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.CategoryAll;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.entity.UserLocation;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.Category;
import com.quanevik.qqdistrict.json.model.Version;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.PreferencesUtils;
import com.quanevik.qqdistrict.utils.Tools;
import com.quanevik.qqdistrict.utils.location.LocationUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private final int GET_VERSION = 0x00;
	private User user;
	private UserService userService = new UserServiceImpl();
	private boolean initData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = Dto.getUser(this);
		// Later code writes the location into this object, so a fresh user is stored when none
		// exists yet.
		if (user == null) {
			user = new User();
			Dto.setUser(this, user);
		}

		boolean first = PreferencesUtils.getBooleanValues(this, "first");// true表示是第一次登录
		if (first) {
			guide();
		} else {
			welcome();
		}
		initLocation();
	}

	private void guide() {
		setContentView(R.layout.activity_guide);
		// The flag is cleared at once, so every later launch goes to welcome() even if the guide
		// is left early.
		PreferencesUtils.saveBooleanValues(this, "first", false);
		
		initLocation();
		
		// The parsing runs off the UI thread. The guide pages stay usable meanwhile, and onClick
		// checks initData before leaving.
		new Thread() {
			public void run() {
				ProvinceReader.initConfig(WelcomeActivity.this);
				
				try {
					ExtJsonForm ejf = ParseJson.parseExtJson(readFromAssets());
					try {
						List<Category> categorys = ParseJson.parseArray(
								ejf.getObj(), Category.class);
						List<Category> categoryGroups = new ArrayList<Category>();
						List<Category> categoryChilds = new ArrayList<Category>();
						// Rank 1 entries become groups and rank 2 entries become children; entries
						// of any other rank are dropped.
						for (int i = 0; i < categorys.size(); i++) {
							Category category = categorys.get(i);
							if (category.getRank() == 1) {
								categoryGroups.add(category);
							} else if (category.getRank() == 2) {
								categoryChilds.add(category);
							}
						}
						// Each group gets a leading all-items child with tid 0 and pid set to the
						// group's tid, followed by every child whose pid equals that tid. For
						// example, a group with tid 3 takes a child with pid 3 but not one with
						// pid 5.
						for (int i = 0; i < categoryGroups.size(); i++) {
							Category group = categoryGroups.get(i);
							List<Category> childs = new ArrayList<Category>();
							Category childAll = new Category();
							childAll.setName("全部");
							childAll.setTid(0);
							childAll.setPid(group.getTid());
							childs.add(childAll);
							for (int j = 0; j < categoryChilds.size(); j++) {
								Category child = categoryChilds.get(j);
								if (group.getTid() == child.getPid()) {
									childs.add(child);
								}
							}
							group.setChilds(childs);
						}

						// A synthetic all-categories group with tid 0 and an empty child list is
						// inserted at index 0, ahead of the real groups.
						Category group = new Category();
						group.setRank(1);
						group.setName("全部分类");
						group.setTid(0);
						List<Category> childs = new ArrayList<Category>();
						group.setChilds(childs);
						categoryGroups.add(0, group);

						CategoryAll categoryAll = new CategoryAll();
						categoryAll.setCategorys(categoryGroups);
						Dto.setCategoryAll(WelcomeActivity.this, categoryAll);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// This is reached even when either parse step throws, so the button unblocks even
				// if no category data was stored.
				initData = true;
			}
		}.start();
		
		

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		List<View> views = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.guide01, null);
		views.add(view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.guide02, null);
		views.add(view2);
		View view3 = LayoutInflater.from(this).inflate(R.layout.guide03, null);
		view3.findViewById(R.id.goto_main_btn).setOnClickListener(this);
		views.add(view3);

		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);

		ImageView iv1 = (ImageView) findViewById(R.id.guide_img1);
		ImageView iv2 = (ImageView) findViewById(R.id.guide_img2);
		ImageView iv3 = (ImageView) findViewById(R.id.guide_img3);

		viewPager.setOnPageChangeListener(new MyPageChangeListener(iv1, iv2,
				iv3));
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView iv1, iv2, iv3;

		public MyPageChangeListener(ImageView iv1, ImageView iv2, ImageView iv3) {
			this.iv1 = iv1;
			this.iv2 = iv2;
			this.iv3 = iv3;
		}

		@Override
		public void onPageSelected(int index) {
			// The highlighted indicator follows the page: guide_index2 marks the current page and
			// guide_index1 marks the others. Indexes outside 0 to 2 leave the images unchanged.
			switch (index) {
			case 0:
				iv1.setImageResource(R.drawable.guide_index2);
				iv2.setImageResource(R.drawable.guide_index1);
				iv3.setImageResource(R.drawable.guide_index1);
				break;

			case 1:
				iv1.setImageResource(R.drawable.guide_index1);
				iv2.setImageResource(R.drawable.guide_index2);
				iv3.setImageResource(R.drawable.guide_index1);
				break;
			case 2:
				iv1.setImageResource(R.drawable.guide_index1);
				iv2.setImageResource(R.drawable.guide_index1);
				iv3.setImageResource(R.drawable.guide_index2);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void welcome() {
		setContentView(R.layout.activity_welcome);
		initLocation();
		startTask(GET_VERSION);
	}

	@Override
	protected Object runTask(int taskId) {
		switch (taskId) {
		case GET_VERSION:
			// If the call throws, control falls through to default and returns the base runTask's
			// null, which notifyTaskCompleted treats like a missing response.
			try {
				return userService.getSysVersion(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object obj) {
		switch (taskId) {
		case GET_VERSION:
			// A null result, a code other than 200, or a parse failure all lead to the same path:
			// MainActivity opens after a 1500 ms delay.
			if (obj != null) {
				ExtJsonForm ejf = (ExtJsonForm) obj;
				if (ejf.getCode() == 200) {
					try {
						Version version = ParseJson.parseObject(ejf.getObj(),
								Version.class);
						int curVersion = getCurVersion();
						// Only a server code higher than the installed one offers the update.
						if (version.getVersionCode() <= curVersion) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									startActivity(new Intent(
											WelcomeActivity.this,
											MainActivity.class));
									close();
								}
							}, 1500);
						} else {
							// The download URL is the server base plus "/api/" plus the relative
							// path returned by the server.
							final String apkurl = ConfigInfo.SERVER + "/api/"
									+ version.getUrl();
							showDialog(apkurl);
						}
					} catch (Exception e) {
						e.printStackTrace();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
								close();
							}
						}, 1500);
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							startActivity(new Intent(WelcomeActivity.this,
									MainActivity.class));
							close();
						}
					}, 1500);

				}
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startActivity(new Intent(WelcomeActivity.this,
								MainActivity.class));
						close();
					}
				}, 1500);
			}
			break;
		default:
			break;
		}
	}

	public void showDialog(final String apkurl) {
		// The left button starts the download. The right button skips the update and opens
		// MainActivity.
		Tools.showConfirmDialog(this, "检查到新版本，是否更新？", "马上升级", "下次再说", false,
				new ConfirmDialogCallback() {
					@Override
					public void onLeftCallback() {
						download(apkurl);
					}

					@Override
					public void onRightCallback() {
						Intent mainIntent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
						close();
					}
				});
	}

	/**
	 * 下载新版本并安装
	 */
	public void download(final String apkurl) {
		FinalHttp fh = new FinalHttp();
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The file is saved under a fixed name at the root of external storage, so each download
		// overwrites the previous one.
		String savePath = path + "/hnsaft.apk";

		fh.download(apkurl, savePath, new AjaxCallBack<File>() {
			// The dialog is created with the callback and cannot be cancelled, so it stays up
			// until success or failure dismisses it.
			ProgressDialog pd = new ProgressDialog(WelcomeActivity.this);

			public void onStart() {
				pd.setMessage("正在联网，准备下载....");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			public void onLoading(long count, long current) {
				// Sizes are shown in whole kilobytes. For example, count 2097152 and current
				// 524288 give "512K/2048K".
				pd.setMessage("已经下载：" + (current / 1024) + "K/"
						+ (count / 1024) + "K");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(WelcomeActivity.this, "更新失败，请直接去下载安装",
						Toast.LENGTH_SHORT).show();
				Intent mainIntent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				close();
			}

			@Override
			public void onSuccess(File file) {
				// MainActivity is started and this screen closed before the install check, so the
				// installer prompt opens over the main screen.
				Intent mainIntent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				close();
				pd.dismiss();
				super.onSuccess(file);
				if (isSignedAsThisApp(file)) {
					installAPK(file);
				} else {
					Toast.makeText(WelcomeActivity.this, "更新失败，请直接去下载安装",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true only if the archive parses, carries at least one signature, has this app's
	 * package name, and has a signature array equal to the installed app's. Arrays.equals requires
	 * the same count and order.
	 */
	private boolean isSignedAsThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void initLocation() {
		LocationUtil.requestLocationData(this, new AMapLocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Only a fix whose error code is 0 is stored. Each accepted fix replaces the
				// user's location and saves the user again through Dto.
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					UserLocation location = new UserLocation();
					location.setAdCode(amapLocation.getAdCode());
					location.setAddress(amapLocation.getAddress());
					location.setCity(amapLocation.getCity());
					location.setCountry(amapLocation.getCountry());
					location.setDistrict(amapLocation.getDistrict());
					location.setProvince(amapLocation.getProvince());
					location.setLongitude(amapLocation.getLongitude());
					location.setLatitude(amapLocation.getLatitude());

					user.setLocation(location);
					Dto.setUser(WelcomeActivity.this, user);
				}
			}

			@Override
			public void onLocationChanged(Location location) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_main_btn:
			// Pressing before the background thread sets initData only shows a toast, and the user
			// stays on the guide.
			if(!initData){
				Toast.makeText(this, "正在初始化数据，请再多等待几秒", Toast.LENGTH_SHORT).show();
				break;
			}
			// MainActivity gets first=true so it skips its own city check. The city picker is
			// started next, so it opens in front of the main screen.
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("first", true);
			startActivity(mainIntent);
			
			Intent intent = new Intent(this,HomeSelectCityActivity.class);
			intent.putExtra("first", true);
			startActivity(intent);
			close();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the base handler, so BaseActivity's
		// back-to-finish handling never runs on this screen.
		return false;
	}

	private String readFromAssets() {
		String dataStr = null;
		try {
			// The asset is read whole into a buffer sized by available(), and new String decodes
			// it with the platform default charset. On any exception, this method returns null.
			InputStream is = getAssets().open(
					"goos_type_data.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			dataStr = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataStr;
	}

	public int getCurVersion() {
		// Stays 0 if the package info cannot be found, so in that case any positive server version
		// counts as newer.
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 安装apk文件
	 */
	public void installAPK(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Opens the downloaded file with the APK package MIME type, so the system offers to
		// install it.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
