package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * REST request class for DMM activity 
 *
 */
public class DmmActivityRequest extends DmmRequest<DmmActivityResponse> {

	/** Activity depends on this user parameter */
	private String guid = "@me";

	/** 
	 * Activity depends on this parameter 
	 */
	private String selector = "@self";

	/**
	 * Activity depends on this parameter
	 */
	private String appId;

	/** The activity to pass to DMM server*/
	private DmmActivity activity;

	/**
	 * Default Constructor
	 * 
	 * @param api
	 */
	public DmmActivityRequest(DmmApi api) {
		super(api);
	}

	/**
	 * Gets the JSON for the request
	 * 
	 * @return the JSON for the activity
	 */
	@Override
	protected String getJson() {
		// Only the activity object is encoded as the body; guid, selector and appId go into the
		// path, not the JSON.
		return getJsonEncoder().format(activity);
	}

	/**
	 * Gets the activity response
	 * 
	 * @param response the HTTP response from the server
	 * @param context the context of the caller
	 * @return the response
	 */
	@Override
	protected DmmActivityResponse getDmmResponse(HttpResponse response, Context context) {
		try {
			// A failure here is printed and rethrown unchecked, so callers see a RuntimeException
			// with the IOException as its cause.
			return new DmmActivityResponse(this, response, context);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Build the end point URL for the request
	 * 
	 * @param builder URI of the request
	 */
	@Override
	protected void buildEndpoint(Uri.Builder builder) {
		// With the defaults this gives activities/@me/@self, and a set appId adds a fourth
		// segment. Values are appended without percent-encoding, so they must already be URL-safe.
		builder.appendPath("activities");
		builder.appendEncodedPath(guid);
		builder.appendEncodedPath(selector);
		// A null appId leaves the path at three segments.
		if(appId != null) {
			builder.appendEncodedPath(appId);
		}

	}

	/**
	 * Gets the guid that the activity is requesting
	 * 
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Sets the guid that the activity is requesting
	 * @param guid the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Gets the selector for activity
	 * 
	 * @return the selector
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * Sets the selector for activity
	 * @param selector the selector to set
	 */
	public void setSelector(String selector) {
		this.selector = selector;
	}

	/**
	 * Gets the app id that this activity belongs to
	 * 
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Sets the app id that this activity belongs to
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Gets the activity to be sent to the DMM server
	 * 
	 * @return the activity
	 */
	public DmmActivity getActivity() {
		return activity;
	}

	/**
	 * Sets the activity to be sent to the DMM server
	 * @param activity the activity to set
	 */
	public void setActivity(DmmActivity activity) {
		this.activity = activity;
	}

}
