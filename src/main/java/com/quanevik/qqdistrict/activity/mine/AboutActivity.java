/*
 * Shows the installed version name, opens the user agreement, and runs a version check against the
 * server through the base activity's task hooks. A server versionCode above the installed one
 * leads to an update dialog. Accepting it downloads the APK with FinalHttp while a progress dialog
 * tracks the download. The downloaded file is installed only after its package name and signing
 * certificates are checked against this app. Otherwise the check ends in a tip dialog or a toast.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.activity.MainActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.json.model.Version;
import com.quanevik.qqdistrict.service.UserService;
import com.quanevik.qqdistrict.service.impl.UserServiceImpl;
import com.quanevik.qqdistrict.utils.ConfirmDialogCallback;
import com.quanevik.qqdistrict.utils.DeviceUtils;
import com.quanevik.qqdistrict.utils.Tools;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Task id for the version query; startTask, runTask and notifyTaskCompleted must all use this
	 * same value.
	 */
	private static final int GET_VERSION = 1;

	private TextView versionName;

	private UserService userService = new UserServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about);
		initView();
	}

	private void initView() {
		getTitleActionBar().setBack(this);
		getTitleActionBar().setTitle(R.string.about);
		versionName = (TextView) findViewById(R.id.versionName);
		// The versionName string resource is formatted with the installed version name from
		// DeviceUtils as its argument.
		String str = getResources().getString(
				R.string.versionName,
				DeviceUtils.getVersionName(AboutActivity.this
						.getApplicationContext()));
		versionName.setText(str);

		findViewById(R.id.userAgreement).setOnClickListener(this);
		findViewById(R.id.checkVersion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back id is handled here; this activity is the listener passed to setBack in
		// initView.
		case R.id.back:
			finish();
			break;
		case R.id.checkVersion:
			startTask(GET_VERSION);
			break;
		case R.id.userAgreement:
			startActivity(new Intent(this, UserAgreementActivity.class));
			break;
		}

	}

	@Override
	protected Object runTask(int taskId) {
		// An exception from the service is printed, and control falls through to super.runTask, so
		// the base class supplies the result.
		if (taskId == GET_VERSION) {
			try {
				return userService
						.getSysVersion(AboutActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {
		// A null result, or a code other than 200, ends the check silently with no dialog shown.
		if (taskId == GET_VERSION
				&& result != null) {
			ExtJsonForm ejf = (ExtJsonForm) result;
			if (ejf.getCode() == 200) {
				try {
					Version version = ParseJson.parseObject(ejf.getObj(),
							Version.class);
					// For example, a server code of 12 against an installed 11 prompts for an
					// update, while 11 against 11 shows the up-to-date tip.
					int curVersion = getCurVersion();
					// Only a server version code higher than the installed one triggers the update prompt.
					if (version.getVersionCode() <= curVersion) {
						Tools.showTipDialog(AboutActivity.this, "当前已是最新版本",
								true);
					} else {
						// 提示更新
						final String apkurl = ConfigInfo.SERVER + "/api/"
								+ version.getUrl();
						// The URL joins ConfigInfo.SERVER, "/api/" and the server-supplied path; a
						// path of "app.apk" gives SERVER + "/api/app.apk".
						showDialog(apkurl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads versionCode from PackageManager. If the lookup throws, it stays 0, and any positive
	 * server code then counts as newer.
	 */
	public int getCurVersion() {
		int i = 0;
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 显示更新提示
	 * 
	 * @param apkurl
	 *            更新地址
	 */
	public void showDialog(final String apkurl) {
		// The left button starts the download with the URL captured here, and the right button
		// only closes the dialog.
		Tools.showConfirmDialog(this, "检查到新版本，是否更新？", "马上升级",
				"下次再说", false, new ConfirmDialogCallback() {

					@Override
					public void onLeftCallback() {
						download(apkurl);
					}

					@Override
					public void onRightCallback() {
					}
				});
	}

	/**
	 * 下载APK
	 * 
	 * @param apkurl
	 *            :apk地址
	 */
	public void download(String apkurl) {
		FinalHttp fh = new FinalHttp();
		// The APK always lands at the same fixed path in the external storage root, so each
		// download replaces the last one.
		String target = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/hnsaft.apk";
		fh.download(apkurl, target, new AjaxCallBack<File>() {

			// The callback creates one ProgressDialog that is shared by every callback of this
			// download.
			ProgressDialog pd = new ProgressDialog(AboutActivity.this);

			@Override
			public void onStart() {
				pd.setMessage("正在联网，准备下载....");
				pd.setCancelable(false);
				pd.show();

			}

			@Override
			public void onLoading(long count, long current) {
				// Integer division by 1024 truncates, so current 5000 and count 20480 display as 4
				// and 20.
				pd.setMessage("已经下载：" + current / 1024 + "K/" + count / 1024 + "K");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Toast.makeText(AboutActivity.this, "更新失败，请直接去下载安装",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(File t) {
				// MainActivity is started and close() is called before the dialog is dismissed and
				// the file is handed to installAPK.
				AboutActivity.this.startActivity(new Intent(AboutActivity.this,
						MainActivity.class));
				close();
				pd.dismiss();
				super.onSuccess(t);
				installAPK(t);
			}
		});
	}

	/**
	 * 安装APK
	 * 
	 * @param file
	 *            :apk路径
	 */
	public void installAPK(File file) {
		// A file that fails the package and signature check gets the same toast as a failed
		// download, and no install intent is sent.
		if (!isSignedLikeThisApp(file)) {
			Toast.makeText(AboutActivity.this, "更新失败，请直接去下载安装",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The file URI and APK MIME type let the system's package installer handle the VIEW
		// intent.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验APK的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, have no signatures, or declare a package name
		// other than this app's.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays position by position, so both the
			// count and each Signature must match.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
