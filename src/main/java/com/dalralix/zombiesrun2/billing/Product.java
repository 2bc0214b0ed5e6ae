package com.dalralix.zombiesrun2.billing;

/**
 * A content pass offered in the store, as Google Play describes it. The code is the pass code
 * (the SKU without its prefix).
 */
public class Product {

	public String name;
	public String description;
	public String price;
	public boolean purchased;

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
