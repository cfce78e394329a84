/*
 * Shows the sandbox login form, sends the entered ID and password through LoginConnection, and on
 * success stores the returned unique and secure IDs and closes. Views and strings are looked up by
 * name at runtime through getResId. The extra "loginActivityRefererUserOnResult" decides whether
 * results are reported to the caller with setResult. The extra "extrakeyGuestMode" switches the
 * announcement text, hides the save-ID checkbox and picks GuestSandboxUserInfo over
 * SandboxUserInfo for storage. In guest development modes a grade check can reject the account
 * with a dialog, leaving the form open for another try.
 */
package com.galratix.asdk.core.sandbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SaveLoginInfo;
import com.galratix.asdk.core.sandbox.login.DmmApiError;
import com.galratix.asdk.core.sandbox.login.DmmListener;
import com.galratix.asdk.core.sandbox.login.LoginConnection;
import com.galratix.asdk.core.sandbox.login.LoginResult;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;

import java.util.HashMap;
import java.util.Map;

/***************************************************************************
 * Title: DmmSandboxLoginActivity
 * Description: Sandboxのログイン画面制御クラス。
 **************************************************************************/
public class DmmSandboxLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * ログインキャンセル時のメッセージ
	 */
	public static final String CANCELD_LOGIN = "CANCELD_LOGIN";

	/**
	 * ログイン成功時のメッセージ
	 */
	public static final String LOGIN_SUCCESS = "ログインしました。";

	/**
	 * ログアウト成功時のメッセージ
	 */
	public static final String LOGOUT_SUCCESS = "ログアウトしました。";

	/**
	 * ログアウト済み時のメッセージ
	 */
	public static final String LOGOUT_OFF = "ログアウト済みです。";

	/**
	 * ログインID、パスワード入力欄
	 */
	private EditText loginText;
	private EditText passwordText;

	/**
	 * ボタン(「ログイン」)
	 */
	private ImageButton loginButton;

	/**
	 * ボタン(「閉じる」)
	 */
	private Button closeBtn;

	/**
	 * 入力されたログインID
	 */
	private String loginId;

	/**
	 * 入力されたパスワード
	 */
	private String pass;

	/**
	 * ゲストモード(guest_sandbox, guest_release)の場合true
	 */
	private boolean isGuestMode;

	/**
	 * ローディング画面
	 */
	private ProgressDialog progressDialog;

	/**
	 * 呼び出し元に結果を返す場合はtrueとなる
	 */
	private boolean useOnResult;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		int layoutId = getResId("activity_sandbox_login", "layout");
		LayoutInflater inflater = getLayoutInflater();
		setContentView(inflater.inflate(layoutId, null));

		// Viewを設定
		this.initViews();

		// Intentから遷移元とログインモード(guest or normal)を取得
		Intent intent = this.getIntent();
		// useOnResult stays false when the extra is absent, so such a screen finishes without
		// setting any result on success, error or close.
		this.useOnResult = intent.getBooleanExtra("loginActivityRefererUserOnResult", false);
		this.isGuestMode = intent.getBooleanExtra("extrakeyGuestMode", false);

		// 画面表示
		if (this.isGuestMode) {
			TextView loginAnnounce = (TextView) findViewById(getResId("loginAnnounce", "id"));
			loginAnnounce.setText(this.getString(getResId("sandbox_guest_login_announce", "string")));

			// ゲストログインの場合は「ログインIDを保存する」チェックボックスを表示しない
			View saveLoginCheck = findViewById(getResId("loginChkSaveId", "id"));
			// In this branch updateSaveLoginStatus is not run, so guest mode never prefills a
			// saved ID.
			saveLoginCheck.setVisibility(View.GONE);

		} else {
			// Loginの保存時に使用
			this.updateSaveLoginStatus();
		}
	}

	/**
	 * リソースID取得
	 *
	 * @param key
	 *            リソース名
	 * @param resType
	 *            リソースタイプ
	 * @return int リソースID
	 */
	private int getResId(final String key, final String resType) {
		// Resolves a resource by name in the app's own package; getIdentifier returns 0 when
		// nothing matches.
		return getResources().getIdentifier(key, resType, getPackageName());
	}

	/**
	 * 画面表示項目の初期化
	 */
	private void initViews() {

		// 「ログイン」ボタン
		this.loginButton = (ImageButton) findViewById(getResId("loginButton", "id"));
		this.loginButton.setOnClickListener(this);

		// 「閉じる」ボタン
		this.closeBtn = (Button) findViewById(getResId("closebutton", "id"));
		this.closeBtn.setOnClickListener(this);

		// ログインID、パスワード入力欄
		this.loginText = (EditText) findViewById(getResId("loginId", "id"));
		this.passwordText = (EditText) findViewById(getResId("loginPassword", "id"));
	}

	/**
	 * クリック時の処理
	 */
	@Override
	public void onClick(final View v) {
		// Clicks are matched by resolving the same resource names used in initViews. Any exception
		// thrown by login() is only printed, so the form stays open.
		if (v.getId() == getResId("loginButton", "id")) { // ログインボタン
			// 入力情報からログイン処理を実行
			try {
				login();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == getResId("closebutton", "id")) {
			// Without useOnResult the close button just finishes and leaves the default result.
			if (this.useOnResult) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("loginErrorMessageFromPortalApp", CANCELD_LOGIN);
				setResult(RESULT_CANCELED, resultIntent);
			}
			finish();
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the back key records a cancel result, and only for callers expecting one; the key
		// event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.useOnResult) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("loginErrorMessageFromPortalApp", CANCELD_LOGIN);
			setResult(RESULT_CANCELED, resultIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ログイン処理
	 */
	private void login() {

		// ログイン情報入力欄から情報取得
		loginId = loginText.getText().toString();
		pass = passwordText.getText().toString();

		// ログイン情報が入力されている場合のみ処理実行
		if (!DmmCommonUtil.isEmpty(loginId) && !DmmCommonUtil.isEmpty(pass)) {

			// ログイン用パラメータを作成
			Map<String, String> params = new HashMap<String, String>();
			// Only loginId and password come from the form; the other entries are fixed values
			// sent with every request.
			params.put("loginId", loginId);
			params.put("password", pass);
			params.put("jpStatus", "1");
			params.put("isAdult", "1");
			params.put("remoteAddress", "");
			params.put("loginKind", "dmmportal");
			params.put("httpAcceptLanguage", "ja");

			// ログイン結果の処理
			DmmListener<LoginResult> listener = new DmmListener<LoginResult>() {

				/*
				 * ログイン成功時に呼び出される
				 */
				@Override
				public void onResponse(final LoginResult result) {
					// The grade check runs only when the SDK development mode is guest_sandbox or
					// guest_release; in any other mode a successful response goes straight to
					// loginSuccessProc.
					if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())
							|| "guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
						// ログインユーザのグレードチェック
						String grade = result.getData().getGrade();
						// checkGrade accepts grade "1" only in guest mode, and any other grade
						// only in normal mode. For example, grade "1" in normal mode fails and
						// shows the guest-user message.
						if (!checkGrade(grade)) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(DmmSandboxLoginActivity.this);
							alertDialog.setTitle(getString(getResId(
									"sandbox_error_grade_check_title", "string")));
							if (DmmSandboxLoginActivity.this.isGuestMode) {
								// ゲストログインモード時、会員ユーザはログインさせない
								alertDialog.setMessage(getString(getResId(
										"sandbox_error_grade_check_member", "string")));
							} else {
								// 通常ログインモード時、ゲストユーザはログインさせない
								alertDialog.setMessage(getString(getResId(
										"sandbox_error_grade_check_guest", "string")));
							}
							// The dialog cannot be cancelled, so OK is its only exit. OK just
							// dismisses the loading dialog without finishing, so the user can try
							// again.
							alertDialog.setCancelable(false);
							alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissLoading();
								}
							});
							alertDialog.show();
							// Returning here skips loginSuccessProc, so no IDs are stored and no
							// success result is set.
							return;
						}
					}
					loginSuccessProc(result);
				}

				/*
				 * ログインエラー時に呼び出される
				 */
				@SuppressLint("NewApi")
				@Override
				public void onErrorResponse(DmmApiError error) {
					// The text shown on screen comes from a DmmApiError rebuilt from the error
					// code, while the caller receives the original error's message.
					DmmApiError dmmApiError = new DmmApiError(error.getErrorCode());
					TextView loginAnnounce = (TextView) findViewById(getResId("loginAnnounce", "id"));
					loginAnnounce.setText(dmmApiError.getErrorMessage());

					// エラーURLがある場合はブラウザで開く
					String errorUrl = error.getErrorUrl();
					// finish() does not stop this method, so the cancel result and the dismissal
					// below still run before the screen closes.
					if (!errorUrl.isEmpty()) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(errorUrl));
						startActivity(browserIntent);
						finish();
					}

					if (useOnResult) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("loginErrorMessageFromPortalApp", error.getErrorMessage());
						setResult(RESULT_CANCELED, resultIntent);
					}
					dismissLoading();
				}

			};

			// 通信エラー発生時処理
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure leaves the form as it is apart from dismissing the dialog.
					// The caller's message is the VolleyError message, which can be null.
					error.printStackTrace();
					if (useOnResult) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("loginErrorMessageFromPortalApp", error.getMessage());
						setResult(RESULT_CANCELED, resultIntent);
					}
					dismissLoading();
				}
			};

			// ローディング表示
			showLoading();

			// ログイン
            LoginConnection<LoginResult> connection = new LoginConnection<LoginResult>(this, params, LoginResult.class,
                    listener, errorListener);
            // The outcome is handled only through listener and errorListener; login() itself never
            // inspects the response.
            connection.connection();
		} else {
			// ログイン情報が入力されていない場合
			TextView loginAnnounce = (TextView) findViewById(getResId("loginAnnounce", "id"));
			// If either field is empty, a prompt is shown and nothing is sent. dismissLoading is
			// harmless here, because it only dismisses a dialog that already exists.
			loginAnnounce.setText(this.getString(getResId("sandbox_login_empty", "string")));
			dismissLoading();
		}
	}

	/**
	 * ログイン成功時の処理
	 *
	 * @param result
	 *            ログイン結果情報
	 */
	private void loginSuccessProc(final LoginResult result) {

		// ログインIDを保存
		saveLoginId();

		// IDs are stored only when a caller expects a result. DmmSandboxAuthenticationActivity
		// then reads them back from the same store to confirm the login.
		if (this.useOnResult) {
			// ログイン結果のユーザ情報を保存
			String uniqueId = result.getData().getUniqueId();
			String secureId = result.getData().getSecureId();

			if (this.isGuestMode) {
				GuestSandboxUserInfo userInfo = new GuestSandboxUserInfo(this);
				userInfo.setUniqueId(uniqueId);
				userInfo.setSecureId(secureId);

			} else {
				SandboxUserInfo userInfo = new SandboxUserInfo(this);
				userInfo.setUniqueId(uniqueId);
				userInfo.setSecureId(secureId);
			}

			Intent resultIntent = new Intent();
			// 入力されたログインIDをIntentに追加
			resultIntent.putExtra("inputId", loginId);
			setResult(RESULT_OK, resultIntent);
		}

		// The toast, dismissal and finish happen whether or not useOnResult is set.
		Toast.makeText(getApplicationContext(), LOGIN_SUCCESS, Toast.LENGTH_LONG).show();
		// ローディング画面解除
		dismissLoading();

		// ログイン画面を閉じる
		finish();
	}

	/**
	 * ログインIDを保存する
	 */
	private void saveLoginId() {
		boolean isSaveCheck = false;
		CheckBox chbSaveLoginId = (CheckBox) findViewById(getResId("loginChkSaveId", "id"));
		// The checkbox is read in guest mode too. There it is hidden and its state was never
		// loaded from SaveLoginInfo, yet the stored ID is still overwritten from its current
		// state.
		isSaveCheck = chbSaveLoginId.isChecked();

		// ログイン情報を保存
		SaveLoginInfo save = new SaveLoginInfo(getApplicationContext());
		// The stored ID becomes null unless the box is checked and the field is non-empty. For
		// example, checked with an empty field stores null while the check flag is still saved as
		// true.
		if (isSaveCheck && !DmmCommonUtil.isEmpty(loginText.getText().toString())) {
			save.setSaveLoginId(loginText.getText().toString());
		} else {
			save.setSaveLoginId(null);
		}
		save.setSaveLoginIdCheck(isSaveCheck);
	}

	/**
	 * 保存済みのログイン情報を画面に反映する
	 */
	private void updateSaveLoginStatus() {

		// ログインID保存クラスにて、チェックステータスとログインIDを取得
		SaveLoginInfo save = new SaveLoginInfo(getApplicationContext());
		CheckBox chbSaveLoginId = (CheckBox) findViewById(getResId("loginChkSaveId", "id"));
		EditText editLoginId = (EditText) findViewById(getResId("loginId", "id"));
		if (save.getSaveLoginIdCheck()) {
			chbSaveLoginId.setChecked(true);
		} else {
			chbSaveLoginId.setChecked(false);
		}
		String loginId = save.getSaveLoginId();

		// チェックがあり、ログインIDが取得できれば、IDテキストボックスにID設定
		if (chbSaveLoginId.isChecked() && !DmmCommonUtil.isEmpty(loginId)) {
			editLoginId.setText(loginId);
		} else {
			editLoginId.setText("");
		}
	}

	/**
	 * ローディング画面表示
	 */
	protected void showLoading() {
        // The dialog is created once and reused by later calls. Touches outside it do not close
        // it, but the back key can still cancel it because setCancelable is left unchanged.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(getResId("sandbox_dialog_msg_loading", "string")));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * ローディング画面解除
     */
    protected void dismissLoading() {
        // Does nothing when showLoading was never called.
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
    }

    /**
     * 	ログインユーザのグレードチェック
     */
    private boolean checkGrade(String grade) {
        // Guest mode passes only a grade of exactly "1"; normal mode passes any other value,
        // including null.
        if (isGuestMode) {
        	return "1".equals(grade);
        }
        return !"1".equals(grade);
    }

}
