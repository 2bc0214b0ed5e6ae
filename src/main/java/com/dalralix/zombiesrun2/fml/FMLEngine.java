/*
 * Evaluates FML expression trees encoded as JSON against a registry that maps names to functions.
 * The constructor registers four functions that need no context. Each configureFor call adds
 * functions bound to player, base, run, mission or starting-decision data. evaluateFML recurses
 * over the tree, using key "a" to choose how each node is handled: O is and/or with children "l"
 * and "r", S is a sub-expression "e", F is a named function with arguments "r", and E is empty. In
 * O, S and F nodes, "i" set to 1 inverts the result.
 */
package com.dalralix.zombiesrun2.fml;

import android.util.Log;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.fml.functions.AlwaysFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.DateFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.FMLFunction;
import com.dalralix.zombiesrun2.fml.functions.HourBeforeFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.WeekdayFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.base.DefenceFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.base.MoraleFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.base.PopulationCapFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.base.PopulationFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.base.StructureFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.mission.SceneFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.player.LastMissionFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.player.MissionFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.run.SceneThisRunFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.startingdecision.StartingDecisionFMLFunction;
import com.dalralix.zombiesrun2.managers.BaseManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FMLEngine{
	
	/**
	 * One function per key; registering a second function with the same key replaces the first.
	 */
	private HashMap<String, FMLFunction> registeredFunctions;

	public FMLEngine(){
		registeredFunctions = new HashMap<String, FMLFunction>();
		//Register all default functions
		registerFunction(new AlwaysFMLFunction());
		registerFunction(new DateFMLFunction());
		registerFunction(new HourBeforeFMLFunction());
		registerFunction(new WeekdayFMLFunction());
	}
	
	public void configureForPlayer(Player player,DatabaseHelper dataHelper){
		registerFunction(new MissionFMLFunction(player,dataHelper));
		registerFunction(new LastMissionFMLFunction(player,dataHelper));
	}
	
	public void configureForBaseManager(BaseManager baseManager){
		registerFunction(new DefenceFMLFunction(baseManager));
		registerFunction(new MoraleFMLFunction(baseManager));
		registerFunction(new PopulationCapFMLFunction(baseManager));
		registerFunction(new PopulationFMLFunction(baseManager));
		registerFunction(new StructureFMLFunction(baseManager));
	}
	
	public void configureForRun(RunRecord runRecord,DatabaseHelper dataHelper){
		registerFunction(new SceneThisRunFMLFunction(runRecord, dataHelper)); 
	}
	
	public void configureForMission(MissionRecord missionRecord, DatabaseHelper databaseHelper) {
		registerFunction(new SceneFMLFunction(missionRecord, databaseHelper));
	}
	
	public void configureForStartingDecision(HashMap<String,String> decisionsMap){
		registerFunction(new StartingDecisionFMLFunction(decisionsMap));
	}
	
	public void registerFunction(FMLFunction newFunction){
		// Stored under getKey, while evaluation looks up the node's "n" value, so the key must
		// match the function names used in the FML.
		registeredFunctions.put(newFunction.getKey(), newFunction);
	}
	
	/**
	 * A string that does not parse as JSON evaluates to false.
	 */
	public boolean evaluateFML(String fmlString){
		JSONObject jfml;
		try {
			jfml = new JSONObject(fmlString);
		} catch (JSONException e) {
			Log.e("FMLEngine","Couldn't decode fml JSON into a JSONObject.");
			e.printStackTrace();
			return false;
		}
		
		return evaluateFML(jfml);
	}
	
	/**
	 * Example: {"a":"O","t":"and","l":{"a":"F","n":"X","i":0,"r":[]},"r":{"a":"E"}} gives X's
	 * result AND true; if X is not registered, the left side is false and so is the whole
	 * expression.
	 */
	public boolean evaluateFML(JSONObject jfml){
		try{
			// Two things we care about, the expression type and the inverted
			if(jfml.getString("a").equals("O")){
				// This is an operation, either a and or a or
				if(jfml.getString("t").equals("and")){
					// The && and || short-circuit, so the right child is not evaluated once the
					// left decides the result.
					return evaluateFML(jfml.getJSONObject("l")) && evaluateFML(jfml.getJSONObject("r"));
				}else if(jfml.getString("t").equals("or")){
					return evaluateFML(jfml.getJSONObject("l")) || evaluateFML(jfml.getJSONObject("r"));
				}else{
					Log.e("FMLEngine","Unrecognized operator on FMLEngine evaluation. Operator: \""+jfml.getString("t")+"\"");
					return false;
				}
			}else if(jfml.getString("a").equals("S")){
				// This is a SubExpression
				if(jfml.getInt("i") == 1){
					// This is an inverted sub expression
					return !evaluateFML(jfml.getJSONObject("e"));
				}else{
					// "i" is read with getInt, so a missing "i" throws and the subtree becomes
					// false even when no inversion was intended.
					return evaluateFML(jfml.getJSONObject("e"));
				}
			}else if(jfml.getString("a").equals("F")){
				// This is a function!
				String nameFunction = jfml.getString("n");
				// For an unregistered name, the branches below return false, or true when
				// inverted, which is the same as treating the function as false before inversion.
				FMLFunction function = registeredFunctions.get(nameFunction);
				if(function != null){
					// We found a function that can answer this query!
					if(jfml.getInt("i") == 1){
						// Need to invert the function 
						return !function.evaluate(jfml.getJSONArray("r"));
					}else{
						// The "r" arguments array is passed to the function as it is.
						return function.evaluate(jfml.getJSONArray("r"));
					}
				}else{
					// We have no defined function to answer this query
					if(jfml.getInt("i") == 1){
						// inverted, so ignore and return true
						return true;
					}else{
						// Not inverted, so ignore, and return false
						return false;
					}
				}
			}else if(jfml.getString("a").equals("E")){
				// Ignore empty functions!
				return true;
			}else{
				// An unknown node type is logged and evaluates to false.
				Log.e("FMLEngine","Unrecognized expression on FMLEngine evaluation. Expresion: \""+jfml.getString("a")+"\"");
				return false;
			}
		}catch(JSONException e){
			Log.e("FMLEngine","Couldn't decode fml JSON into a JSONObject.");
			e.printStackTrace();
			// The catch is per call, so a malformed inner node only becomes false at its own
			// level; an enclosing S node with i=1 then turns it into true.
			return false;
		}
	}
}
