/*
 * Builds the "mine" tab, which switches between a logged-out cover and a logged-in cover depending
 * on whether Dto holds an access token. When logged in, the USERINFO task fetches the profile in
 * onCreateView, and again in onResume when UpdateMode's mine-face flag is UPDATE. A successful
 * result fills in the nickname and avatar and caches them on the shared User object. Tapping the
 * avatar opens a picture picker, whose result comes back through onActivityResult; the photo is
 * saved, shown and then uploaded as UPLOAD_IMAGE. Any non-null upload result raises the
 * friends-face update flag.
 */
package com.quanevik.qqdistrict.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.mine.AboutActivity;
import com.quanevik.qqdistrict.activity.mine.FeedbackActivity;
import com.quanevik.qqdistrict.activity.mine.LoginAccountActivity;
import com.quanevik.qqdistrict.activity.mine.MyCollectActivity;
import com.quanevik.qqdistrict.activity.mine.MyCouponsActivity;
import com.quanevik.qqdistrict.activity.mine.MyOrderList;
import com.quanevik.qqdistrict.activity.mine.MyStopCarActivity;
import com.quanevik.qqdistrict.activity.mine.PayHelpActivity;
import com.quanevik.qqdistrict.activity.mine.PersonalCenterActivity;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.dto.UpdateMode;
import com.quanevik.qqdistrict.dto.UpdateMode.State;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.JSONResult;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.json.model.UserInfoView;
import com.quanevik.qqdistrict.service.MineService;
import com.quanevik.qqdistrict.service.impl.MineServiceImpl;
import com.quanevik.qqdistrict.utils.ImageLoad;
import com.quanevik.qqdistrict.utils.ImageLoad.ILoad;
import com.quanevik.qqdistrict.utils.ImageUtil;
import com.quanevik.qqdistrict.utils.PhotoImageCallback;
import com.quanevik.qqdistrict.utils.PhotoImageUtil;

/**
 * Tab showing login state, avatar and nickname. USERINFO fetches the profile and UPLOAD_IMAGE uploads a
 * new avatar, both through BaseFragment's task methods.
 */
public class MineFragment extends BaseFragment implements OnClickListener {

	private TextView titleName;
	private Button userLogin;
	private ImageView userImages;
	private TextView nickName_tv;
	private LinearLayout loginAfter_cover;
	private LinearLayout loginLater_cover;

	private static final int USERINFO = 1;
	private static final int UPLOAD_IMAGE = 2;
	private MineService mineService = new MineServiceImpl();
	/**
	 * Set by the photo callback when the result intent carries data, so that the following
	 * onResume skips its refresh exactly once; onResume clears it again.
	 */
	private boolean isOnActivityResult = false;
	/**
	 * Unrounded source of the avatar currently shown; only rounded copies are put into the
	 * ImageView.
	 */
	private Bitmap bm;
	private User user;
	/**
	 * Re-read from Dto in onCreateView and in every onResume; null means logged out, and onClick
	 * uses it to send gated items to the login screen.
	 */
	private AccessTokens token;
	/**
	 * Profile from the last successful USERINFO result, null until then; onClick prefers it over
	 * the copy cached on user.
	 */
	private UserInfoView userInfos;

