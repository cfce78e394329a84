/*
 * Base class for form-encoded POST requests to one fixed endpoint. A subclass sets the API name
 * through setMessage and supplies a JSON parameter string through getParams.
 * preparePostOrPutRequest then sends four form fields: message, appid, params and authkey. authkey
 * is the lowercase hex HmacSHA256 of the params string, keyed with AUTH_KEY. buildEndpoint and
 * signRequest do nothing, so the URL is END_POINT unchanged and the only signature is the one in
 * the form body.
 */
package com.galratix.asdk.core.api;

import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;
import com.galratix.asdk.core.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/*
 * Json Api Request
 */
abstract class DmmAndroidApiRequest<T extends DmmAndroidApiResponse<?>> extends
		DmmRequest<T> {
	private static final String TAG = "com.galratix.asdk.core.api";

	/** APIエンドへリクエストを行うベースとなるエンドポイント。 */
	protected static final String END_POINT = "https://www.app-portal.example/service/-/json/=/method=AndroidApp";

	/** アプリケーションID。 */
	protected static final String APP_ID = "YOUR_APP_ID";
	/** 認証key。 */
	protected static final String AUTH_KEY = "YOUR_AUTH_KEY";
	/** ハッシュアルゴリズム。 */
	protected static final String AUTH_METHOD = "HmacSHA256";

	/** API名。 */
	private String message;

	/** [a-f0-9]の16進数文字列への変換に使う文字。 */
	protected static final char[] hexArray = "0123456789abcdef".toCharArray();

	/**
	 * インスタンスを生成します。
	 *
	 * @param api
	 *            {@link DmmApi}
	 */
	public DmmAndroidApiRequest(DmmApi api) {
		super(api);

		// POST is required because the parameters and signature travel in the entity built by
		// preparePostOrPutRequest.
		setMethod("POST");
	}

	@Override
	protected Uri.Builder getBaseUri() {
		return Uri.parse(END_POINT).buildUpon();
	}

	@Override
	protected void buildEndpoint(Uri.Builder uri) {
		// Leaves the URI as getBaseUri returns it; the API name goes in the body as "message", not
		// in the path.
		return;
	}
	@Override
	protected void preparePostOrPutRequest(HttpEntityEnclosingRequestBase request)
			throws UnsupportedEncodingException {
		/*
		 * パラメータの作成
		 */
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// messageの取得
		pairs.add(new BasicNameValuePair("message", getMessage()));
		// IDの設定
		pairs.add(new BasicNameValuePair("appid", APP_ID));
		// パラメータの取得
		String params = getParams();
		// getParams is called once, so the exact string that is sent is also the one hashed below;
		// calling it twice could yield different text and a mismatched authkey.
		pairs.add(new BasicNameValuePair("params", params));

		String encodeText = null;

		SecretKeySpec keySpec = null;
		Mac mac = null;
		try {
			// getBytes() with no charset uses the platform default, which on Android is UTF-8 and
			// matches the entity encoding below.
			keySpec = new SecretKeySpec(AUTH_KEY.getBytes(), AUTH_METHOD);
			mac = Mac.getInstance(AUTH_METHOD);
			mac.init(keySpec);
			byte[] encode = mac.doFinal(params.getBytes());
			encodeText = bytesToHex(encode);
		} catch (NoSuchAlgorithmException e) {
			// The checked crypto exceptions are wrapped as unchecked, so the method only needs to
			// declare UnsupportedEncodingException.
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
		// 認証情報を追加
		pairs.add(new BasicNameValuePair("authkey", encodeText));

		for (NameValuePair pair : pairs) {
			Log.d(TAG, pair.getName() + " -> " + pair.getValue());
		}

		// UrlEncodedFormEntity percent-encodes every value in UTF-8, so the JSON text in params
		// arrives intact.
		request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
	}

	/**
	 * APIに渡す名前を取得します。
	 *
	 * @return API名
	 */
	protected String getMessage() {
		return message;
	}

	/**
	 * 呼び出すAPIの名前を設定します。
	 *
	 * @param message
	 *            API名
	 */
	protected void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Default for subclasses without parameters: an empty string is sent and signed.
	 */
	protected String getParams() {
		return "";
	}

	@Override
	protected void signRequest(HttpRequestBase request){}

	// バイトを16進数に
	private static String bytesToHex(byte[] bytes) {
	    // Each byte yields two characters, so a 32-byte HmacSHA256 digest becomes 64 hex
	    // characters.
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF turns a negative byte into 0–255. For byte -1, v is 255 and both
	        // nibbles index 15, giving "ff"; without the mask, v >>> 4 would fall outside the
	        // array.
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
