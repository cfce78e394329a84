package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * REST response class for DMM activity 
 *
 */
public class DmmActivityResponse extends DmmResponse<DmmActivityRequest> {

	/**
	 * Default Constructor
	 * 
	 * @param request the request so the response can access it if needed
	 * @param res the HTTP response
	 * @throws IOException thrown by the super class
	 */
	public DmmActivityResponse(DmmActivityRequest request, HttpResponse res, Context context) throws IOException {
		// The body of an activity response is never parsed, so this type adds no fields of its
		// own.
		super(request, res, context);
	}

	/**
	 * The activity response body is not read
	 */
	@Override
	protected void loadJson(String jsonBody) {
		
	}

}
