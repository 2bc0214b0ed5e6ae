package com.dalralix.zombiesrun.orm.models.base;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.dalralix.zombiesrun.orm.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseModel implements IBaseModel {
	private static final boolean debugLog = false;
	private static final String TAG = "BaseModel";

	protected List<IChildModel> pendingChildren;


	protected abstract void addSelfToDatabase(DatabaseHelper dh);

	/**
	 * Self is inserted first so its generated id exists before each child is given this object as
	 * parent.
	 */
	public void addToDatabase(DatabaseHelper dh){
		addSelfToDatabase(dh);
		addChildrenToDatabase(dh);
	}
	/* set this as the parent of each pending child, then write the child to the db */
	public void addChildrenToDatabase(DatabaseHelper databaseHelper) {
		if(pendingChildren != null){
			for(IChildModel c: pendingChildren){
				c.setParent(this);
				c.addToDatabase(databaseHelper);
			}
		}
	}
	public void addChild(IChildModel toAdd){
		if(pendingChildren == null)
			pendingChildren = new ArrayList<IChildModel>();
		pendingChildren.add(toAdd);
	}

	// First element of the list, or null if it is empty; logs when the list is empty or has more than one element.
	protected static <T> T onlyOrNull(List<T> list) {
		if(list.size() == 0) {
			Log.w(TAG, "onlyOrNull found no object, returning null");
			return null;
		} else if(list.size() > 1) {
			Log.e(TAG, "onlyOrNull found more than one object!");
		}

		return list.get(0);
	}

	// Count from the first column of the first row; 0 if reading the results fails.
	protected static int getCount(GenericRawResults<String[]> results) {
		int count = 0;
		try{
			count = Integer.parseInt(results.getResults().get(0)[0]);
		} catch (SQLException e){
			Log.e(TAG, "Exception in getCount", e);
		}		
		return count;
	}

	// First column of the first row, or null if there is none.
	protected static String getOneString(List<String[]> results) {
		String str = null;
		if (results.size() != 0) {
			String[] strings = results.get(0);
			if (strings.length != 0)
				str = strings[0]; 
		}
		return str;
	}

	protected static String getOneString(GenericRawResults<String[]> results) {
		String str = null;

		try{
			List<String[]> tmp = results.getResults();
			str = getOneString(tmp);
		} catch (SQLException e){
			Log.e(TAG, "Exception in getOneString", e);
		}

		return str;
	}

	/**
	 * Returns null both when there is no row and when the value is not a number, since
	 * parseInt(null) also throws NumberFormatException.
	 */
	protected static Integer getOneInteger(GenericRawResults<String[]> results) {
		Integer i = null;
		try{
			String s = getOneString(results);
			i = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			// not a number: return null
		}
		return i;
	}

	protected static Integer getOneInteger(List<String[]> results) {
		Integer i = null;
		try{
			String s = getOneString(results);
			i = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			// not a number: return null
		}
		return i;
	}

}
