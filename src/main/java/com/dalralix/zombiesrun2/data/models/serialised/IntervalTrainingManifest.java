/*
 * Turns an interval training manifest JSON into lookup tables of weighted variant maps: slices and
 * kill counts keyed by name, and updates and instructions keyed by a type and value pair. All
 * tables are filled once in the constructor and then only read. A ClipEntry passed to
 * getVariantMap fetches the weights for one clip, and one passed to getClipTypeValues lists the
 * values under a type. getDurations reads instruction values as numbers. Maps are handed out
 * directly, so a caller's edits change the manifest.
 */
package com.dalralix.zombiesrun2.data.models.serialised;

import android.util.Log;

import com.google.gson.Gson;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun2.game.intervaltraining.ClipEntry;
import com.dalralix.zombiesrun2.game.intervaltraining.VariantMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IntervalTrainingManifest
{
	public static final String TAG = "IntervalTrainingManifest";

	public static final boolean DLOG = false;
	public static final boolean DLOG_GSON = false;
	public static final boolean DLOG_GSON_INSTRUCTIONS = false;
	public static final boolean DLOG_GSON_KILLCOUNTS = false;
	public static final boolean DLOG_GSON_SLICES = false;
	public static final boolean DLOG_GSON_UPDATES = false;
        
	private HashMap<TypedSceneDescriptor, VariantMap> instructions = new HashMap<>();
	private HashMap<TypedSceneDescriptor, VariantMap> updates = new HashMap<>();
	private HashMap<String, VariantMap> slices = new HashMap<>();
	private HashMap<String, Double> killCounts = new HashMap<>();
	private HashMap<String, ArrayList<Double>> validDurations = new HashMap<>();
        
	/**
	 * Gson fills the tree by matching field names to JSON keys; each loop below iterates one of
	 * those maps directly, so slices, killCounts, updates and instructions must all be present or
	 * the constructor throws.
	 */
	public IntervalTrainingManifest(String json)
	{
		Gson gson = new Gson();
		ManifestJsonTree manifestTree = gson.fromJson(json, ManifestJsonTree.class);

		for (Map.Entry<String, HashMap<String, Double>> entry : manifestTree.slices.entrySet())
		{
			slices.put(entry.getKey(), new VariantMap(entry.getValue()));
		}

		for (Map.Entry<String, Double> entry : manifestTree.killCounts.entrySet())
		{
			killCounts.put(entry.getKey(), entry.getValue());
		}

		// Flattens two levels into descriptor keys: an updates entry A holding 5 holding v: 1.0
		// yields descriptor (A, 5) with weights {v: 1.0}.
		for (Map.Entry<String, HashMap<String, HashMap<String, Double>>> entry : manifestTree.updates.entrySet())
		{
			for (Map.Entry<String, HashMap<String, Double>> variants : entry.getValue().entrySet())
			{
				TypedSceneDescriptor descriptor = new TypedSceneDescriptor(entry.getKey(), variants.getKey());
				updates.put(descriptor, new VariantMap(variants.getValue()));
			}
		}

		for (Map.Entry<String, HashMap<String, HashMap<String, HashMap<String, Double>>>> entry : manifestTree.instructions.entrySet())
		{
			// Get "TIME" values
			for (Map.Entry<String, HashMap<String, Double>> variants : entry.getValue().get("TIME").entrySet())
			{
				TypedSceneDescriptor descriptor = new TypedSceneDescriptor(entry.getKey(), variants.getKey());
				instructions.put(descriptor, new VariantMap(variants.getValue()));
			}
		}
	}

	/**
	 * Returns the live map, so changes made by the caller persist.
	 */
	public HashMap<String, Double> getKillCounts(){ return killCounts; }
        
	/**
	 * Shape that Gson deserialises into; field names must equal the JSON keys, and the innermost
	 * maps hold variant name to weight.
	 */
	class ManifestJsonTree
	{
		HashMap<String, HashMap<String, HashMap<String, HashMap<String, Double>>>> instructions;	//<String, Instruction Type<Update Type, <Variation, Weight>>>
		HashMap<String, HashMap<String, Double>> slices;			//<Slice name, <Variation, Weight>>
		HashMap<String, Double> killCounts;							//<Zombie Type, Weight>
		HashMap<String, HashMap<String, HashMap<String, Double>>> updates;	//<String, Update Type<Instruction Type, <Variation, Weight>>>
	}
    
	/**
	 * Key for the updates and instructions tables; equality and hashing use both strings
	 * case-sensitively, so a lookup needs the exact type and value stored in the manifest.
	 */
	class TypedSceneDescriptor {
    
		String type;
		String value;

		public TypedSceneDescriptor(String t, String v){ type = t; value = v; }
	        
		public String getType(){ return type; }
		public String getValue(){return value; }
	        
		@Override
		public String toString(){ return type + " - " +value; }
	        
		@Override
		public int hashCode(){ return type.hashCode() + value.hashCode(); }

		@Override
		public boolean equals( Object obj )
		{
			boolean result = false;

			if ( obj instanceof TypedSceneDescriptor )
			{
				TypedSceneDescriptor other = (TypedSceneDescriptor)obj;

				result = type.equals(other.type) && value.equals(other.value);
			}

			return result;
		}
	}

	@Override
	public String toString(){

		StringBuilder stringBuilder = new StringBuilder("IntervalTrainingManifest {");

		stringBuilder.append("\n }" );

		return stringBuilder.toString();
	}

    /**
     * Collects the value half of every descriptor whose type matches ignoring case, in HashMap
     * iteration order; an unknown type gives an empty list.
     */
    private ArrayList<String> getTypeValues( String activityType, HashMap<TypedSceneDescriptor,VariantMap> data ) {

		ArrayList<String> values = new ArrayList<>();

	    for (Map.Entry<TypedSceneDescriptor, VariantMap> entry : data.entrySet())
		{
			TypedSceneDescriptor descriptor = entry.getKey();

			if (descriptor.getType().equalsIgnoreCase(activityType)) {
				values.add(descriptor.getValue());
			}
		}

	    return values;

    }

	/**
	 * Parses each instruction value under the activity type's name as a double, so stored values
	 * 30 and 60 give 30.0 and 60.0 in no set order; a non-numeric value throws
	 * NumberFormatException.
	 */
	public Collection<Double> getDurations(IntervalTrainingActivity.Type activityType)
	{
		ArrayList<Double> durations = new ArrayList<>();
		ArrayList<String> durationStrings = getTypeValues(activityType.getName(), instructions);

		for (String durationString : durationStrings) {

			durations.add(Double.valueOf(durationString));

		}

		return durations;
	}
    
	/*
	 * Does not delete the variant map returned, be very careful editing it
	 */
	public VariantMap getSliceVariantMap( String type ){

		VariantMap variantMap = slices.get(type);

		return variantMap;

	}
    
	/*
	 * Does not delete the variant map returned, be very careful editing it
	 */
	public VariantMap getUpdateVariantMap( TypedSceneDescriptor typedSceneDescriptor ){
        
		return updates.get(typedSceneDescriptor);
        
    }
    
    
	/*
	 * Does not delete the variant map returned, be very careful editing it
	 */
	public VariantMap getInstructionVariantMap(TypedSceneDescriptor typedSceneDescriptor)
	{
        
		return instructions.get(typedSceneDescriptor);
        
	}

	/**
	 * Splits on every dash, so an identifier a-b-c gives three tokens.
	 */
	private String[] getClipEntryTokens(ClipEntry p_clipEntry) {
        
		return p_clipEntry.getClipIdentifier().split("-");
        
	}

	/**
	 * Returns null for an unrecognised clip type or when no table entry matches.
	 */
	public VariantMap getVariantMap( ClipEntry clipEntry )
	{
        
		VariantMap variantMap = null;
        
		String[] clipIdentifierTokens;
        
		switch ( clipEntry.getClipType() )
		{
	            
	        case INSTRUCTIONS:
	            	
	            // The identifier needs at least three dash-separated tokens: the first is the
	            // type, the second is unused and the third is the value, so x-y-30 looks up (x,
	            // 30).
	            clipIdentifierTokens = getClipEntryTokens(clipEntry);
	            
	            String instructionType = clipIdentifierTokens[0];
	            
	            String instructionValue = clipIdentifierTokens[2];
	            
	            variantMap = getInstructionVariantMap( new TypedSceneDescriptor( instructionType, instructionValue ) );
                
				break;
	
	        case SLICES:

	            // Slices are looked up by the whole identifier, without splitting.
	            variantMap = getSliceVariantMap( clipEntry.getClipIdentifier() );
	            
				break;
	                
	        case UPDATES:

	            clipIdentifierTokens = getClipEntryTokens(clipEntry);
	            
	            String typeString = clipIdentifierTokens[0];
	            
	            String typeValueString = clipIdentifierTokens[2];
	            
	            variantMap = getUpdateVariantMap( new TypedSceneDescriptor( typeString, typeValueString ) );
                
				break;
	            
	        default:
	            
	           	android.util.Log.e( TAG, "getClipTypeValues() Unrecognised Clip Entry type!");
	           	
        }
        
		return variantMap;
        
	}
    
	public Collection<String> getUpdateTypeValues( final String updateType ){
        
		return getTypeValues( updateType, updates );
        
	}

	public Collection<String> getInstructionTypeValues( final String instructionType ){
        
		return getTypeValues( instructionType, instructions );
        
	}
    
	/**
	 * Returns an empty list instead of null when the slice is unknown, unlike getSliceVariantMap.
	 */
	public Collection<String> getSliceTypeValues( final String sliceType ){

		VariantMap variantMap = slices.get( sliceType );
        
		Collection<String> variants = variantMap == null ? new ArrayList<String>() : variantMap.getVariants();
        
		return variants;
        
	}
    
	/**
	 * Passes the whole identifier as the type rather than splitting it as getVariantMap does, so
	 * instruction or update identifiers match descriptors whose type equals them ignoring case;
	 * unknown clip types log an error and return an empty list.
	 */
	public Collection<String> getClipTypeValues( ClipEntry clipEntry ){
        
		Collection<String> values;
        
		switch ( clipEntry.getClipType() )
		{
	            
			case INSTRUCTIONS:
	                
				values = getInstructionTypeValues( clipEntry.getClipIdentifier() );
        
				break;

			case SLICES:
        
				values = getSliceTypeValues( clipEntry.getClipIdentifier() );
        
				break;
        
			case UPDATES:
        
				values = getUpdateTypeValues( clipEntry.getClipIdentifier() );
        
				break;
        
			default:
        
				values = new ArrayList<>();
        
				android.util.Log.e( TAG, "getClipTypeValues() Unrecognised Clip Entry type!");
        
		}
        
		return values;
        
	}
        
}
