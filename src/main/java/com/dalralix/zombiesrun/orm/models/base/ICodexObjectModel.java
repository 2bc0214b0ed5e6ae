package com.dalralix.zombiesrun.orm.models.base;

/* a codex object identified by a code and a name */

public interface ICodexObjectModel {

	/**
	 * Name shown alongside the identifying code.
	 */
	public String getName();
	public String getCode();
}
