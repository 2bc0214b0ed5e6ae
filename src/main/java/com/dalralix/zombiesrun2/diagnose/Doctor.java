/*
 * Checks the current player's stored structure records for known inconsistencies and repairs them
 * through the database helper. diagnoseAndFix runs four passes in a fixed order. First, duplicate
 * records are deleted, so the base-size pass that follows measures only the survivors. Next, the
 * base is grown to fit every structure. Then a missing tower record triggers a base reset.
 * Finally, malformed addon strings are rebuilt. Each pass re-reads the records with
 * StructureRecord.all, and all passes share the player and helper captured in the constructor.
 */
package com.dalralix.zombiesrun2.diagnose;

import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.managers.BaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Doctor {

    private static final String TAG = "The Doctor";

    ZombiesRunMainActivity application;
    DatabaseHelper helper;
    Player player;

    /**
     * The player is looked up once here, so every pass below reads and saves this same Player
     * instance.
     */
    public Doctor(ZombiesRunMainActivity application) {
        this.application = application;
        helper = application.getDatabaseHelper();
        player = helper.getCurrentPlayer(application);
    }


    public void diagnoseAndFix() {

        diagnoseAndCureDuplicatedBuildings();
        diagnoseAndCureOutOfBoundsBuildings();

        // A base without a tower record is treated as broken: it is emptied and reimbursed,
        // default structures are recreated, and the user is told through an alert dialog.
        if (diagnose1970BaseError()) {
            Log.d(TAG, "1970 base error detected");
            fix1970Base();
            Log.d(TAG, "1970 base error fixed");

            application.showAlertDialog(application.getString(com.dalralix.zombiesrun.R.string.alert_message_basefix_title), application.getString(R.string.alert_message_basefix_body));
        }

        if (diagnoseNullAddons()) {
            Log.d(TAG, "Null addons detected");
            fixAddonStrings();
            Log.d(TAG, "Null addons fixed");
        }
    }

    /**
     * Returns true only when getTowerStructureRecord finds no tower record; nothing else about the
     * base is checked for this error.
     */
    private boolean diagnose1970BaseError() {
        StructureRecord sr = StructureRecord.getTowerStructureRecord(helper);
        return (sr == null);
    }

    /**
     * Grows the stored base size so every structure fits, and never shrinks it. A structure at
     * location b with size B covers b through b + B - 1. For example, at b = 5 with size 3 it
     * reaches 7, so with a base size of 6 the limit becomes 5 + 3 = 8. The player is saved and
     * marked updated even when no limit changed.
     */
    private void diagnoseAndCureOutOfBoundsBuildings() {

        int maxBaseSizeB = player.getBaseSize().getSizeB();
        int maxBaseSizeD = player.getBaseSize().getSizeD();

        List<StructureRecord> structureRecordList = StructureRecord.all(player, helper);

        for (StructureRecord sr : structureRecordList) {

            Structure structure = StructureProvider.INSTANCE.getStructureByCode(application, sr.getCode());

            if ((sr.getLocation_b() + structure.getGridSize().getSizeB() - 1) > maxBaseSizeB)
            {
                Log.d(TAG, "Base out of bounds on b detected");
                maxBaseSizeB = sr.getLocation_b() + structure.getGridSize().getSizeB();
            }

            if ((sr.getLocation_d() + structure.getGridSize().getSizeD() - 1) > maxBaseSizeD)
            {
                Log.d(TAG, "Base out of bounds on d detected");
                maxBaseSizeD = sr.getLocation_d() + structure.getGridSize().getSizeD();
            }
        }

        player.setBaseSize(new GridSize(maxBaseSizeB, maxBaseSizeD));
        helper.getPlayerDao().update(player);
        player.markPlayerUpdated(helper);

        Log.d(TAG, "Base out of bounds fixed");
    }

    /**
     * Removes records that share code and location, keeping the highest level. For two records of
     * one code at (3, 4) with levels 1 and 2, the level 1 record is deleted whichever comes first.
     * On equal levels, the record met first in the list is kept and the later one is deleted.
     */
    private void diagnoseAndCureDuplicatedBuildings() {

        List<StructureRecord> structureRecordList = StructureRecord.all(player, helper);
        Map<String, StructureRecord> structureRecordMap = new HashMap<>();

        for (StructureRecord sr : structureRecordList) {

            String locationKey = createKeySR(sr);

            if (!structureRecordMap.containsKey(locationKey)) {
                structureRecordMap.put(locationKey, sr);
            } else {
                Log.d(TAG, "Duplicated buildings detected");

                StructureRecord srLowerLevel = structureRecordMap.get(locationKey);

                if (srLowerLevel.getLevel() < sr.getLevel()) {
                    structureRecordMap.remove(locationKey);
                    structureRecordMap.put(locationKey, sr);
                    helper.getStructureRecordDao().delete(srLowerLevel);
                } else {
                    helper.getStructureRecordDao().delete(sr);
                }

                Log.d(TAG, "Duplicated buildings fixed");
            }
        }
    }

    /**
     * The key joins code, b and d with dashes, so two structures with different codes on the same
     * cell are not treated as duplicates.
     */
    private String createKeySR(StructureRecord sr) {
        return sr.getCode() + "-" + sr.getLocation_b() + "-" + sr.getLocation_d();
    }

    /**
     * Returns true as soon as one non-null addon string fails checkIncorrectAddonString; records
     * whose addon is null are skipped.
     */
    private boolean diagnoseNullAddons() {

        List<StructureRecord> structureRecordList = StructureRecord.all(player, helper);

        for (StructureRecord sr : structureRecordList) {
            String addon = sr.getAddon();
            if(addon != null) {
                if(checkIncorrectAddonString(addon, sr.getCode())) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkIncorrectAddonString(String addon, String code) {
        // String.split drops trailing empty pieces, so a trailing comma would get through the loop
        // below unnoticed and has to be checked first.
        if(addon.endsWith(",")) {
            //A trailing comma marks the addon string as incorrect
            return true;
        }

        Structure structure = StructureProvider.INSTANCE.getStructureByCode(code);
        // A leading or doubled comma, as in ",a" or "a,,b", yields an empty piece that the loop
        // rejects, as does any addon the structure does not contain once whitespace is stripped.
        String[] addonArray = addon.split(",");
        for(int i = 0; i < addonArray.length; i++) {
            //this just removes any whitespace from the addon code and checks that each addon belongs to the building

            String candidateAddon = addonArray[i].replaceAll("\\s","");
            if(candidateAddon.isEmpty() || !structure.containAddon(candidateAddon)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only when no tower record exists; the base is emptied with reimbursement before the
     * defaults are recreated for the cached player.
     */
    private void fix1970Base() {
        BaseManager.INSTANCE.emptyAndReimburseBase();
        StructureRecord.createDefaultStructures(helper, player);
    }

    /**
     * Rebuilds each malformed addon string. The list from getAddonList is read before the string
     * is set to null, each entry is re-added with addAddon, and the record is saved with update.
     * Records whose addon is null or already valid are left untouched.
     */
    private void fixAddonStrings() {
        List<StructureRecord> structureRecordList = StructureRecord.all(player, helper);

        for(StructureRecord sr : structureRecordList) {
            String addon = sr.getAddon();
            if(addon != null) {
                if(checkIncorrectAddonString(addon, sr.getCode())) {
                    List<String> addonList = sr.getAddonList();
                    sr.setAddon(null);
                    for(String singleAddon : addonList) {
                        sr.addAddon(singleAddon);
                    }
                    sr.update(helper);
                }
            }
        }
    }
}
