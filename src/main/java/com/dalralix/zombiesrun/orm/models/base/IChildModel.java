/*
 * Model saved by its parent, which calls setParent before addToDatabase.
 */
package com.dalralix.zombiesrun.orm.models.base;

public interface IChildModel extends IBaseModel {
	public void setParent(BaseModel parent);
}
