/*
 * Callback contract notified with the request type whose items were fetched successfully.
 */
package com.dalralix.zombiesrun2.data;

import com.dalralix.zombiesrun2.utils.web.JSONRequest;

public interface IDataListener {
	public void dataManagerSuccessfullyFetchedItems(JSONRequest.TYPE dataType);
}
