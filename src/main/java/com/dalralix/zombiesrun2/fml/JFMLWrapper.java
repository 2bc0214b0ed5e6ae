/*
 * Parsed view of a single FML node. The constructor reads key "a" and fills only the fields that
 * belong to that node kind, leaving the rest null or false. An unknown node type or operator
 * throws JSONException, whereas FMLEngine logs such input and returns false.
 */
package com.dalralix.zombiesrun2.fml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JFMLWrapper {
	/**
	 * The raw node is kept so FMLExplainer can re-evaluate a leaf on its own through getJSON.
	 */
	JSONObject mJSON;
	private ExpressionType mType;
	private JSONObject mLeftHandSide;
	private JSONObject mRightHandSide;
	private JSONObject mInnerExpression;
	private String mFunctionName;
	private JSONArray mArguments;
	private OperatorType mOperatorType;
	/**
	 * Set only for S and F nodes; stays false for O and E.
	 */
	private boolean mIsInverted;

	public enum ExpressionType {
		OPERATOR, SUBEXPRESSION, FUNCTION, EMPTY
	}

	public enum OperatorType {
		AND, OR
	}

	/**
	 * Only this level is parsed: children stay raw JSONObjects, so a malformed child is found only
	 * when it is wrapped later.
	 */
	public JFMLWrapper(JSONObject json) throws JSONException {
		mJSON = json;
		String expressionTypeChar = json.getString("a");
		if (expressionTypeChar.equals("O")) {
			mType = ExpressionType.OPERATOR;
			mLeftHandSide = json.getJSONObject("l");
			mRightHandSide = json.getJSONObject("r");
			String op = json.getString("t");
			if (op.equals("and"))
				mOperatorType = OperatorType.AND;
			else if (op.equals("or"))
				mOperatorType = OperatorType.OR;
			else
				throw new JSONException(
						"FML expression operator type is unrecognised: " + op);
		} else if (expressionTypeChar.equals("S")) {
			mType = ExpressionType.SUBEXPRESSION;
			mInnerExpression = json.getJSONObject("e");
			// As in FMLEngine, a missing "i" throws here, which makes the whole wrap fail.
			mIsInverted = json.getInt("i") == 1;
		} else if (expressionTypeChar.equals("F")) {
			mType = ExpressionType.FUNCTION;
			mFunctionName = json.getString("n");
			mArguments = json.getJSONArray("r");
			mIsInverted = json.getInt("i") == 1;
		} else if (expressionTypeChar.equals("E")) {
			mType = ExpressionType.EMPTY;
		} else {
			throw new JSONException(
					"FML expression type is unrecognised: " + expressionTypeChar);
		}
	}

	public ExpressionType getType() {
		return mType;
	}

	public JSONObject getLeftHandSide() {
		return mLeftHandSide;
	}

	public JSONObject getRightHandSide() {
		return mRightHandSide;
	}

	public JSONObject getInnerExpression() {
		return mInnerExpression;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	public JSONArray getArguments() {
		return mArguments;
	}
	
	public OperatorType getOperatorType() {
		return mOperatorType;
	}
	
	public boolean isInverted() {
		return mIsInverted;
	}
	
	public JSONObject getJSON() {
		return mJSON;
	}
}
