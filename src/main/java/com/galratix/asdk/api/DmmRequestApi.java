/*
 * Builds the social API requests. Each method creates a request subclass bound to this api, fills
 * in its target (guid, selector, app id, pid) and its payload, and returns it unsent. The
 * constructor chooses which OAuth token pair signs these requests. Callers then run the result
 * with execute or executeAsync.
 */
package com.galratix.asdk.api;

import com.galratix.asdk.core.DmmSdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.http.HttpParameters;

public class DmmRequestApi extends DmmApi {
	/**
	 * Uses the token pair held by DmmSdkCore's consumer and adds xoauth_requestor_id, set to the
	 * current user id, as an extra OAuth parameter.
	 */
	DmmRequestApi() {
		getConsumer().setTokenWithSecret(DmmSdkCore.getConsumer().getToken(),
				DmmSdkCore.getConsumer().getTokenSecret());
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.put("xoauth_requestor_id", DmmSdk
				.getSettings().getUserId());
		getConsumer().setAdditionalParameters(httpParameters);
	}

	/**
	 * Takes an explicit token pair and, unlike the package-private constructor, adds no requestor
	 * id.
	 */
	public DmmRequestApi(final String token, final String tokenSecret) {
		getConsumer().setTokenWithSecret(token, tokenSecret);
	}

	public String getToken() {
		return getConsumer().getToken();
	}

	public String getTokenSecret() {
		return getConsumer().getTokenSecret();
	}

	public DmmPeopleRequest requestPerson(String personId) {
		DmmPeopleRequest req = new DmmPeopleRequest(this);
		req.setGuid("@me");
		req.setSelector("@friends");
		req.setPid(personId);
		return req;
	}

	public DmmPeopleRequest requestProfile() {
		DmmPeopleRequest req = new DmmPeopleRequest(this);
		req.setGuid("@me");
		req.setSelector("@self");
		return req;
	}

	public DmmPeopleRequest requestFriends() {
		DmmPeopleRequest req = new DmmPeopleRequest(this);
		req.setGuid("@me");
		req.setSelector("@friends");
		return req;
	}

	public DmmActivityRequest postActivity(String title, String url,
			String mobile_url, String touch_url) {
		DmmActivityRequest req = new DmmActivityRequest(this);
		// Uses POST, and takes the app id from the current settings rather than the "@app"
		// placeholder that other builders use.
		req.setMethod("POST");

		DmmActivity activity = new DmmActivity();
		activity.setTitle(title);
		activity.setUrl(url);
		activity.setMobileUrl(mobile_url);
		activity.setTouchUrl(touch_url);

		req.setActivity(activity);
		req.setAppId(DmmSdk.getSettings().getAppId());

		return req;
	}

	public DmmMessageRequest postMessage(String title, String body,
			List<String> recipients, List<DmmUrl> urls) {
		DmmMessageRequest req = new DmmMessageRequest(this);
		req.setMethod("POST");

		DmmMessage message = new DmmMessage();
		message.setBody(body);
		message.setTitle(title);
		message.setRecipients(recipients);
		message.setUrls(urls);

		req.setMessage(message);
		return req;
	}

	public DmmPaymentRequest postPayment(DmmPayment data) {
		DmmPaymentRequest req = new DmmPaymentRequest(this);
		req.setMethod("POST");
		req.setGuid("@me");
		req.setSelector("@self");
		req.setAppId("@app");
		req.setPayment(data);
		return req;
	}

	public DmmMakeRequest postMakeRequest(String callbackUrl,
			HashMap<String, String> postData) {
		DmmMakeRequest req = new DmmMakeRequest(this);
		req.setMethod("POST");
		req.setCallbackUrl(callbackUrl);
		req.setPostData(postData);
		// st is read from DmmSdkCore's settings when the request is built, so a later change does
		// not reach this request.
		req.setSt(DmmSdkCore.getSettings().getSt());
		return req;
	}

	public DmmIgnorelistRequest requestIgnorelist(int startIndex, int count) {
		DmmIgnorelistRequest req = new DmmIgnorelistRequest(this);
		req.setGuid("@me");
		req.setSelector("@all");
		req.setStartIndex(startIndex);
		req.setCount(count);
		req.setMethod("GET");
		return req;
	}

	/**
	 * Has the same target as requestIgnorelist, but is narrowed to one pid instead of a page given
	 * by startIndex and count.
	 */
	public DmmIgnorelistRequest checkIgnoredUser(String pid) {
		DmmIgnorelistRequest req = new DmmIgnorelistRequest(this);
		req.setGuid("@me");
		req.setSelector("@all");
		req.setPid(pid);
		req.setMethod("GET");
		return req;
	}

	public DmmInspectionRequest requestUserText(String textId) {
		DmmInspectionRequest req = new DmmInspectionRequest(this);
		req.setMethod("GET");
		req.setTextId(textId);
		req.setAppId("@app");
		return req;
	}

	public DmmInspectionRequest updateUserText(String textId, String updateText) {
		DmmInspectionRequest req = new DmmInspectionRequest(this);
		req.setMethod("PUT");
		req.setAppId("@app");
		req.setText(updateText);
		req.setTextId(textId);
		return req;
	}

	/**
	 * Takes no textId, unlike the get, update and delete builders, which each address an existing
	 * text by its id.
	 */
	public DmmInspectionRequest postUserText(String text) {
		DmmInspectionRequest req = new DmmInspectionRequest(this);
		req.setMethod("POST");
		req.setAppId("@app");
		req.setText(text);
		return req;
	}

	public DmmInspectionRequest deleteUserText(String textId) {
		DmmInspectionRequest req = new DmmInspectionRequest(this);
		req.setMethod("DELETE");
		req.setTextId(textId);
		req.setAppId("@app");
		return req;
	}
	
	public DmmThumbnailRequest requestThumbnail(String id, String size,
			boolean adjustVga) {
		DmmThumbnailRequest req = new DmmThumbnailRequest(this);
		req.setAppId("@app");
		// The single id is wrapped in a one-element list because setPid takes a list.
		List<String> pids = new ArrayList<String>();
		pids.add(id);
		req.setPid(pids);
		req.setSize(size);
		req.setAdjustVga(adjustVga);
		return req;
	}

	public DmmIgnorelistRequest requestIgnorelist(String guid,
			int startIndex, int count) {
		DmmIgnorelistRequest req = new DmmIgnorelistRequest(this);
		req.setMethod("GET");
		req.setGuid(guid);
		req.setSelector("@all");
		req.setStartIndex(startIndex);
		req.setCount(count);
		return req;
	}
}
