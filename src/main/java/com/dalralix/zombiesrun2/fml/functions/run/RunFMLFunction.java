/*
 * Base class for condition functions that test a single run, holding the run record and the
 * database helper that subclasses pass into its queries.
 */
package com.dalralix.zombiesrun2.fml.functions.run;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.fml.functions.AbstractFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;

abstract class RunFMLFunction extends AbstractFMLFunction implements FMLFunction {
	
	protected RunRecord runRecord;
	protected DatabaseHelper databaseHelper;
	
	public RunFMLFunction(RunRecord runRecord, DatabaseHelper databaseHelper){
		this.runRecord = runRecord;
		this.databaseHelper = databaseHelper;
	}
	
}
