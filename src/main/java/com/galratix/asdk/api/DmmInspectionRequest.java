package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * REST request class for DMM inspection 
 *
 */
public class DmmInspectionRequest extends DmmRequest<DmmInspectionResponse> {

	/**
	 * Inspection depends on this app id
	 */
	private String appId = "@app";

	/** The target text id to check */
	private String textId; 

	/**
	 * Default Constructor
	 * 
	 * @param api the DMM API entry point
	 */
	public DmmInspectionRequest(DmmApi api) {
		super(api);
	}

	/**
	 * Gets the JSON for the request
	 * 
	 * @return the JSON for the request
	 */
	@Override
	protected String getJson() {
		// Adds nothing to the base class output.
		return super.getJson();
	}

	/**
	 * Gets the inspection response
	 * 
	 * @param response the HTTP response from the server
	 * @param context the context of the caller
	 * @return the response
	 */
	@Override
	protected DmmInspectionResponse getDmmResponse(HttpResponse response, Context context) {
		try {
			return new DmmInspectionResponse(this, response, context);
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
		builder.appendPath("inspection");
		// Gives inspection/@app by default, plus /{textId} when set. Values are appended without
		// percent-encoding.
		builder.appendEncodedPath(appId);
		if(textId != null) {
			builder.appendEncodedPath(textId);
		}

	}

	/**
	 * Gets the app id of user's text
	 * 
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Sets the app id of user's text
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Gets the target id of user's text
	 * 
	 * @return the textId
	 */
	public String getTextId() {
		return textId;
	}

	/**
	 * Sets the target id of user's text
	 * @param textId the textId to set
	 */
	public void setTextId(String textId) {
		this.textId = textId;
	}


	/**
	 * Gets the response format for the request
	 * @return the format
	 */
	String getFormat() {
		// The cast fails if something other than a String was put under "format".
		return (String)getParameters().get("format");
	}

	/**
	 * Sets the response format for the request
	 * @param format the format to set
	 */
	void setFormat(String format) {
		getParameters().put("format", format);
	}

	/**
	 * @return the text data
	 */
	public String getText() {
		// The text lives under the parameter key "data", not in a field, so this is null until
		// setText() is called.
		return (String)getParameters().get("data");
	}

	/**
	 * @param textData the textData to set
	 */
	public void setText(String textData) {
		this.getParameters().put("data", textData);
	}

}
