/*
 * Holds one multipass read from JSON by Gson: its pass code and its prerequisite passes, grouped
 * as any of, all of and none of.
 */
package com.dalralix.zombiesrun2.data.missiongrouping;

public class MultipassItem {

    /**
     * Any of these arrays is null when the JSON leaves it out.
     */
    class Prerequisites {
        String[] anyOf;
        String[] allOf;
        String[] noneOf;
    }

    private String pass;
    private Prerequisites prerequisites;

    public MultipassItem() {

    }

    public String getCode() {
        return pass;
    }

    /**
     * These getters and toString need the prerequisites object to be present in the JSON, or they
     * throw.
     */
    public String[] getAnyOf() {
        return prerequisites.anyOf;
    }

    public String[] getAllOf() {
        return prerequisites.allOf;
    }

    public String[] getNoneOf() {
        return prerequisites.noneOf;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("\n\t pass: " + pass);

        // Null arrays are left out of the text rather than shown as empty.
        if (prerequisites.anyOf != null) {
            b.append("\n\t\t anyOf: { ");
            for (String i : prerequisites.anyOf) {
                b.append("\n\t\t\t " + i);
            }
            b.append("\n\t\t }");
        }

        if (prerequisites.allOf != null) {
            b.append("\n\t\t allOf: { ");
            for (String i : prerequisites.allOf) {
                b.append("\n\t\t\t " + i);
            }
            b.append("\n\t\t }");
        }

        if (prerequisites.noneOf != null) {
            b.append("\n\t\t noneOf: { ");
            for (String i : prerequisites.noneOf) {
                b.append("\n\t\t\t " + i);
            }
            b.append("\n\t\t }");
        }
        return b.toString();
    }
}
