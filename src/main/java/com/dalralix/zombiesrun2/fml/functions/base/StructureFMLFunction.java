/*
 * STRUCTURE takes a structure code from argument 0 and a level from argument 1, hands both to
 * BaseManager.hasStructure, and returns its answer unchanged.
 */
package com.dalralix.zombiesrun2.fml.functions.base;

import com.dalralix.zombiesrun2.managers.BaseManager;

import org.json.JSONArray;

public class StructureFMLFunction extends BaseFMLFunction {
	public StructureFMLFunction(BaseManager baseManager) {
		super(baseManager);
	}

	@Override
	public String getKey() {
		return "STRUCTURE";
	}

	@Override
	public boolean evaluate(JSONArray arguments) {
		String structureCode = this.getString(arguments);
		int level = this.getInteger(arguments, 1);
		
		return baseManager.hasStructure(structureCode, level);
	}
}
