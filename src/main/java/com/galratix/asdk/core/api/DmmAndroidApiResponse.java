/*
 * Decodes the common envelope {event, data, error} shared by the form-post API replies. apiSuccess
 * copies "event". When event is true, the "data" member is passed as raw JSON text to the
 * subclass's loadResponseData. Otherwise the "error" value is stored as errorCode and
 * loadResponseData is never called, so subclass fields keep their defaults.
 */
package com.galratix.asdk.core.api;

import com.galratix.asdk.api.DmmResponse;
import com.galratix.asdk.core.Log;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import org.apache.http.HttpResponse;

/*
 * Json Api Response
 */
abstract class DmmAndroidApiResponse<T extends DmmAndroidApiRequest<?>> extends DmmResponse<T> {
	private static final String TAG = "com.galratix.asdk.core.api";

	/** API成功/失敗 */
	private boolean apiSuccess;

	/**
	 * Stays 0 when the call succeeded, because it is set only in the failure branch.
	 */
	private int errorCode;

	/**
	 * インスタンスを生成します。
	 *
	 * @param request {@link DmmAndroidApiRequest}
	 * @param response {@link HttpResponse}
	 * @throws IOException
	 */
	public DmmAndroidApiResponse(T request, HttpResponse response) throws IOException {
		super(request, response, null);
	}

	@Override
	protected void loadJson(String json) {

		JsonObject result;
		result = JSON.decode(json, JsonObject.class);
		// Set before branching, so isApiSuccess reports false on failure as well as true on
		// success.
		setApiSuccess(result.event);

		if(result.event){
			Log.d(TAG,result.getData());
			loadResponseData(result.getData());
		}else{
			setErrorCode(result.getError());
		}

	}

	/**
	 * レスポンス(eventがtrueの時のみdataを返す)情報を読み込みます。<br>
	 * 各APIから情報を引き受けて、プロパティを設定します。
	 *
	 * @param result
	 *          レスポンスの生情報
	 */
	protected abstract void loadResponseData(String result);

	/**
	 * APIリクエストの実行が成功し、受理されたかを取得します。
	 *
	 * @return APIリクエストの実行が成功し、受理されたか
	 */
	public boolean isApiSuccess() {
		return apiSuccess;
	}

	/**
	 * APIリクエストの実行が成功し、受理されたかを設定します。 このメソッドはAPIレスポンスの読み込みでのみ使用する想定
	 *
	 * @param result
	 *          APIリクエストの実行が成功し、受理されたか
	 */
	protected void setApiSuccess(boolean result){
		this.apiSuccess = result;
	}

	/**
	 * エラーコードを取得します。
	 *
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコードを設定します。 このメソッドはAPIレスポンスの読み込みでのみ使用する想定
	 *
	 * @param error
	 *          エラーコード
	 */
	protected void setErrorCode(int error) {
		this.errorCode = error;
	}

	private class JsonObject {
		private boolean event;
		private String data;
		private int error;

		@JSONHint(name = "event")
		public boolean isEvent() {
			return event;
		}

		@JSONHint(name = "event")
		public void setEvent(boolean result) {
			this.event = result;
		}

		/**
		 * serialized = true makes JSONIC keep the "data" value as its JSON text instead of
		 * converting it, so each subclass can decode it into its own class.
		 */
		@JSONHint(name = "data", serialized = true)
		public String getData() {
			return data;
		}

		@JSONHint(name = "data", serialized = true)
		public void setData(String json) {
			this.data = json;
		}

		@JSONHint(name = "error")
		public int getError() {
			return error;
		}

		@JSONHint(name = "error")
		public void setError(int error) {
			this.error = error;
		}
	}
}
