package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.core.util.Util;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * REST request class for DMM ignore list 
 *
 */
public class DmmIgnorelistRequest extends DmmRequest<DmmIgnorelistResponse> {

	/**
	 * No default. The owner must be set before the endpoint is built, because it forms the second
	 * path segment.
	 */
	private String guid;

	private String selector = "@all";

	/** The target user id to check */
	private String pid; 

	/**
	 * Default Constructor
	 * 
	 * @param api the DMM API entry point
	 */
	public DmmIgnorelistRequest(DmmApi api) {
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
	 * Gets the ignore list response
	 * 
	 * @param response the HTTP response from the server
	 * @param context the context of the caller
	 * @return the response
	 */
	@Override
	protected DmmIgnorelistResponse getDmmResponse(HttpResponse response, Context context) {
		try {
			return new DmmIgnorelistResponse(this, response, context);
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
		// Gives ignorelist/{guid}/@all, plus /{pid} when one user is checked. Segments are
		// appended without percent-encoding.
		builder.appendPath("ignorelist");
		builder.appendEncodedPath(guid);
		builder.appendEncodedPath(selector);

		if(pid != null) {
			builder.appendEncodedPath(pid);
		}

	}

	/**
	 * Gets the user id who own this list
	 * 
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Sets the user id who own this list
	 * @param guid the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Gets the selector for current request
	 * 
	 * @return the selector
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * Sets the selector for current request
	 * @param selector the selector to set
	 */
	public void setSelector(String selector) {
		this.selector = selector;
	}

	/**
	 * Gets the pid attribute of current request
	 * 
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * Sets the pid attribute of current request
	 * @param pid the pid to set
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Gets the response format for the request
	 * @return the format
	 */
	String getFormat() {
		// Stored in the shared parameter map rather than a field. The cast fails if something
		// other than a String was put under "format".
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
	 * Gets the maximum response count of the request
	 * 
	 * @return the count
	 */
	public int getCount() {
		// Read back from the parameter map, with 0 passed as the fallback.
		return Util.getInt(getParameters(), "count", 0);
	}

	/**
	 * Sets the maximum response count of the request
	 * 
	 * @param count the count to set
	 */
	public void setCount(int count) {
		// Boxed into the parameter map; setting it again overwrites the earlier value.
		this.getParameters().put("count", count);
	}

	/**
	 * Gets the response start index of the request
	 * 
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return Util.getInt(getParameters(), "startIndex", 0);
	}

	/**
	 * Sets the response start index of the request
	 * 
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.getParameters().put("startIndex", startIndex);
	}
}
