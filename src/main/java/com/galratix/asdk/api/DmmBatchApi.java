package com.galratix.asdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides DMM REST service requests via discrete API calls
 *
 */
public class DmmBatchApi extends DmmApi {

	/**
	 * Default Constructor
	 */
	DmmBatchApi() {
	}

	/**
	 * Request for a person's data
	 * 
	 * @param guid
	 *            the user id
	 * @return the DMM person instance
	 */
	public DmmPeopleRequest requestPerson(String guid) {
		// Each factory here only returns a configured request; nothing is sent. Only guid and
		// selector are set, so the HTTP method stays at the request's default.
		DmmPeopleRequest peopleReq = new DmmPeopleRequest(this);
		peopleReq.setGuid(guid);
		peopleReq.setSelector("@self");
		return peopleReq;
	}

	/**
	 * Request for a person's friends data
	 * 
	 * @param guid
	 *            the user id
	 * @return the DMM people instance
	 */
	public DmmPeopleRequest requestFriends(String guid) {
		DmmPeopleRequest peopleReq = new DmmPeopleRequest(this);
		peopleReq.setGuid(guid);
		// Differs from requestPerson only in the selector.
		peopleReq.setSelector("@friends");
		return peopleReq;
	}

	/**
	 * Request for a person's payment data
	 * 
	 * @param guid
	 *            the user id
	 * @param paymentId
	 *            the payment identifier
	 * @return the DMM payment instance
	 */
	public DmmPaymentRequest requestPayment(String guid, String paymentId) {
		DmmPaymentRequest paymentReq = new DmmPaymentRequest(this);
		paymentReq.setMethod("GET");
		paymentReq.setGuid(guid);
		paymentReq.setSelector("@self");
		paymentReq.setAppId("@app");
		paymentReq.setPaymentId(paymentId);
		return paymentReq;
	}

	/**
	 * Request for UGC moderation
	 * 
	 * @param text the text id parameter
	 * @return the DMM Inspection request
	 */
	public DmmInspectionRequest requestUserText(String text) {
		DmmInspectionRequest request = new DmmInspectionRequest(this);
		request.setMethod("GET");
		request.setTextId(text);
		request.setAppId("@app");
		return request;
	}

	/**
	 * Request for the ignore list
	 * 
	 * @param owner the user who owns the list
	 * @param startIndex the start index of the request
	 * @param count how many record to request 
	 * @return the DMM ignore list request
	 */
	public DmmIgnorelistRequest requestIgnorelist(String owner, int startIndex, int count) {
		DmmIgnorelistRequest request = new DmmIgnorelistRequest(this);
		// Paged listing: startIndex and count go into the request's parameter map, not the path.
		request.setMethod("GET");
		request.setGuid(owner);
		request.setSelector("@all");
		request.setStartIndex(startIndex);
		request.setCount(count);
		return request;
	}

	/**
	 * Request to check if a particular user is in the ignore list
	 * 
	 * @param owner the user who owns the ignore list
	 * @param target the user to be checked if on the ignore list
	 * @return the DMM ignore list request
	 */
	public DmmIgnorelistRequest checkIgnoredUserBy(String owner, String target) {
		DmmIgnorelistRequest request = new DmmIgnorelistRequest(this);
		request.setMethod("GET");
		request.setGuid(owner);
		request.setSelector("@all");
		// Setting pid appends the target to the path, so this asks about one user. No paging
		// values are set.
		request.setPid(target);
		return request;
	}

	/**
	 * Request for DMM posting Thumbnail image
	 * 
	 * @param url Image URL
	 * @param size Image size
	 * @param adjustVga Vga flag
	 * @return the DMM Thumbnail request
	 */
	public DmmThumbnailRequest requestThumbnail(String url, String size, boolean adjustVga) {
		DmmThumbnailRequest request = new DmmThumbnailRequest(this);
		request.setAppId("@app");
		// The request takes a list, so the single URL is wrapped in a one-element list.
		List<String> thumbnailUrl = new ArrayList<String>();
		thumbnailUrl.add(url);
		request.setPid(thumbnailUrl);
		request.setSize(size);
		request.setAdjustVga(adjustVga);
		return request;
	}

	/**
	 * Request for DMM posting
	 * 
	 * @param title
	 *            the message title
	 * @param body
	 *            the message body
	 * @param recipients
	 *            the recipients of the message, usually user ids
	 * @param urls
	 *            the attached urls
	 * @return the DMM message request
	 */
	public DmmMessageRequest postMessage(String title, String body, List<String> recipients, List<DmmUrl> urls) {
		DmmMessageRequest msgReq = new DmmMessageRequest(this);
		// Recipients and urls are passed on as given. Null or empty lists are not checked here.
		msgReq.setMethod("POST");
		DmmMessage msg = new DmmMessage();
		msg.setBody(body);
		msg.setTitle(title);
		msg.setRecipients(recipients);
		msg.setUrls(urls);
		msgReq.setMessage(msg);
		return msgReq;
	}
}
