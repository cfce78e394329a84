/*
 * Gates a caller on sandbox login: if a unique ID is already stored, it ends at once with
 * RESULT_OK; otherwise it opens DmmSandboxLoginActivity for a result under request code 3. When
 * that screen returns, it checks the stored ID again. Guest mode always goes through the login
 * screen, and its result is checked against GuestSandboxUserInfo instead of SandboxUserInfo.
 * Failures end with RESULT_CANCELED and the login screen's error text under
 * "loginErrorMessageFromPortalApp".
 */
package com.galratix.asdk.core.sandbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;

/***************************************************************************
 * Title: DmmSandboxAuthenticationActivity
 * Description: Sandbox認証クラス
 **************************************************************************/

public class DmmSandboxAuthenticationActivity extends Activity {

	/**
	 * ロギングタグ
	 */
	private static final String TAG = "com.galratix.asdk.core.sandbox";

	/**
	 * ゲストモード(guest_sandbox, guest_release)の場合true
	 */
	private boolean isGuestMode = false;

	/**
	 * アプリ起動時の処理
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ゲストモードか否かを取得
		this.isGuestMode = getIntent().getBooleanExtra("extrakeyGuestMode", false);

		// ログイン済みか否か確認
		SandboxUserInfo userInfo = new SandboxUserInfo(this);
		// Guest mode ignores this ID, because the condition below forces login whenever
		// isGuestMode is true.
		String uniqueId = userInfo.getUniqueId();

		// ユニークIDが未取得なら、ログインへ
		if (DmmCommonUtil.isEmpty(uniqueId) || this.isGuestMode) {
			// The login screen is opened only when this activity was started with ACTION_SEND; for
			// any other action nothing is started and no result is set here.
			if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
				// ログインintentオブジェクト取得
				Intent iLogin = new Intent(this, DmmSandboxLoginActivity.class);
				// ActionをACTION_SENDに修正
				iLogin.setAction(Intent.ACTION_SEND);
				// 実行結果を受け取る必要があるので修正
				iLogin.putExtra("loginActivityRefererUserOnResult", true);
				// このアクティビティのゲストモードをログイン画面アクティビティにも継承
				iLogin.putExtra("extrakeyGuestMode", this.isGuestMode);
				// ログイン画面へ遷移
				startActivityForResult(iLogin, 3);
			}
		} else {
			// ログイン済みなら、activity終了
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * ログイン画面からの結果を受け取る
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 3: // ログイン完了
			if (resultCode == RESULT_OK) { // ログイン完了

				// ログイン後のユニークIDを取得
				String uniqueId = null;
				// Reads the store that DmmSandboxLoginActivity writes for the same mode, so a
				// guest login is confirmed only through GuestSandboxUserInfo.
				if (this.isGuestMode) {
					uniqueId = new GuestSandboxUserInfo(this).getUniqueId();
				}
				else {
					uniqueId = new SandboxUserInfo(this).getUniqueId();
				}

				if (resultCode == RESULT_OK && !DmmCommonUtil.isEmpty(uniqueId)) {
					// The login screen's result data, including its "inputId" extra, is passed
					// back to the caller unchanged.
					setResult(RESULT_OK, data);
					finish();
				} else {
					Log.d(TAG, "DMMGAME DMMDEFINE REQ_CODE_SANDBOX_LOGIN");
					// ログイン失敗なら、エラーコードのみ返す
					String errorMsg = data.getStringExtra("loginErrorMessageFromPortalApp");
					returnErrorCode(errorMsg);
				}
			} else {
				Log.d(TAG, "DMMGAME DMMDEFINE REQ_CODE_SANDBOX_LOGIN RESULT_NG");
				// 結果Intentが無い場合もある
				String errorMsg = data != null ? data.getStringExtra("loginErrorMessageFromPortalApp") : null;
				returnErrorCode(errorMsg);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * エラーメッセージを呼び出し元に返して終了する
	 *
	 * @param errorMsg
	 *            エラーメッセージ
	 */
	private void returnErrorCode(final String errorMsg) {

		// エラーメッセージをresultIntentにつめて、返す。
		Intent resultIntent = new Intent();
		resultIntent.putExtra("loginErrorMessageFromPortalApp", errorMsg);
		// Every failure path ends with RESULT_CANCELED, and the message is null when the login
		// screen supplied none.
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

}
