package com.dalralix.zombiesrun2.utils.web;

import com.dalralix.zombiesrun2.DebugConstants;

public class ZombieUrlHelper {
    
	public static final String TAG    = "ZombieUrlHelper";
	public static final boolean DLOG  = false;
	
    /**
     * The domain has no trailing slash, and callers append paths that begin with "/".
     */
    private static String getProdDomainStub() {
    	String PROD_DOMAIN  = "https://www.app-host.example";
    	if (DebugConstants.DBG_SERVER) // switches to the local dev server
    		PROD_DOMAIN = "http://dev.app-host.example:8800";

    	return PROD_DOMAIN;
    }
    
    /**
     * Get URL for the TOC (Table of Contents)
     */
    public static String getTOCUrl() {
    	
    	// This URL is controlled by its own flag, independent of DBG_SERVER.
    	String TOC_URL = "https://api.app-host.example/toc/";
    	
    	if (DebugConstants.DBG_SERVER_FOR_TOC)
    		TOC_URL = "http://dev.app-host.example:8800/api/v3/mission/?format=json&depth=toc";
    	
    	return TOC_URL;
    }
    
    /**
     * Gets the news feed URL.
     */
    public static String getNewsListUrl() {
    	// This URL is fixed and not affected by any debug flag.
    	return "https://api.app-host.example/news/";
    }
    
    /**
     * Gets the asset url
     * @param missionCode
     */
    public static String getAssetUrl(final String missionCode) {
    	
    	String PROD  = getProdDomainStub() + "/api/cdn/v1/mission/";
    	
    	// missionCode is inserted without encoding, so it must already be safe to use in a URL
    	// path. For example, "abc" gives ".../api/cdn/v1/mission/abc/".
    	String ASSET_URL              = PROD+missionCode+"/";
    	
    	return ASSET_URL;
    }
    
    /**
     * Gets the URL for an entire mission (i.e. zRender script) description.
     * @param missionCode
     */
    public static String getMissionScriptUrl(final String missionCode) {
    	
    	String PROD  = getProdDomainStub() + "/api/v3/mission/";
    	
    	// depth=archive requests the whole mission script rather than the table-of-contents depth.
    	String ASSET_URL              = PROD+missionCode+"/?format=json&depth=archive";
    	
    	return ASSET_URL;
    }
}
