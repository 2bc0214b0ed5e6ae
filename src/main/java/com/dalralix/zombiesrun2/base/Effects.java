/*
 * Holds six signed resource changes and turns them into short display text or into a
 * field-by-field difference. The two bonus builders read only population, popcap, defence and
 * morale, while the cost builders read only supplies and materials and negate them, so a negative
 * value prints as a positive amount.
 */
package com.dalralix.zombiesrun2.base;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Effects {

    public int supplies;
    public int materials;
    public int morale;
    public int defence;
    public int population;
    public int popcap;

    /**
     * Builds one phrase per nonzero field in the order population, popcap, defence, morale;
     * defence and morale give only a direction, not the amount.
     */
    public String getBonusesDescription() {
        ArrayList<String> parts = new ArrayList<String>();
        if (population > 0) {
            parts.add(String.format("adds %d population", population));
        } else if (population < 0) {
            parts.add(String.format("removes %d population", -population));
        }

        if (popcap > 0) {
            parts.add(String.format("increases max. population by %d", popcap));
        } else if (popcap < 0) {
            parts.add(String.format("decreases max. population by %d", -popcap));
        }

        if (defence > 0) {
            parts.add(String.format("increases defence"));
        } else if (defence < 0) {
            parts.add(String.format("decreases defence"));
        }

        if (morale > 0) {
            parts.add(String.format("increases morale"));
        } else if (morale < 0) {
            parts.add(String.format("decreases morale"));
        }

        // Limit length of string to two bonuses
        if (parts.size() > 2) {
            while(parts.size() > 2) parts.remove(parts.size()-1);
            // With more than two phrases the list is cut to the first two plus a marker:
            // population 2, popcap 5 and defence 1 give "Adds 2 population, increases max.
            // population by 5, more...".
            parts.add("more...");
        }

        // When population, popcap, defence and morale are all zero the list is empty and the
        // result is an empty string.
        String string = StringUtils.join(parts, ", ");
        return StringUtils.capitalize(string);
    }

    /**
     * Same four fields and order as the description, but each becomes a signed amount or a
     * direction followed by fixed marker characters, and nothing is cut.
     */
    public String getBonusesIcons() {
        StringBuilder sb = new StringBuilder();

        if (population > 0) {
            sb.append(String.format("+%d Ã ", population));
        } else if (population < 0) {
            sb.append(String.format("-%d Æ ", -population));
        }

        if (popcap > 0) {
            sb.append(String.format("+%d Ã ", popcap));
        } else if (popcap < 0) {
            sb.append(String.format("-%d Æ ", -popcap));
        }

        if (defence > 0) {
            sb.append("Ã Ä  ");
        } else if (defence < 0) {
            sb.append("Æ Ä  ");
        }

        if (morale > 0) {
            sb.append("Ã Å  ");
        } else if (morale < 0) {
            sb.append("Æ Å  ");
        }

        // trim drops the trailing spaces left by the last appended part.
        return sb.toString().trim();
    }

    public String getCostsIcons() {
        // Negated, so supplies -20 and materials -5 print as 20 and 5.
        return (-supplies) + " Ç " + (-materials) + " À";
    }

    public String getCostsSupplies() {
        return (-supplies) + " Ç ";
    }

    /**
     * Returns a new object holding this minus the argument field by field, leaving both operands
     * unchanged; morale 5 minus morale 3 gives morale 2.
     */
    public Effects subtract(Effects effectsToSubtract) {
        Effects relativeEffects = new Effects();
        relativeEffects.supplies = this.supplies - effectsToSubtract.supplies;
        relativeEffects.materials = this.materials - effectsToSubtract.materials;
        relativeEffects.morale = this.morale - effectsToSubtract.morale;
        relativeEffects.defence = this.defence - effectsToSubtract.defence;
        relativeEffects.population = this.population - effectsToSubtract.population;
        relativeEffects.popcap = this.popcap - effectsToSubtract.popcap;
        return relativeEffects;
    }
}
