/*
 * Contract for models that write themselves, and anything they own, to the database.
 */
package com.dalralix.zombiesrun.orm.models.base;

import com.dalralix.zombiesrun.orm.DatabaseHelper;

public interface IBaseModel {
	void addToDatabase(final DatabaseHelper dh);
}
