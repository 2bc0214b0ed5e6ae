/*
 * Contract for any model that can write itself to the database through a DatabaseHelper.
 */
package com.dalralix.zombiesrun1.orm.models.base;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;

public interface IBaseModel {
	void addToDatabase(DatabaseHelper db);
}
