/*
 * Shows a choice between member login and guest play, styled by DmmSdk settings for background,
 * button colour and orientation, and returns the choice to its caller as an activity result. A
 * member choice returns RESULT_OK with START_TYPE_MEMBER at once, and a guest choice starts guest
 * play through AppStoreUtil. In the guest_sandbox development mode, both buttons instead open the
 * sandbox authentication activity, and isGuestMode records which button was tapped.
 * onActivityResult maps the results of those child screens to this activity's own result and then
 * finishes.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galratix.asdk.api.DmmGuest;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.util.AppStoreUtil;

public class DmmGuestLoginActivity extends Activity {

	public static final String EXTRA_KEY_START_TYPE = "extraStartType";
	public static final int START_TYPE_MEMBER = 0;
	public static final int START_TYPE_GUEST = 1;
	public static final int REQUEST_CODE_GUEST_SANDBOX = 819;

	/**
	 * Set by the button handler just before the sandbox activity starts. It is read back when the
	 * sandbox result arrives, to tag the returned intent.
	 */
	private boolean isGuestMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIdentifier("layout","activity_guest_login"));

		ImageView bgImg = (ImageView) findViewById(getIdentifier("id","guestLoginImage"));
        // The background name from settings is resolved as a drawable in the app package. The
        // layout must contain guestLoginImage, since there is no null check.
        bgImg.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                getResources().getIdentifier(DmmSdk.getSettings().getGuestBackground(), "drawable", getPackageName()), null));

		setGuestOrientation(DmmSdk.getSettings().getGuestOrientation());

		ImageButton btLogin = (ImageButton) findViewById(getIdentifier("id","loginButton"));

		setMemberButtonColor(btLogin);
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
					isGuestMode = false;
					startSandboxActivity();
				} else {
					Intent data = new Intent();
					data.putExtra(EXTRA_KEY_START_TYPE, START_TYPE_MEMBER);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		ImageButton btGuestLogin = (ImageButton) findViewById(getIdentifier("id","guestLoginButton"));
		setGuestButtonColor(btGuestLogin);
		btGuestLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
					isGuestMode = true;
					startSandboxActivity();
				} else {
					AppStoreUtil.callGuestPlay(DmmGuestLoginActivity.this, true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:    // 戻るボタンが押された
                // Cancels with an empty error-message extra. super.onKeyDown then performs the
                // normal back handling.
                Intent intent = new Intent();
                intent.putExtra("loginErrorMessageFromPortalApp", "");
                setResult(RESULT_CANCELED, intent);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_CANCELED);
	}

	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

		// Stays -1 unless the child returned RESULT_OK with data. Any other result therefore falls
		// to the default branch of the GUEST_ID switch.
		int guestResultCode = -1;
		if (resultCode == RESULT_OK && data != null) {
			guestResultCode = data.getIntExtra("extrakeyResultCode", -1);

			// この結果コードの場合は何もしない
			if (DmmGuest.ResultCode.CANCEL == guestResultCode) {
				// Returning here skips every branch below, for any request code. This activity
				// then neither sets a result nor finishes, and the choice screen stays open.
				return;
			}
		}

        switch (requestCode) {
            case DmmGuest.RequestCode.GUEST_ID: {
                if (resultCode == RESULT_CANCELED || data == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }
                switch (guestResultCode) {
                    case DmmGuest.ResultCode.Success.GUEST_PLAY: {
                        // ログイン成功
                        DmmSdkCore.guestInitializeUser(data.getStringExtra("extrakeyGuestId"),
                                data.getStringExtra("extrakeyGuestOauthToken"),
                                data.getStringExtra("extrakeyGuestOauthTokenSecret"),
                                data.getStringExtra("extrakeyGuestSt"));
                        // The guest credentials from the extras are registered first. The same
                        // intent is then returned with START_TYPE_GUEST added, so the caller also
                        // receives those extras.
                        data.putExtra(EXTRA_KEY_START_TYPE, START_TYPE_GUEST);
                        setResult(RESULT_OK, data);

                    }
                    break;
                    case DmmGuest.ResultCode.Success.MEMBER_PLAY:
                        // A fresh intent is returned, so nothing from the child's data is passed
                        // on.
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_KEY_START_TYPE, START_TYPE_MEMBER);
                        setResult(RESULT_OK, intent);
                        break;
                    case DmmGuest.ResultCode.Failure.GUEST_REGIST:
                    case DmmGuest.ResultCode.Failure.GUEST_APPLICATION_INSTALL:
                    case DmmGuest.ResultCode.Failure.GUEST_UPGRADE_CHECK:
                        // These failures return the child's data along with the cancel, so the
                        // caller can inspect it. Any other code cancels with no data.
                        setResult(Activity.RESULT_CANCELED, data);
                        break;
                    default:
                        setResult(Activity.RESULT_CANCELED);
                        break;
                }
                finish();
            }
            break;

            case REQUEST_CODE_GUEST_SANDBOX: {
                if (resultCode == RESULT_OK) {
                    // A successful sandbox result may carry no intent, so one is created to hold
                    // the guest-mode flag.
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("extrakeyGuestMode", isGuestMode);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED, data);
                }
                finish();
            }
            break;

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

	}

	/**
	 * Sends isGuestMode and the referer flag as extras, and waits for the result under
	 * REQUEST_CODE_GUEST_SANDBOX.
	 */
	private void startSandboxActivity() {
		Intent intent = new Intent(this, DmmSandboxAuthenticationActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra("loginActivityRefererUserOnResult", true);
		intent.putExtra("extrakeyGuestMode", isGuestMode);
		startActivityForResult(intent, REQUEST_CODE_GUEST_SANDBOX);
	}

	/**
	 * Picks the member button image for blue, pink, green or yellow. Any other colour keeps the
	 * image from the layout.
	 */
	private void setMemberButtonColor(ImageButton button) {
		if("blue".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_member_play_bl"));
		} else if ("pink".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_member_play_pi"));
		} else if ("green".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_member_play_gr"));
		} else if ("yellow".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_member_play_ye"));
		}
	}

	private void setGuestButtonColor(ImageButton button) {
		if("blue".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_guest_play_bl"));
		} else if ("pink".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_guest_play_pi"));
		} else if ("green".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_guest_play_gr"));
		} else if ("yellow".equals(DmmSdk.getSettings().getGuestColor())) {
			button.setImageResource(getIdentifier("drawable","btn_guest_play_ye"));
		}
	}

	/**
	 * Only the portrait constant gives portrait. Every other value, including unknown ones, gives
	 * landscape.
	 */
	private void setGuestOrientation(int orientation){
		if (orientation == DmmSdkSetting.GUEST_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	protected int getIdentifier(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
