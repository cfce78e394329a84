package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Value object for DMM activity
 */
public class DmmActivity implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier still deserialize; change it only when the field
	 * layout changes incompatibly.
	 */
	private static final long serialVersionUID = 5231024325114006086L;
	/**
	 * Each JSON key matches its field name, and the hints on both getter and setter keep encoding
	 * and decoding on the same key.
	 */
	private String title;
	private String url;
	private String mobileUrl;
	private String touchUrl;

	/**
	 * Gets the DMM activity title
	 * 
	 * @return the title
	 */
	@JSONHint(name = "title")
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the DMM activity title
	 * @param title the title to set
	 */
	@JSONHint(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets the action url
	 * 
	 * @return the url
	 */
	@JSONHint(name = "url")
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the action url
	 * @param url the url to set
	 */
	@JSONHint(name = "url")
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the activity url for mobile
	 * 
	 * @return the mobileUrl
	 */
	@JSONHint(name = "mobileUrl")
	public String getMobileUrl() {
		return mobileUrl;
	}

	/**
	 * Sets the activity url for mobile
	 * 
	 * @param mobileUrl the mobileUrl to set
	 */
	@JSONHint(name = "mobileUrl")
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	/**
	 * Gets the activity url for touch device
	 * 
	 * @return the touchUrl
	 */
	@JSONHint(name = "touchUrl")
	public String getTouchUrl() {
		return touchUrl;
	}

	/**
	 * Sets the activity url for touch device
	 * 
	 * @param touchUrl the touchUrl to set
	 */
	@JSONHint(name = "touchUrl")
	public void setTouchUrl(String touchUrl) {
		this.touchUrl = touchUrl;
	}

}
