package com.dalralix.zombiesrun2.billing;

public interface IBillingManagerListener {
	/**
	 * Called when product or purchase information has changed
	 */
	void productInfoUpdated();
}
