package com.dalralix.gdx.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dalralix.gdx.NativeFunctionsForLibgdx;
import com.dalralix.gdx.helpers.IsometricConversor;
import com.dalralix.gdx.managers.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A Scene2D {@link com.badlogic.gdx.scenes.scene2d.Actor} that represents a building of the base.
 *
 * @see {@link #addListener(com.badlogic.gdx.scenes.scene2d.EventListener)}, {@link #compareTo(Building)}
 */
public class Building extends Group implements Comparable<Building> {
    /**
     * Codes drawn in front of small buildings; filled on the first isLarge() call and shared by
     * all instances.
     */
    private static List<String> largeBuildings;
    private Image buildingImage;
    private int b;
    private int d;
    private int size_b;
    private int size_d;
    private String code;
    private int level;
    private String addonString;
    private NativeFunctionsForLibgdx nativeFunctions;
    /**
     * Default constructor
     *
     * @param nativeFunctions
     * @param b    Column
     * @param d    Row
     * @param size_b    Number of building columns
     * @param size_d    Number of building rows
     * @param code    Building code {@link String}
     * @param level    Upgrade level {@link Integer}
     * @param addonString    Add-on list {@link String}
     */
    public Building(final NativeFunctionsForLibgdx nativeFunctions, int b, int d, int size_b, int size_d, String code, int level, String addonString, float damage) {
        this.b = b;
        this.d = d;
        this.size_b = size_b;
        this.size_d = size_d;
        this.code = code;
        this.level = level;
        this.addonString = addonString;
        this.nativeFunctions = nativeFunctions;
        // The name encodes the grid position, e.g. b=3, d=5 gives "3-5".
        this.setName(b + "-" + d);

        //Building image
        if(code.equals("TOWR")){
            // Only TOWR picks a damage variant of its image, using the host's tower damage.
            this.buildingImage = new BaseImageBuilding(getBuildingDrawable(level, code, nativeFunctions.getTowerDamage()), size_b, size_d);
        } else {
            this.buildingImage = new BaseImageBuilding(getBuildingDrawable(level, code), size_b, size_d);
        }
        //Building
        this.buildingImage.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // A tap opens the building dialog first, then focuses the camera on this building
                // at vertical position 0.
                Gdx.app.log("Building Actor", "Tap on building on " + b + " " + d);
                Gdx.app.log("Building Actor", "building size " + size_b + " " + size_d);

                //Show building dialog
                nativeFunctions.showBuildingDialog(Building.this.b, Building.this.d);

                //Focus structure
                nativeFunctions.focusStructure(Building.this.b, Building.this.d, 0);

            }
        });
        // The group takes the image's size, so its width and height match the building drawable.
        this.setWidth(buildingImage.getMinWidth());
        this.setHeight(buildingImage.getMinHeight());
        this.addActor(buildingImage);

        //Building addons
        if(addonString!=null) {
            // addonString is a comma-separated list; whitespace is stripped and empty entries are
            // skipped, e.g. " A, ,B" yields A and B. Addons are added after the image so they draw
            // on top of it.
            String[] addonNames = addonString.split(",");
            for (int i = 0; i < addonNames.length; i++) {
                String addonName = addonNames[i].replaceAll("\\s", ""); //Remove white spaces
                if(!addonName.isEmpty()) {
                    this.addActor(new BaseImageAddon(getAddonDrawable(level, code, addonName)));
                }
            }
        }

        //Draw large buildings in front of small ones
        if (isLarge(code)) {
            this.setZIndex(1);
        } else {
            this.setZIndex(0);
        }

        //Set building position (set origin, not corner)
        Vector2 pos = IsometricConversor.getBuildingOrigin(b, d, size_d);
        this.setPosition(pos.x, pos.y);
        Gdx.app.log("Building Actor", "Bulding: b: " + b + " d: " + d + " x: " + pos.x + " y: " + pos.y);
        this.setName(b + "-" + d);
    }

    /**
     * To change this building image to the following level
     */
    public void levelUP(){
        //Remove previous image
        level++;
        // level was raised just above, so every replacement drawable comes from the new level;
        // past 3 they stay on the level-4 skin.
        buildingImage.remove();

        if(code.equals("TOWR")){
            buildingImage = new BaseImageBuilding(getBuildingDrawable(level, code, nativeFunctions.getTowerDamage()), size_b, size_d);
        } else {
            buildingImage = new BaseImageBuilding(getBuildingDrawable(level, code), size_b, size_d);
        }

        //Change listener
        buildingImage.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                Gdx.app.log("Building Actor", "Tap on building on " + b + " " + d);
                Gdx.app.log("Building Actor", "building size " + size_b + " " + size_d);

                //Show dialog
                nativeFunctions.showBuildingDialog(Building.this.b, Building.this.d);

                //Focus structure
                nativeFunctions.focusStructure(Building.this.b, Building.this.d, 0);

            }
        });

        //Change size
        this.setWidth(buildingImage.getMinWidth());
        this.setHeight(buildingImage.getMinHeight());

        //Set new building image
        this.addActor(buildingImage);

        //Change addons images
        for (int i = getChildren().size - 1; i >= 0; i--) {
            if (getChildren().get(i) instanceof BaseImageAddon) {
                getChildren().get(i).remove();
            }
        }
        if(addonString!=null) {
            String[] addonNames = addonString.split(",");
            for (int i = 0; i < addonNames.length; i++) {
                String addonName = addonNames[i].replaceAll("\\s", ""); //Remove white spaces
                if(!addonName.isEmpty()) {
                    this.addActor(new BaseImageAddon(getAddonDrawable(level, code, addonName)));
                }
            }
        }
    }

    /**
     * Add an add-on image to the Building.
     *
     * @param addon    Addon code
     */
    public void addAddon(String addon){
        //Add code
        if(this.addonString!=null){
            // A null or empty list becomes just the new code; otherwise it is appended with a
            // comma, e.g. "A" plus "B" gives "A,B". Duplicates are not checked, so the same code
            // can be stored and drawn twice.
            if(!addonString.isEmpty()){
                this.addonString = this.addonString + "," + addon;
            } else {
                this.addonString = addon;
            }
        }else{
            this.addonString = addon;
        }

        //Add image
        this.addActor(new BaseImageAddon(getAddonDrawable(level, code, addon)));
    }

    /**
     * @return Building level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return Building b position
     */
    public int getB() {
        return b;
    }

    /**
     * @return Building d position
     */
    public int getD() {
        return d;
    }

    /**
     * @return Building number of columns
     */
    public int getSize_b() {
        return size_b;
    }

    /**
     * @return Building number of rows
     */
    public int getSize_d() {
        return size_d;
    }

    /**
     * @return Building code
     */
    public String getCode() {
        return code;
    }

    public NativeFunctionsForLibgdx getNativeFunctions() {
        return nativeFunctions;
    }

    /*
        Auxiliary methods
     */

    /**
     * Returns a {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} based on the Building level and code specified.
     *
     * @param level    Upgrade level {@link Integer}
     * @param code    Building code {@link String}
     * @return Drawable {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} on success.
     */
    private static Drawable getBuildingDrawable(int level, String code) {
        Drawable image;
        // The key is code, "-", level, each level read from its own skin, e.g. "COMM-2". Any level
        // other than 1 to 3, including 0 or negative, uses the level-4 skin and "-4".
        if (level == 1) {
            image = SkinManager.INSTANCE.getSkinPos1().getDrawable(code + "-1");
        } else if (level == 2) {
            image = SkinManager.INSTANCE.getSkinPos2().getDrawable(code + "-2");
        } else if (level == 3) {
            image = SkinManager.INSTANCE.getSkinPos3().getDrawable(code + "-3");
        } else {
            image = SkinManager.INSTANCE.getSkinPos4().getDrawable(code + "-4");
        }
        return image;
    }

    /**
     * Returns a {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} based on the Building level, code and damage specified.
     *
     * @param level    Upgrade level {@link Integer}
     * @param code    Building code {@link String}
     * @param damage    Damage ratio
     * @return Drawable {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} on success.
     */
    private static Drawable getBuildingDrawable(int level, String code, float damage) {
        Drawable image;
        // Example: damage 0.6 gives h 0.4, so the suffix is "-d2" and the level-2 key is
        // "TOWR-2-d2". Damage up to 0.25 keeps the plain image; damage above 1 still maps to
        // "-d3".
        float h = 1 - damage;
        String damageString = "";
        if (h < 0.25) {
            damageString = "-d3";
        } else if (h < 0.5) {
            damageString = "-d2";
        } else if (h < 0.75) {
            damageString = "-d1";
        }
        if (level == 1) {
            image = SkinManager.INSTANCE.getSkinPos1().getDrawable(code + "-1" + damageString);
        } else if (level == 2) {
            image = SkinManager.INSTANCE.getSkinPos2().getDrawable(code + "-2" + damageString);
        } else if (level == 3) {
            image = SkinManager.INSTANCE.getSkinPos3().getDrawable(code + "-3" + damageString);
        } else {
            image = SkinManager.INSTANCE.getSkinPos4().getDrawable(code + "-4" + damageString);
        }
        return image;
    }

    /**
     * Returns a {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} based on the Building level, code
     * and the addon code specified.
     *
     * @param level    Upgrade level {@link Integer}
     * @param code    Building code {@link String}
     * @param addon    Addon code {@link String}
     * @return Drawable {@link com.badlogic.gdx.scenes.scene2d.utils.Drawable} on success.
     */
    private static Drawable getAddonDrawable(int level, String code, String addon) {
        Drawable image;
        // The key is "<code>-<level>-<addon>"; levels outside 1 to 3 use the level-4 skin.
        if (level == 1) {
            image = SkinManager.INSTANCE.getSkinPos1().getDrawable(code + "-1-" + addon);
        } else if (level == 2) {
            image = SkinManager.INSTANCE.getSkinPos2().getDrawable(code + "-2-" + addon);
        } else if (level == 3) {
            image = SkinManager.INSTANCE.getSkinPos3().getDrawable(code + "-3-" + addon);
        } else {
            image = SkinManager.INSTANCE.getSkinPos4().getDrawable(code + "-4-" + addon);
        }
        return image;
    }

    /**
     * Checks whether the building is one of the large buildings drawn in front of small ones.
     *
     * @param buildingCode    Code
     * @return True or False
     */
    private boolean isLarge(String buildingCode) {
        if (largeBuildings == null) {     //lazy-load
            largeBuildings = new ArrayList<String>();
            largeBuildings.add("COMM");
            largeBuildings.add("RTWR");
            largeBuildings.add("TEQL");
            largeBuildings.add("TOWR");
            largeBuildings.add("WTHR");
            largeBuildings.add("GUID");
        }
        return largeBuildings.contains(buildingCode);
    }

    /**
     * For the painter's algorithm.
     *
     * @param otherBuilding Other building
     * @return Comparison result
     */
    @Override
    public int compareTo(Building otherBuilding) {
        // Sorts by b + d descending, ties by d descending. Example: (2,3) comes before (1,1), and
        // (1,4) before (2,3).
        int B = this.getB();
        int D = this.getD();
        int valuePosition = B + D;
        int OtherB = otherBuilding.getB();
        int OtherD = otherBuilding.getD();
        int valuePositionOther = OtherB + OtherD;
        if (valuePosition == valuePositionOther) {
            //Painter's algorithm
             return otherBuilding.getD() - this.getD();
        } else {
            return valuePositionOther - valuePosition;
        }
    }
}