	@Override
	public void onResume() {
		super.onResume();
		token = Dto.getTokens(getActivity());
		// Resuming right after the picker skips the refresh but leaves the flag untouched, so a
		// pending UPDATE is handled on a later resume instead.
		if (isOnActivityResult) {
			isOnActivityResult = false;
		} else {
			if (UpdateMode.getMine_face() == State.UPDATE) {
				if (token != null) {
					loginAfter_cover.setVisibility(View.GONE);
					loginLater_cover.setVisibility(View.VISIBLE);
					startTask(USERINFO);
				} else {
					loginAfter_cover.setVisibility(View.VISIBLE);
					loginLater_cover.setVisibility(View.GONE);
				}
				UpdateMode.setMine_face(State.NONE);
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// titleName is already bound here, because onCreateView runs before onActivityCreated.
		titleName.setText(R.string.mine);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		token = Dto.getTokens(getActivity());
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		titleName = (TextView) view.findViewById(R.id.titleName);
		userLogin = (Button) view.findViewById(R.id.user_login);
		userLogin.setOnClickListener(this);
		userImages = (ImageView) view.findViewById(R.id.userImages1);
		userImages.setOnClickListener(this);

		nickName_tv = (TextView) view.findViewById(R.id.nickName_tv);
		loginAfter_cover = (LinearLayout) view
				.findViewById(R.id.loginAfter_cover);
		loginLater_cover = (LinearLayout) view
				.findViewById(R.id.loginLater_cover);

		view.findViewById(R.id.lineCollect).setOnClickListener(this);
		view.findViewById(R.id.myCoupons).setOnClickListener(this);
		view.findViewById(R.id.bulkOrder).setOnClickListener(this);
		view.findViewById(R.id.my_stop_car).setOnClickListener(this);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		view.findViewById(R.id.payHelp).setOnClickListener(this);
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.rl_Enter_myCenter).setOnClickListener(this);

		// user is dereferenced immediately and again in later callbacks, so it must be non-null
		// here.
		user = Dto.getUser(getActivity());
		if (user.getImage() != null) {
			bm = user.getImage();
		} else {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.def_headimg);
		}

		// The rounded copy is displayed while bm keeps the source; the same rounding call is used
		// at every place the avatar is set.
		Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
		userImages.setImageBitmap(roundbm);

		// With a token, loginAfter_cover is hidden, loginLater_cover is shown and the profile
		// fetch starts; without one, the visibilities are reversed and nothing is fetched.
		if (token != null) {
			loginAfter_cover.setVisibility(View.GONE);
			loginLater_cover.setVisibility(View.VISIBLE);
			startTask(USERINFO);

		} else {
			loginAfter_cover.setVisibility(View.VISIBLE);
			loginLater_cover.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	protected Object runTask(int taskId) {
		if (taskId == USERINFO) {
			return mineService.getUserInfo(getActivity(), token.getAccessToken());
		}

		return super.runTask(taskId);
	}

	@Override
	protected Object runTask(int taskId, Object... obj) {
		// Varargs overload: obj[0] is the photo passed to startTask(UPLOAD_IMAGE, photo). If the upload
		// throws, the result comes from the single-argument super.runTask.
		if (taskId == UPLOAD_IMAGE) {
			try {
				// "headImg" is passed to the service along with the picked bitmap and the current
				// access token.
				return mineService.setHeadImage(this.getActivity(), "headImg",
						(Bitmap) obj[0], this.token.getAccessToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.runTask(taskId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskId, Object result) {

		if (taskId == USERINFO) {

			JSONResult<UserInfoView> jsonResult = (JSONResult<UserInfoView>) result;
			if (jsonResult.getCode() == 1) {
				userInfos = jsonResult.getObj();

				// The profile is stored on user only in memory here; Dto.setUser persists it only
				// if the remote avatar later loads with a non-null image.
				user.setUserInfo(userInfos);
				nickName_tv.setText(userInfos.getUsername());

				if (userInfos.getHeadImg() == null) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.def_headimg);

					Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
					userImages.setImageBitmap(roundbm);
				} else {
					// The URL is SERVER plus "/api" plus the profile's path, so a headImg of
					// "/img/a.png" loads SERVER/api/img/a.png.
					new ImageLoad().load(
							ConfigInfo.SERVER + "/api" + userInfos.getHeadImg(),
							new ILoad() {

								@Override
								public void success(Bitmap image) {
									// A null image is ignored, which keeps whatever avatar is
									// already displayed.
									if (image != null) {
										user.setImage(image);
										Dto.setUser(getActivity(), user);

										Bitmap roundbm = ImageUtil
												.toRoundCorner(image, 100);
										userImages.setImageBitmap(roundbm);
									}
								}

							});
				}
			} else if (jsonResult.getCode() == -1) {
				// Fallback: show the avatar and nickname cached from an earlier success, or the
				// default avatar when none was stored.
				UserInfoView info = user.getUserInfo();

				userImages.setImageBitmap(ImageUtil.toRoundCorner(user.getImage() != null
						? user.getImage() : BitmapFactory.decodeResource(getResources(),
								R.drawable.def_headimg), 100));
				if (info != null)
					nickName_tv.setText(info.getUsername());

				// Flagging UPDATE makes the next onResume run USERINFO again.
				UpdateMode.setMine_face(State.UPDATE);
			}
		}
		// Any non-null result counts here, whatever its content, including a value returned by the
		// super fallback after a failed upload.
		if (taskId == UPLOAD_IMAGE) {
			if (result != null) {
				UpdateMode.setFriends_face(State.UPDATE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Four entries (my_stop_car, lineCollect, bulkOrder, myCoupons) open the login screen
		// instead when token is null. user_login, feedback, payHelp and about open without a
		// check.
		switch (v.getId()) {
		case R.id.my_stop_car:
			if (token == null) {
				startActivity(new Intent(getActivity(),
						LoginAccountActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), MyStopCarActivity.class));
			break;

		case R.id.lineCollect:
			if (token == null) {
				startActivity(new Intent(getActivity(),
						LoginAccountActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;

		case R.id.bulkOrder:
			if (token == null) {
				startActivity(new Intent(getActivity(),
						LoginAccountActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), MyOrderList.class));
			break;
		case R.id.user_login:
			startActivity(new Intent(getActivity(), LoginAccountActivity.class));
			break;
		case R.id.userImages1:
			// Passing this fragment routes the picker's result back to onActivityResult below.
			PhotoImageUtil.showSelectImgDialog(this, getActivity(), "选择图片");
			break;
		case R.id.rl_Enter_myCenter:
			// Uses the fresh userInfos if present, otherwise the profile cached on user. Nothing
			// opens when neither exists, or when both nickname and mobile are null.
			Intent intent = new Intent(getActivity(),
					PersonalCenterActivity.class);
			if (userInfos != null) {

				String nickName = userInfos.getUsername();
				String mobile = userInfos.getMobile();
				if (nickName == null && mobile == null) {
					return;
				}
				intent.putExtra("nickName", nickName);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			} else {
				if (user.getUserInfo() != null) {
					String nickName = user.getUserInfo().getUsername();
					String mobile = user.getUserInfo().getMobile();
					if (nickName == null && mobile == null) {
						return;
					}
					intent.putExtra("nickName", nickName);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				}
			}
			break;
		case R.id.myCoupons:
			if (token == null) {
				startActivity(new Intent(getActivity(),
						LoginAccountActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), MyCouponsActivity.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.payHelp:
			startActivity(new Intent(getActivity(), PayHelpActivity.class));
			break;
		case R.id.about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PhotoImageUtil decides whether the request and result belong to the picker and hands the
		// resulting bitmap to onCallback.
		PhotoImageUtil.onActivityResult(requestCode, resultCode, data, this,
				getActivity(), new PhotoImageCallback() {

					@Override
					public void onCallback(Bitmap photo) {

						// The photo, even a null one, is stored on user and persisted before
						// display and upload, so the cached avatar changes even if the upload
						// later fails.
						user.setImage(photo);
						Dto.setUser(getActivity(), user);
						if (data != null) {
							isOnActivityResult = true;
						}
						if (photo != null) {
							bm = photo;
						} else {
							bm = BitmapFactory.decodeResource(getResources(),
									R.drawable.def_headimg);
						}
						Bitmap roundbm = ImageUtil.toRoundCorner(bm, 100);
						userImages.setImageBitmap(roundbm);
						// The upload starts after the avatar is shown, passing the same photo,
						// null included, as obj[0].
						startTask(UPLOAD_IMAGE, photo);
					}
				});
	}
}
