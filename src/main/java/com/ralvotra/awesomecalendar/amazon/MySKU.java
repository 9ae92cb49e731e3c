/*
 * Holds the single in-app purchase SKU. valueForSKU maps an exact SKU string back to LEVEL2 and
 * returns null for anything else. getAll returns the set built once at class load.
 */
package com.ralvotra.awesomecalendar.amazon;

import java.util.HashSet;
import java.util.Set;

public enum MySKU {
	LEVEL2("AWESOMECAL_UPGRADE_FULL");

	private String sku;
	
	private static Set<String> SKUS;
	
	private MySKU(String sku) {
		this.sku = sku;
	}
	
	static {
		SKUS = new HashSet<String>();
		SKUS.add(LEVEL2.getSku());
	}
	
	public static MySKU valueForSKU(String sku) {
		MySKU mySKU = null;
		
		if(LEVEL2.getSku().equals(sku)) {
			mySKU = LEVEL2;
		}
		
		return mySKU;
	}
	
	public String getSku() {
		return sku;
	}
	
	public static Set<String> getAll() {
		return SKUS;
	}
}
