/*
 * Adapts a stored structure record and its structure definition to the base structure interface.
 * Grid position, level, addon and damage come from the record. The footprint on the b and d axes
 * comes from the definition's grid size.
 */
package com.dalralix.zombiesrun2.data.gdx;

import com.dalralix.gdx.models.BaseStructureInterface;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;

public class BaseStructure implements BaseStructureInterface {

    private int location_b;
    private int location_d;
    private int size_b;
    private int size_d;
    private int level;
    private String code;
    private String addon;
    private float damage;

    /**
     * Values are copied once here, so later changes to the record are not seen. Both arguments and
     * the definition's grid size must be non-null.
     */
    public BaseStructure(StructureRecord structureRecord, Structure structure) {
        code = structureRecord.getCode();
        location_b = structureRecord.getLocation_b();
        location_d = structureRecord.getLocation_d();
        level = structureRecord.getLevel();
        addon = structureRecord.getAddon();
        damage = structureRecord.getDamage();

        size_b = structure.getGridSize().getSizeB();
        size_d = structure.getGridSize().getSizeD();
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public int getLocation_b() {
        return location_b;
    }

    @Override
    public int getLocation_d() {
        return location_d;
    }

    @Override
    public int getSize_b() {
        return size_b;
    }

    @Override
    public int getSize_d() {
        return size_d;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getAddon() {
        return addon;
    }

    @Override
    public float getDamage() {
        return damage;
    }
}
