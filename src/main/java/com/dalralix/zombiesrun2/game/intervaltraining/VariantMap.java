/*
 * Read-only wrapper over a map from variant name to duration; getVariants returns the map's live
 * key set.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VariantMap {
	  
	 HashMap<String, Double> variants;
	
	public VariantMap(HashMap<String,Double> variants) {
		this.variants = variants;
	}

	public Collection<String> getVariants() {
		return this.variants.keySet();
	}
	
	/**
	 * For an absent variant, map.get returns null, and unboxing that null throws
	 * NullPointerException.
	 */
	public double getVariantDuration(String variant) {
		return this.variants.get(variant);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\t {");
		if(this.variants != null) {
			for (Map.Entry<String,Double> entry : this.variants.entrySet()) {
				sb.append("\n\t\t " + entry.getKey() + " : " + String.valueOf(entry.getValue()));
			}
		} else {
			sb.append("\n\t variants NULL");
		}
		sb.append("\n\t }");
		return sb.toString();
	}
}
