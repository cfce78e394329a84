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
 * REST response class for DMM ignore list 
 *
 */
public class DmmIgnorelistResponse extends DmmResponse<DmmIgnorelistRequest> {

	private List<DmmIgnorelistItem> ignorelist;
	private int itemsPerPage;
	private int totalResults;
	private int startIndex;

	/**
	 * Default Constructor
	 * 
	 * @param request the request so the response can access it if needed
	 * @param res the HTTP response
	 * @throws IOException thrown by the super class
	 */
	public DmmIgnorelistResponse(DmmIgnorelistRequest request, HttpResponse res, Context context) throws IOException {
		super(request, res, context);
	}

	/**
	 * Extract the ignore list json
	 */
	@Override
	protected void loadJson(String jsonBody) {
		// Reset first so getIgnorelist() is never null after loading, even when the call failed.
		// The counts then stay 0.
		ignorelist = new ArrayList<DmmIgnorelistItem>();

		if (isSuccess()) {
			JsonObject jsonObject = JSON.decode(jsonBody, JsonObject.class);
			// Paging numbers are copied as sent; a missing key leaves them at 0.
			totalResults = jsonObject.getTotalResults();
			itemsPerPage = jsonObject.getItemsPerPage();
			startIndex = jsonObject.getStartIndex();
			List<DmmIgnorelistItem> items = jsonObject.getIgnorelist();

			if (items != null) {
				ignorelist.addAll(items);
			}
		}
	}

	/**
	 * Gets list of the ignore list
	 * 
	 * @return the ignore list
	 */
	public List<DmmIgnorelistItem> getIgnorelist() {
		return ignorelist;
	}

	/**
	 * Gets how many item per page
	 * 
	 * @return the itemsPerPage
	 */
	public int getItemsPerPage() {
		return itemsPerPage;
	}

	/**
	 * Gets how many total results
	 * 
	 * @return the totalResults
	 */
	public int getTotalResults() {
		return totalResults;
	}

	/**
	 * Gets how many start index
	 * 
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Gets the JSON response from ignore list request
	 *
	 */
	private static class JsonObject {

		private int totalResults;
		private int startIndex;
		private int itemsPerPage;
		/**
		 * Starts empty, so a response without "entry" yields an empty list rather than null.
		 */
		private List<DmmIgnorelistItem> entry = new ArrayList<DmmIgnorelistItem>();

		/**
		 * Gets total number of entry
		 * 
		 * @return the totalResults
		 */
		public int getTotalResults() {
			return totalResults;
		}

		/**
		 * Sets total number of entry
		 * @param totalResults the totalResults to set
		 */
		public void setTotalResults(int totalResults) {
			this.totalResults = totalResults;
		}

		/**
		 * Gets total number of the start entry
		 * 
		 * @return the startIndex
		 */
		public int getStartIndex() {
			return startIndex;
		}

		/**
		 * Sets total number of the start entry
		 * @param startIndex the startIndex to set
		 */
		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		/**
		 * Gets the number of entry per page
		 * 
		 * @return the itemsPerPage
		 */
		public int getItemsPerPage() {
			return itemsPerPage;
		}

		/**
		 * Sets the number of entry per page
		 * @param itemsPerPage the itemsPerPage to set
		 */
		public void setItemsPerPage(int itemsPerPage) {
			this.itemsPerPage = itemsPerPage;
		}

		/**
		 * Gets ignore list items from json response
		 *
		 * @return the entry
		 */
		public List<DmmIgnorelistItem> getIgnorelist() {
			return entry;
		}

		/**
		 * Sets the entries from the raw json value, an array or a single entry
		 * @param jsonValue the entry
		 */
		@JSONHint(name="entry", serialized=true)
		public void setEntryJson(String jsonValue) {
			// serialized=true hands over the raw JSON text of "entry", so the server may send
			// either an array or one object. An array of two objects gives two items; a lone
			// object gives a list of one.
			if (jsonValue != null) {
				String json = jsonValue.trim();
				// Only the first non-blank character decides the shape.
				if(json.startsWith("[")) {
					entry = JSON.decode(json, new TypeReference<ArrayList<DmmIgnorelistItem>>() {});
				} else {
					entry = new ArrayList<DmmIgnorelistItem>();
					entry.add(JSON.decode(json, DmmIgnorelistItem.class));
				}
			}
		}
	}
}
