/*
 * Turns FML into English requirement text. extractFunctions flattens a tree into its function
 * leaves, and extractFailingFunctions keeps the leaves the shared engine evaluates as false on
 * their own. explain then joins one phrase per leaf after "Requires ".
 */
package com.dalralix.zombiesrun2.fml;

import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FMLExplainer {
	public static String explain(String jfml) {
		String failExplanation;
		try {
			JSONObject fml = new JSONObject(jfml);
			List<JFMLWrapper> functions = extractFunctions(fml);
			failExplanation = explain(functions);
		} catch (JSONException e) {
			e.printStackTrace();
			failExplanation = "There is a data problem with this object.";
		}
		return failExplanation;
	}

	/**
	 * Joins phrases as "Requires a, b and c" for three leaves and "Requires a" for one; an empty
	 * list gives "Requires ".
	 */
	public static String explain(List<JFMLWrapper> functions)
			throws JSONException {
		StringBuilder sb = new StringBuilder();
		sb.append("Requires ");
		List<String> requirements = new ArrayList<String>(functions.size());
		for (JFMLWrapper func : functions) {
			// Any inverted STRUCTURE leaf replaces the whole message, no matter what the other
			// leaves are.
			if (func.getFunctionName().equals("STRUCTURE") && func.isInverted()) {
				return "Only one per base allowed";
			} else {
				requirements.add(explainFunction(func));
			}
		}
		// Trace for [a,b,c]: append a, two left so ", "; append b, one left so " and "; append c,
		// none left so stop.
		while (requirements.size() > 0) {
			sb.append(requirements.remove(0));
			if (requirements.size() == 0)
				break;
			if (requirements.size() == 1) {
				sb.append(" and ");
			} else {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	private static String explainFunction(JFMLWrapper func)
			throws JSONException {
		String s;
		String functionName = func.getFunctionName();
		if (functionName.equals("POPULATION")) {
			int arg = func.getArguments().getInt(0);
			s = "population at least " + arg;
		} else if (functionName.equals("DEFENCE")) {
			// Uses toString, so the argument may be any JSON value, not only a number.
			String arg = func.getArguments().get(0).toString();
			s = arg + "% defence rating";
		} else if (functionName.equals("STRUCTURE")) {
			String code = func.getArguments().getString(0);
			int level = func.getArguments().getInt(1);
			// The code "QUAD" is special-cased to fixed text and skips the structure lookup.
			if (code.equals("QUAD")) {
				s = "upgrade Janine's farmhouse to level " + level;
			} else {	
				Structure structure = StructureProvider.INSTANCE.getStructureByCode(code);
				// If the provider does not know the code, the raw code is shown.
				if (structure == null) {
					s = "level " + level + " " + code;
				} else {
					String name = structure.getName().toLowerCase(Locale.getDefault());
					s = "level " + level + " " + name;
				}
			}
		} else s = "more";
		return s;
	}
	
	/**
	 * Depth-first search with an explicit stack; the left child is pushed before the right and the
	 * right is popped first, so for and(A,B) the list is [B, A]. Inversion on sub-expressions is
	 * ignored here.
	 */
	static List<JFMLWrapper> extractFunctions(JSONObject fml)
			throws JSONException {
		List<JFMLWrapper> functions = new ArrayList<JFMLWrapper>();
		List<JSONObject> stillToSearch = new ArrayList<JSONObject>();
		stillToSearch.add(fml);
		while (stillToSearch.size() > 0) {
			JSONObject next = stillToSearch.remove(stillToSearch.size() - 1);
			JFMLWrapper expr = new JFMLWrapper(next);
			switch (expr.getType()) {
			case FUNCTION:
				functions.add(expr);
				break;
			case OPERATOR:
				stillToSearch.add(expr.getLeftHandSide());
				stillToSearch.add(expr.getRightHandSide());
				break;
			case SUBEXPRESSION:
				stillToSearch.add(expr.getInnerExpression());
				break;
			case EMPTY:
				break;
			}
		}
		return functions;
	}
	
	static List<JFMLWrapper> extractFailingFunctions(JSONObject fml) throws JSONException {
		List<JFMLWrapper> failingFunctions = new ArrayList<JFMLWrapper>();
		List<JFMLWrapper> functions = extractFunctions(fml);
		for (JFMLWrapper f : functions) {
			// Each leaf is evaluated in isolation, without its enclosing operators or
			// sub-expression inversions, so a leaf inside a satisfied "or" is still listed when it
			// is false by itself.
			if (!ZombiesRunMainActivity.getFMLEngine().evaluateFML(f.getJSON())) {
				failingFunctions.add(f);
			}
		}
		return failingFunctions;
	}
}
