package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Value object for DMM address
 *
 */
public class DmmAddress implements Serializable {

	/**
	 * Fixed so earlier serialized addresses stay readable. The single field maps to the JSON key
	 * "formatted" in both directions.
	 */
	private static final long serialVersionUID = 6079625000094485392L;
	private String formatted;

	/**
	 * Gets the formatted postal address of the person
	 * 
	 * @return the formatted address
	 */
	@JSONHint(name = "formatted")
	public String getFormatted() {
		return formatted;
	}

	/**
	 * Sets the formatted postal address of the person
	 * @param formatted the address to set
	 */
	@JSONHint(name = "formatted")
	public void setFormatted(String formatted) {
		this.formatted = formatted;
	}
}
