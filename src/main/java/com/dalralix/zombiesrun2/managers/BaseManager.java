package com.dalralix.zombiesrun2.managers;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.GridPosition;
import com.dalralix.zombiesrun2.data.models.GridRectangle;
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.data.models.serialised.Addon;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.models.serialised.StructureLevel;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.exceptions.BaseChangeException;
import com.dalralix.zombiesrun2.exceptions.BaseChangeExceptionType;

import java.util.List;

/**
 * <p>This class manages interactions between the base and the player, and between the base and the game system.
 * There is only one instance of this BaseManager per running application.</p>
 */
public enum BaseManager
{
    /**
     * An enum with one constant, so the JVM creates exactly one manager per process. Its fields
     * are shared by every caller.
     */
    INSTANCE;

    /**
     * A flat supply price for one repair, whatever the damage or base size.
     */
    private static final int REPAIR_COST = 5;

    Context context;
    DatabaseHelper mDatabaseHelper;
    /**
     * Placeholder bounds of 5 by 5 from tile (1, 1). setApplication replaces them with the
     * player's stored size.
     */
    private GridRectangle baseSquare = new GridRectangle(1, 1, 5, 5);

    /**
     * Must run before any other method. Until then mDatabaseHelper is null, so every database call
     * fails.
     */
    public void setApplication(ZombiesRunMainActivity application) {
        this.context = application;
        mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        Player player = mDatabaseHelper.getCurrentPlayer(context);
        GridSize baseSize = player.getBaseSize();
        baseSquare = new GridRectangle(1, 1, baseSize.getSizeB(), baseSize.getSizeD());
    }

    /**
     * Same setup as setApplication, but it accepts any Context.
     */
    public void setApplicationForTest(Context context) {
        this.context = context;
        mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        Player player = mDatabaseHelper.getCurrentPlayer(context);
        GridSize baseSize = player.getBaseSize();
        baseSquare = new GridRectangle(1, 1, baseSize.getSizeB(), baseSize.getSizeD());
    }

