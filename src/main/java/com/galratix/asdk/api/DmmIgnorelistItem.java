package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Value object for DMM ignore list item
 *
 */
public class DmmIgnorelistItem implements Serializable {

	/** Serial version id */
	private static final long serialVersionUID = -1286815963632649133L;

	/** The user id of the person who own the ignore list */
	private String ownerId;

	/** The user id of the person who is ignored */
	private String targetId;

	/**
	 * Returns the user id of the person who own the ignore list
	 * 
	 * @return the ownerId
	 */
	@JSONHint(name = "id")
	public String getOwnerId() {
		// The owner is carried under the JSON key "id", not "ownerId". Renaming the hint breaks
		// decoding of server entries.
		return ownerId;
	}

	/**
	 * Sets the user id of the person who own the ignore list
	 * @param ownerId the ownerId to set
	 */
	@JSONHint(name = "id")
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Gets the user id of the person who is ignored
	 * 
	 * @return the targetId
	 */
	@JSONHint(name = "ignorelistId")
	public String getTargetId() {
		// The ignored user arrives under "ignorelistId".
		return targetId;
	}

	/**
	 * Sets the user id of the person who is ignored
	 * @param targetId the targetId to set
	 */
	@JSONHint(name = "ignorelistId")
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
