/*
 * A model saved under a parent, which BaseModel sets just before saving it.
 */
package com.dalralix.zombiesrun1.orm.models.base;

public interface IChildModel extends IBaseModel {
	void setParent(BaseModel parent);
}
