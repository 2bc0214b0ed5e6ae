/*
 * A package-private parent for conditions on base state; each subclass queries the BaseManager
 * passed in at construction whenever it is evaluated.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;
import com.dalralix.zombiesrun2.managers.BaseManager;

abstract class BaseFMLFunction extends AbstractFMLFunction implements FMLFunction {
	protected BaseManager baseManager;

	public BaseFMLFunction(BaseManager baseManager) {
		this.baseManager = baseManager;
	}
}
