package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.TypeReference;

import org.apache.http.HttpResponse;

/**
 * REST response class for DMM inspection 
 *
 */
public class DmmInspectionResponse extends DmmResponse<DmmInspectionRequest> {

	private List<DmmUserText> userTexts;

	/**
	 * Default Constructor
	 * 
	 * @param request the request so the response can access it if needed
	 * @param res the HTTP response
	 * @throws IOException thrown by the super class
	 */
	public DmmInspectionResponse(DmmInspectionRequest request, HttpResponse res, Context context) throws IOException {
		super(request, res, context);
	}

	/**
	 * Extract the user text json
	 */
	@Override
	protected void loadJson(String jsonBody) {
		// Reset first so getUserTexts() is empty rather than null when the call failed.
		userTexts = new ArrayList<DmmUserText>();

		if (isSuccess()) {
			JsonObject jsonObject = JSON.decode(jsonBody, JsonObject.class);
			List<DmmUserText> items = jsonObject.getEntry();

			if (items != null) {
				userTexts.addAll(items);
			}
		}
	}

	/**
	 * Gets list of the user text entries
	 * 
	 * @return the userTexts
	 */
	public List<DmmUserText> getUserTexts() {
		return userTexts;
	}

	/**
	 * Gets the JSON response from inspection request
	 *
	 */
	private static class JsonObject {

		/**
		 * No default, unlike the ignore list parser. When "entry" is absent this stays null, which
		 * the check in loadJson covers.
		 */
		private List<DmmUserText> entry;

		/**
		 * Gets user text from json response
		 *
		 * @return the entry
		 */
		@JSONHint(name="entry")
		public List<DmmUserText> getEntry() {
			return entry;
		}

		/**
		 * Sets the entries from the raw json value, an array or a single entry
		 * @param jsonValue the entry
		 */
		@JSONHint(name="entry", serialized=true)
		public void setEntryJson(String jsonValue) {
			// Accepts an array or a single object; one object becomes a one-element list.
			if (jsonValue != null) {
				String json = jsonValue.trim();
				if(json.startsWith("[")) {
					entry = JSON.decode(json, new TypeReference<ArrayList<DmmUserText>>() {});
				} else {
					entry = new ArrayList<DmmUserText>();
					entry.add(JSON.decode(json, DmmUserText.class));
				}
			}
		}
	}
}
