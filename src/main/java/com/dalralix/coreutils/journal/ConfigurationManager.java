package com.dalralix.coreutils.journal;

import android.util.Log;

import com.dalralix.coreutils.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class isn't aware of whether the configurations it's managing are namespaced.
 * 
 * This class holds all of the configurations, and when a configuration is set, it resolves the inheritance.  
 * 
 * (package > [parent packages] > default)
 */
class ConfigurationManager {
    /**
     * Stays null until setConfigurations is called.
     */
    private HashMap<ConfigDomain, Configuration> mConfigurations;
    private Configuration mDefaultConfiguration = new Configuration();
    
    public void setConfigurations(HashMap<ConfigDomain, Configuration> configs) {
        mConfigurations=configs;
        // A null map is only logged, and no parents are assigned.
        if(mConfigurations==null){
            Log.w(this.getClass().getName(), "null configurations set");
        } else {
            // Parents are assigned only during this call. Later changes to the map are not
            // re-resolved.
            for(Map.Entry<ConfigDomain, Configuration> entry : mConfigurations.entrySet()) {
                assignBestParentConfiguration(entry.getKey(), entry.getValue());
            }
        }
    }

    private void assignBestParentConfiguration(ConfigDomain domain, Configuration configuration) {
        String split="\\.";
        // "com.a.b" looks up PACKAGE "com.a" and then "com". The full name itself is never used as
        // its own parent.
        List<String> address=new ArrayList<String>(Arrays.asList(domain.getName().split(split)));
        List<String> parentAddress=new ArrayList<String>();
        
        // Walk up the dotted name, using the closest enclosing package configuration as parent
        while(address.size()>1) {
            address.remove(address.size()-1);
            String newAddress=StringUtilities.join(address,".");
            ConfigDomain newDomain = new ConfigDomain(ConfigDomain.DomainType.PACKAGE, newAddress);
            Configuration matchingConfig=mConfigurations.get(newDomain);
            if(matchingConfig!=null) {
                configuration.setParent(matchingConfig);
                return;
            }
        }
        // A single-segment name, or one with no configured enclosing package, gets the default
        // configuration (DETAIL, enabled).
        configuration.setParent(mDefaultConfiguration);
    }
    
}
