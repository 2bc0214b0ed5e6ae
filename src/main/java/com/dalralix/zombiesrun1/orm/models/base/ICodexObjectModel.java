package com.dalralix.zombiesrun1.orm.models.base;

/**
 * Exposes a name and a code for an object.
 */
public interface ICodexObjectModel {
	String getName();
	String getCode();
}
