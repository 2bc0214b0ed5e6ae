/*
 * Fixed set of three default structures, each holding a code string equal to its constant name and
 * two integer values read back through getters.
 */
package com.dalralix.zombiesrun1.orm.models;

public enum DefaultStructure {
    QUAD("QUAD", 3, 4),
    TOWR("TOWR", 1, 0),
    ARMO("ARMO", 1, 1);

    private String code;
    private int location_b;
    private int location_d;

    private DefaultStructure(String code, int b, int d) {
        this.code = code;
        this.location_b = b;
        this.location_d = d;
    }

    public String getCode() {
        return code;
    }

    public int getLocation_b() {
        return location_b;
    }

    public int getLocation_d() {
        return location_d;
    }
}
