/*
 * Identifies a configuration target by a kind (package or class) and a dotted name, and serves as
 * the key for configuration maps. Two domains are equal when their kinds match and their names
 * match ignoring case.
 */
package com.dalralix.coreutils.journal;

public class ConfigDomain {
    public enum DomainType {
        PACKAGE, CLASS
    }

    private DomainType mType;
    private String mName;  // Could be package name or class name
    
    public ConfigDomain(DomainType domainType, String domainName) {
        mType=domainType;
        mName=domainName;
    }

    public DomainType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        return ((o instanceof ConfigDomain) && ((ConfigDomain)o).getType().equals(this.getType()) && ((ConfigDomain)o).getName().equalsIgnoreCase(this.getName()));
    }
    
    @Override
    public int hashCode() {
        return this.getType().hashCode() + 13 + caseInsensitiveHash(this.getName());
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Folding each char through upper then lower case makes names that equalsIgnoreCase
            // accepts, such as "Com.Foo" and "com.foo", hash the same, which a HashMap lookup
            // needs.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