    /**
     * Adds a new structure to the base and attempts to buy it if the player has sufficient resources.
     * If the player has insufficient resources or the game rules say that a structure can't be built, a BaseChangeException is thrown, type dependent on the problem.
     * @param structure The structure to be added
     * @param location The position on the base grid of the structure
     * @return the StrutureRecord of the new structure
     * @throws BaseChangeException In no resources or rules contradiction.
     */
    public StructureRecord addStructure(Structure structure, GridPosition location) throws BaseChangeException
    {
        // The checks run in a fixed order and the first failure decides the exception type. For
        // example, a build that lacks both supplies and space reports NOTENOUGHSUPPLIES. Nothing
        // is deducted until every check passes.
        StructureLevel firstLevel = structure.getFirstLevel();
        GridRectangle structureSq = new GridRectangle(location.getB(), location.getD(), structure.getGridSize().getSizeB(), structure.getGridSize().getSizeD());
        if (!checkSupplies(firstLevel.getSupplyCost()))     throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSUPPLIES);
        if (!checkMaterials(firstLevel.getMaterialCost()))  throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHMATERIALS);
        if (!checkSpace(structureSq))                       throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSPACE);
        if (!checkFML(firstLevel.getCanBuild()))            throw new BaseChangeException(BaseChangeExceptionType.FMLERROR);
        // checkPopulation(structure) passes level 0, so it reads the population of level 1.
        if (!checkPopulation(structure))                    throw new BaseChangeException(BaseChangeExceptionType.OVERPOPULATED);

        Player player = mDatabaseHelper.getCurrentPlayer(context);

        StructureRecord record = new StructureRecord(player, structure.getCode(), location.getB(), location.getD());

        // Both costs come from the first level, the same values checked above.
        player.removeMaterials(firstLevel.getMaterialCost(), mDatabaseHelper);
        player.removeSupplies(firstLevel.getSupplyCost(), mDatabaseHelper);


        record.addToDatabase(mDatabaseHelper);
        player.markPlayerUpdated(mDatabaseHelper);

        return record;
    }

    /**
     * Adds a new addon to a structure and attempts to buy it if the player has sufficient resources.
     * If the player has insufficient resources or the game rules say that an addon can't be built, a BaseChangeException is thrown, type dependent on the problem.
     * @param addon
     * @param record The StrutctureRecord of the structure that the addon is to be attached to. This can be retrieved by {@link #getAllStructureRecords()} or {@link #getStructure(com.dalralix.zombiesrun2.data.models.GridPosition)}
     * @throws BaseChangeException
     */
    public void addAddon(Addon addon, StructureRecord record) throws BaseChangeException
    {
        // There is no space check here, because an addon attaches to an existing record rather
        // than taking tiles.
        if (!checkSupplies(addon.getSupplyCost()))     throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSUPPLIES);
        if (!checkMaterials(addon.getMaterialCost()))  throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHMATERIALS);
        if (!checkFML(addon.getCanBuild()))            throw new BaseChangeException(BaseChangeExceptionType.FMLERROR);
        if (!checkPopulation(addon))                   throw new BaseChangeException(BaseChangeExceptionType.OVERPOPULATED);

        Player player = mDatabaseHelper.getCurrentPlayer(context);

        player.removeMaterials(addon.getMaterialCost(), mDatabaseHelper);
        player.removeSupplies(addon.getSupplyCost(), mDatabaseHelper);

        record.addAddon(addon.getCode());
        record.update(mDatabaseHelper);
        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Adds materials to the base. This has no limit.
     * @param count The amount of materials to be added
     */
    public void addMaterials(int count)
    {
        Player player = mDatabaseHelper.getCurrentPlayer(context);
        player.addMaterials(count, mDatabaseHelper);
        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Adds supplies to the base. This has no limit.
     * @param count The amount of supplies to be added
     */
    public void addSupplies(int count)
    {
        Player player = mDatabaseHelper.getCurrentPlayer(context);
        player.addSupplies(count, mDatabaseHelper);
        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Upgrades an existing structure and attempts to buy it if the player has sufficient resources.
     * If the player has insufficient resources or the game rules say that a structure can't be built, a BaseChangeException is thrown, type dependent on the problem.
     * @param structureRecord the StrutctureRecord of the structure to be upgraded. This can be retrieved by {@link #getAllStructureRecords()} or {@link #getStructure(com.dalralix.zombiesrun2.data.models.GridPosition)}
     * @throws BaseChangeException In no resources or rules contradiction.
     */
    public void upgradeStructure(StructureRecord structureRecord) throws BaseChangeException
    {
        Structure structure = StructureProvider.INSTANCE.getStructureByCode(context, structureRecord.getCode());
        // This runs first so the later getLevel(level + 1) calls never ask for a level past the
        // last one.
        if (structure.isLastLevel(structureRecord.getLevel()))                                  throw new BaseChangeException(BaseChangeExceptionType.NOMOREUPGRADELEVELS);
        if (!checkSupplies(getSuppliesUpgradeCost(structureRecord.getLevel(), structure)))      throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSUPPLIES);
        if (!checkMaterials(getMaterialsUpgradeCost(structureRecord.getLevel(), structure)))    throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHMATERIALS);
        // The build rule and the costs come from the next level, not the current one.
        if (!checkFML(structure.getLevel(structureRecord.getLevel() + 1).getCanBuild()))        throw new BaseChangeException(BaseChangeExceptionType.FMLERROR);
        if (!checkPopulation(structureRecord.getLevel(), structure))                            throw new BaseChangeException(BaseChangeExceptionType.OVERPOPULATED);

        Player player = mDatabaseHelper.getCurrentPlayer(context);

        // The costs are recomputed from the same level and structure, so they equal the amounts
        // checked above.
        player.removeMaterials(getMaterialsUpgradeCost(structureRecord.getLevel(), structure), mDatabaseHelper);
        player.removeSupplies(getSuppliesUpgradeCost(structureRecord.getLevel(), structure), mDatabaseHelper);
        structureRecord.increaseLevel();
        mDatabaseHelper.getStructureRecordDao().update(structureRecord);
        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Repairs the base and attempts to buy it if the player has sufficient supplies.
     * If the player has insufficient supplies, a BaseChangeException is thrown.
     * @throws BaseChangeException If not enough supplies.
     */
    public void repair() throws BaseChangeException
    {
        // Costs REPAIR_COST supplies and lowers tower damage by 0.1, never below 0. Example:
        // damage 0.3 becomes 0.2, which raises the tower share of getDefence from 0.35 to 0.4.
        if (!checkSupplies(getSuppliesRepairCost())) throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSUPPLIES);
        Player player = mDatabaseHelper.getCurrentPlayer(context);

        player.removeSupplies(getSuppliesRepairCost(), mDatabaseHelper);

        setTowerDefence(Math.max(0, getTowerDefence() - 0.1f));

        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Demolishes a structure and refunds part of the materials spent on its levels.
     * If the structure is fixed, a BaseChangeException is thrown.
     * @param structureRecord the StrutctureRecord of the structure to be demolished. This can be retrieved by {@link #getAllStructureRecords()} or {@link #getStructure(com.dalralix.zombiesrun2.data.models.GridPosition)}
     * @throws BaseChangeException If the structure cannot be demolished.
     */
    public void demolishStructure(StructureRecord structureRecord) throws BaseChangeException
    {
        Structure structure = StructureProvider.INSTANCE.getStructureByCode(context, structureRecord.getCode());
        // A fixed structure keeps its record and nothing is refunded.
        if (structure.isFixed()) throw new BaseChangeException(BaseChangeExceptionType.CANNOTDEMOLISH);

        Player player = mDatabaseHelper.getCurrentPlayer(context);

        // Refunds 75% of the materials for levels 1 up to the current level, rounded. Supplies and
        // addons are not refunded.
        player.addMaterials(getMaterialsDemolishReturn(structureRecord.getLevel(), structure), mDatabaseHelper);

        mDatabaseHelper.getStructureRecordDao().delete(structureRecord);
        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Expands the base and attempts to buy the expansion if the player has sufficient resources.
     * If the player has insufficient resources or the base is at its maximum size, a BaseChangeException is thrown, type dependent on the problem.
     * @param orientation 0 for the B axis, otherwise the D axis
     * @throws BaseChangeException In no resources or space contradiction.
     */
    public void expandBase(int orientation) throws BaseChangeException
    {
        // isMaxBaseSize always returns false, so this check never throws.
        if (isMaxBaseSize(getBaseSize(), orientation))       throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSPACE);
        // The price depends on the current length of the chosen axis; see getSuppliesExpandCost.
        if (!checkSupplies(getSuppliesExpandCost(orientation))) throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHSUPPLIES);
        if (!checkMaterials(getMaterialsExpandCost()))       throw new BaseChangeException(BaseChangeExceptionType.NOTENOUGHMATERIALS);
        
        Player player = mDatabaseHelper.getCurrentPlayer(context);

        player.incrementBaseSize(orientation, mDatabaseHelper);
        player.removeMaterials(getMaterialsExpandCost(), mDatabaseHelper);
        player.removeSupplies(getSuppliesExpandCost(orientation), mDatabaseHelper);

        // Update the base grid bounds
        baseSquare = new GridRectangle(1 , 1, player.getBaseSize().getSizeB(), player.getBaseSize().getSizeD());

        player.markPlayerUpdated(mDatabaseHelper);
    }

    /**
     * Returns the StructureRecord the contains the point on the base grid. Used to determine if there is a structure at certain location on the grid.
     * @param location The position of the grid to find the structure
     * @return null if there is no structure at the location, the structure record if there is.
     */
    public StructureRecord getStructure(GridPosition location)
    {
        // Loads every record and resolves each definition on every call. The first record whose
        // rectangle covers the point is returned, or null if none does.
        List<StructureRecord> structureRecordList = mDatabaseHelper.getStructureRecordDao().queryForAll();

        for (StructureRecord structureRecord : structureRecordList)
        {
            Structure actualStructure = StructureProvider.INSTANCE.getStructureByCode(context, structureRecord.getCode());
            GridRectangle actualStructureRect = new GridRectangle(structureRecord.getLocation_b(), structureRecord.getLocation_d()
                    , actualStructure.getGridSize().getSizeB(), actualStructure.getGridSize().getSizeD());

            if (actualStructureRect.intersect(location))
            {
                return structureRecord;
            }
        }
        return null;
    }

    private int getMaterials()
    {
        return mDatabaseHelper.getCurrentPlayer(context).getMaterials();
    }

    private int getSupplies()
    {
        return mDatabaseHelper.getCurrentPlayer(context).getSupplies();
    }

    /**
     * Returns a value that approaches max_return exponentially as points grow.
     *
     * @param max_return The value approached as points go to +infinity.
     * @param scale      The number of points at which about 63% of max_return is reached.
     * @param points     The input points.
     * @return (1 - e^(-points / scale)) * max_return
     */
    private double diminishing_returns(double max_return, double scale, double points) {
        // Example: with scale 100, 100 points give (1 - e^-1) * max_return, about 0.632 *
        // max_return. 0 points give 0.
        double exp_component = Math.exp(-points / scale);
        return (1 - exp_component) * max_return;
    }

    /**
     * Defines the current population of this base, summed from all structures and their addons.
     * @return current pop of this base
     */
    public int getPopulation() {
        // Addon codes in a record that the structure's addon map doesn't contain are skipped.
        // getPopulationCap, getDefence and getMorale do the same.
        int population = 0;
        for (StructureRecord record : getAllStructureRecords()) {
            Structure structure = getStructure(record.getCode());
            StructureLevel level = structure.getLevel(record.getLevel());
            population += level.getPopulation();
            for(String addonCode : record.getAddonList()) {
                if(structure.getAddons().get(addonCode) != null) {
                    population += structure.getAddons().get(addonCode).getPopulation();
                }
            }
        }
        return population;
    }

    /**
     * Returns the population cap of this current base. If the population of this base is higher than the cap, a
     * morale penalty is applied.
     * @return population cap of this base
     */
    public int getPopulationCap() {
        int populationCap = 0;
        for (StructureRecord record : getAllStructureRecords()) {
            Structure structure = getStructure(record.getCode());
            StructureLevel level = structure.getLevel(record.getLevel());
            populationCap += level.getPopcap();
            for(String addonCode : record.getAddonList()) {
                if(structure.getAddons().get(addonCode) != null) {
                    populationCap += structure.getAddons().get(addonCode).getPopcap();
                }
            }
        }
        return populationCap;
    }

    /**
     * Returns the full defence value of the base. The defence is taken from each structure and addon in the base added and then compared to a diminishing_returns
     * function, so that if the value gets higher and higher there will be diminishing effects. The max possible defence value given from structures is 0.5.
     * Up to 0.5 more is added depending on the tower's condition, the full amount when it is undamaged.
     * @return A value between 0 and 1 that shows the defence of a player's base.
     */
    public double getDefence() {
        int defencePoints = 0;
        for (StructureRecord record : getAllStructureRecords()) {
            Structure structure = getStructure(record.getCode());
            StructureLevel level = structure.getLevel(record.getLevel());
            defencePoints += level.getDefence();
            for(String addonCode : record.getAddonList()) {
                if(structure.getAddons().get(addonCode) != null) {
                    defencePoints += structure.getAddons().get(addonCode).getDefence();
                }
            }
        }
        // Example: 100 defence points give about 0.316 here. With tower damage 0 the total is
        // about 0.816. Structures alone never exceed 0.5.
        double defenceStructureContribution = diminishing_returns(0.5, 100, defencePoints);
        // a damaged tower really hampers defences
        double towerConditionContribution = 0.5F*(1 - getTowerDefence());
        return defenceStructureContribution + towerConditionContribution;
    }

    /**
     * Returns the morale of the base
     * @return A value between 0 and 1 that shows the morale of a player's base.
     */
    public double getMorale() {
        // Example: population 50, cap 40, 20 morale points and defence 0.6 give 0.3 + 0.2 + 0.3 -
        // 0.05 - 0.2 = 0.55.
        int population = getPopulation();
        int populationCap = getPopulationCap();
        double doomBonus = 0.3;
        double populationPenalty = population * -.001;
        double overpopulationPenalty = -.02 * Math.max(0, population - populationCap);
        int moralePoints = 0;
        for (StructureRecord record : getAllStructureRecords()) {
            Structure structure = getStructure(record.getCode());
            StructureLevel level = structure.getLevel(record.getLevel());
            moralePoints += level.getMorale();
            for(String addonCode : record.getAddonList()) {
                if(structure.getAddons().get(addonCode) != null) {
                    moralePoints += structure.getAddons().get(addonCode).getMorale();
                }
            }
        }
        double moraleBonus = moralePoints * .01;
        double defenceBonus = getDefence() * 0.5;
        double morale = doomBonus + moraleBonus + defenceBonus + populationPenalty + overpopulationPenalty;
        // Clamped into [0, 1], so large bonuses or penalties can't leave that range.
        return Math.min(Math.max(morale, 0), 1.0);
    }

    /**
     * Returns the presence of a structure with a certain level or above
     * @param code of the structure to be checked
     * @param minimumLevel of the structure to be checked
     * @return True if base has the structure, false if not.
     */
    public boolean hasStructure(String code, int minimumLevel) {
        for (StructureRecord record : getAllStructureRecords()) {
            // One record at or above minimumLevel is enough. Several lower-level copies don't add
            // up.
            if (record.getCode().equals(code) && record.getLevel() >= minimumLevel ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function that demolishes all the structures on the base, one by one, refunding the full price of every non-fixed structure and its addons.
     * This doesn't check resources.
     */
    public void emptyAndReimburseBase()
    {
        // Unlike demolishStructure, this refunds the full materials and supplies of every level
        // and known addon.
        List<StructureRecord> structures = StructureRecord.all(mDatabaseHelper.getCurrentPlayer(context), mDatabaseHelper);
        // One Player object collects all the refunds, so each update writes the running total.
        Player player = mDatabaseHelper.getCurrentPlayer(context);
        for(StructureRecord structureRecord : structures)
        {
            Structure structure = StructureProvider.INSTANCE.getStructureByCode(context, structureRecord.getCode());
            if (!structure.isFixed()) {
                player.addMaterials(getMaterialsStructurePrice(structureRecord, structure), mDatabaseHelper);
                player.addSupplies(getSuppliesStructurePrice(structureRecord, structure), mDatabaseHelper);
                mDatabaseHelper.getPlayerDao().update(player);
                player.markPlayerUpdated(mDatabaseHelper);
            }
            // This also runs for fixed structures, so every record in the list is deleted, with no
            // refund for the fixed ones.
            mDatabaseHelper.getStructureRecordDao().delete(structureRecord);
        } 
    }

    public List<StructureRecord> getAllStructureRecords() {
        return mDatabaseHelper.getStructureRecordDao().queryForAll();
    }

    public Structure getStructure(String code) {
        return StructureProvider.INSTANCE.getStructureByCode(context, code);
    }

    /**
     * Passes when the next level adds no population, or when the base is at or under its cap right
     * now. The population being added is not counted, so a single build can take the base past the
     * cap.
     */
    private boolean checkPopulation(int actualLevel, Structure structure) {
        return structure.getLevel(actualLevel + 1).getPopulation() <= 0 || this.getPopulation() <= this.getPopulationCap();
    }

    private boolean checkPopulation(Addon addon) {
        return addon.getPopulation() <= 0 || this.getPopulation() <= this.getPopulationCap();
    }

    private boolean checkPopulation(Structure structure) {
        // Level 0 makes the check read level 1, the first level.
        return this.checkPopulation(0, structure);
    }


    /**
     * Evaluates the rule string from the level or addon data with the engine held by
     * ZombiesRunMainActivity.
     */
    private boolean checkFML(String fmlString)
    {
        return ZombiesRunMainActivity.getFMLEngine().evaluateFML(fmlString);
    }

    /**
     * Having exactly the needed amount is enough.
     */
    private boolean checkMaterials(int materialsNeeded)
    {
        return materialsNeeded <= this.getMaterials();
    }

    private boolean checkSpace(GridRectangle structureRect)
    {
        // Bounds are checked first. The && skips the overlap query, which loads every record, when
        // the rectangle lies outside the base.
        return checkSpaceInBounds(structureRect) && checkSpaceUnused(structureRect);
    }

    private boolean checkSpaceInBounds(GridRectangle structureSq)
    {
        return baseSquare.contains(structureSq);
    }

    private boolean checkSpaceUnused(GridRectangle structureSquare)
    {
        List<StructureRecord> structureRecordList = mDatabaseHelper.getStructureRecordDao().queryForAll();

        for(StructureRecord structureRecord : structureRecordList)
        {
            Structure actualStructure = StructureProvider.INSTANCE.getStructureByCode(context, structureRecord.getCode());
            GridRectangle actualStructureRect = new GridRectangle(structureRecord.getLocation_b(), structureRecord.getLocation_d()
                    , actualStructure.getGridSize().getSizeB(), actualStructure.getGridSize().getSizeD());

            if (structureSquare.intersect(actualStructureRect))
            {
                 return false;
            }
        }
        return true;
    }

    private boolean checkSupplies(int suppliesNedeed)
    {
        return suppliesNedeed <= this.getSupplies();
    }

    public GridSize getBaseSize()
    {
        Player player = mDatabaseHelper.getCurrentPlayer(context);

        return player.getBaseSize();
    }

    /**
     * Returns true if the point on the grid is inside the base and not occupied by a structure
     * @param b
     * @param d
     */
    public boolean isEmptyTile(int b, int d)
    {
        // A 1 by 1 rectangle at (b, d), so a tile follows the same bounds and overlap rules as a
        // build.
        return checkSpace(new GridRectangle(b, d, 1, 1));
    }

    private int getSuppliesUpgradeCost(int actualLevel, Structure structure)
    {
        return structure.getLevel(actualLevel + 1).getSupplyCost();
    }

    private int getSuppliesRepairCost()
    {
        return REPAIR_COST;
    }

    private int getMaterialsUpgradeCost(int actualLevel, Structure structure)
    {
        return structure.getLevel(actualLevel + 1).getMaterialCost();
    }

    /**
     * Levels are numbered from 1, and the loop sums levels 1 through level. Example: level costs
     * 10 and 20 give 30 * 0.75 = 22.5, rounded to 23.
     */
    private int getMaterialsDemolishReturn(int level, Structure structure)
    {
        int materialsSpent = 0;
        for(int i = 1; i < level + 1; i++)
        {
            materialsSpent += structure.getLevel(i).getMaterialCost();
        }
        return (int)Math.round(materialsSpent * 0.75);
    }

    /**
     * The full price with no discount, including addons. Addon codes the structure doesn't define
     * add nothing.
     */
    private int getMaterialsStructurePrice(StructureRecord structureRecord, Structure structure)
    {
        int materials = 0;
        for(int i = 1; i < structureRecord.getLevel() + 1; i++)
        {
            materials += structure.getLevel(i).getMaterialCost();
        }

        for (String addonCode : structureRecord.getAddonList()) {
            Addon addon = structure.getAddonByCode(addonCode);
            if (addon != null) {
                materials += addon.getMaterialCost();
            }
        }

        return materials;
    }

    private int getSuppliesStructurePrice(StructureRecord structureRecord, Structure structure)
    {
        int supplies = 0;
        for(int i = 1; i < structureRecord.getLevel() + 1; i++)
        {
            supplies += structure.getLevel(i).getSupplyCost();
        }

        for (String addonCode : structureRecord.getAddonList()) {
            Addon addon = structure.getAddonByCode(addonCode);
            if(addon != null)
                supplies += addon.getSupplyCost();
        }

        return supplies;
    }

    /**
     * Twice the current length of the axis being expanded. Example: a 5 by 4 base costs 10 for
     * orientation 0 and 8 otherwise.
     */
    public int getSuppliesExpandCost(int orientation)
    {
        GridSize baseSize = getBaseSize();
        return orientation == 0 ? baseSize.getSizeB()*2 : baseSize.getSizeD()*2;
    }

    /**
     * A flat materials price for any expansion, whatever the axis or size.
     */
    public int getMaterialsExpandCost()
    {
        return 3;
    }

    /**
     * Returns if the maximum size of the base is reached. Always returns false - no max build size on the base.
     * @param baseSize
     * @param orientation 0 for the B axis, otherwise the D axis
     * @return
     */
    private boolean isMaxBaseSize(GridSize baseSize, int orientation)
    {
        return false;
    } 

    /**
     * Returns the tower record's damage, not a defence value. getDefence subtracts it from 1, so 0
     * counts as undamaged.
     */
    public float getTowerDefence() {
        return StructureRecord.getTowerStructureRecord(mDatabaseHelper).getDamage();
    }

    /**
     * The argument is stored as damage; repair passes the lowered value.
     */
    public void setTowerDefence(float damage) {
        StructureRecord towerSR = StructureRecord.getTowerStructureRecord(mDatabaseHelper);
        towerSR.setDamage(damage);
        towerSR.update(mDatabaseHelper);
    }

    /**
     * Overwrites the count outright, without the checks used when building.
     */
    public void setMaterials(int count)
    {
        Player player = mDatabaseHelper.getCurrentPlayer(context);
        player.setMaterials(count);
        mDatabaseHelper.getPlayerDao().update(player);
        player.markPlayerUpdated(mDatabaseHelper);
    }
    
    public void setSupplies(int count)
    {
        Player player = mDatabaseHelper.getCurrentPlayer(context);
        player.setSupplies(count);
        mDatabaseHelper.getPlayerDao().update(player);
        player.markPlayerUpdated(mDatabaseHelper);
    }




}
