/*
 * Base for ORM models that save themselves and then any queued children, plus static helpers that
 * pull one value out of raw query results. addToDatabase runs the subclass's addSelfToDatabase
 * first, then walks pendingChildren, setting each child's parent to this model just before saving
 * that child. The helpers log an SQLException and fall back to null, or to 0 for getCount.
 */
package com.dalralix.zombiesrun1.orm.models.base;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel implements IBaseModel {
	private static final String TAG = "BaseModel";
	private final static boolean debugLog = false;
	/**
	 * Children queued by addChild. It stays null until the first child is added, and
	 * addChildrenToDatabase reads it.
	 */
	protected List<IChildModel> pendingChildren;
	
	/**
	 * Saves self before the children, so each child is written only after its parent, and after
	 * setParent has pointed it at this model.
	 */
	public void addToDatabase(DatabaseHelper db) {
		addSelfToDatabase(db);
		addChildrenToDatabase(db);
	}
	
	protected abstract void addSelfToDatabase(DatabaseHelper db);
	
	public void addChildrenToDatabase(DatabaseHelper db) {
		// A null list means no child was ever queued, so nothing is written.
		if (pendingChildren != null)
			for (IChildModel child : pendingChildren) {
				child.setParent(this);
				child.addToDatabase(db);
			}
	}
	
	public void addChild(IChildModel child) {
		if (pendingChildren == null) {
			pendingChildren = new ArrayList<IChildModel>();
		}
		pendingChildren.add(child);
	}
	
	/**
	 * Returns the first object in the list, or null if there are no objects in the list.
	 * Good for checking if there are any objects of the given type in the database.
	 */
	protected static <T> T onlyOrNull(List<T> list) {
		T ret = null;
		if (list.size() == 0) {
			ret = null;
		} else {
			// More than one row is only logged, not rejected, and the first element is still
			// returned.
			if (list.size() > 1) {
				Log.e(TAG, "onlyOrNull found more than one object!");
			}
			ret = list.get(0);
		}
		return ret;
	}
	
	/**
	 * Reads the first cell of the first row as an int. For example, a COUNT(*) row {"7"} gives 7,
	 * and an SQLException is logged and yields 0.
	 */
	protected static int getCount(GenericRawResults<String[]> countQRes) {
		int ret = 0;
		try {
			ret = Integer.parseInt(countQRes.getResults().get(0)[0]);
		} catch (SQLException e) {
			Log.e(TAG, "Exception in getCount", e);
		}
		return ret;
	}
	
	/**
	 * Returns the first cell of the first row, or null when there are no rows or the first row has
	 * no columns.
	 */
	protected static String getOneString(List<String[]> results) {
		String ret = null;
		if (results.size() == 0) {
			ret = null;
		} else {
			String[] resultArray = results.get(0);
			if (resultArray.length == 0) {
				ret = null;
			} else {
				ret = resultArray[0];
			}
		}
		return ret;
	}
	
	/**
	 * Fetches the rows and then applies the list overload. An SQLException is logged and gives
	 * null.
	 */
	protected static String getOneString(GenericRawResults<String[]> QRes) {
		String ret = null;
		try {
			List<String[]> results = QRes.getResults();
			ret = getOneString(results);
		} catch (SQLException e) {
			Log.e(TAG, "Exception in getOneString", e);
		}
		return ret;
	}
	
	/**
	 * A null or non-numeric string makes Integer.parseInt throw NumberFormatException, which is
	 * caught, so the result is null. For example, {"42"} gives 42, while {"abc"} or no rows gives
	 * null.
	 */
	protected static Integer getOneInteger(GenericRawResults<String[]> QRes) {
		Integer ret = null;
		String oneStringRes = getOneString(QRes);
		try {
			ret = Integer.parseInt(oneStringRes);
		} catch (NumberFormatException e) { 
			//q doesn't return an integer, ret is null
		}
		return ret;
	}
	
	/**
	 * List form of the same parse, with the same null result for empty or non-numeric results.
	 */
	protected static Integer getOneInteger(List<String[]> QRes) {
		Integer ret = null;
		String oneStringRes = getOneString(QRes);
		try {
			ret = Integer.parseInt(oneStringRes);
		} catch (NumberFormatException e) { 
			//q doesn't return an integer, ret is null
		}
		return ret;
	}
}
