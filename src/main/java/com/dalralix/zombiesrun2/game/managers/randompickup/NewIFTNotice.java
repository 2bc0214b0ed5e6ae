/*
 * A NEW_IFT notice carries a string-to-float map and a code. RandomPickupManager stores the map
 * for pickup generation and logs the code.
 */
package com.dalralix.zombiesrun2.game.managers.randompickup;

import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

import java.util.HashMap;

public class NewIFTNotice extends Notice {

    private HashMap<String, Float> ift;
    private String iftCode;

    public NewIFTNotice(Manager sourceManager, HashMap<String, Float> ift, String iftCode){

        super(NoticeType.NEW_IFT, sourceManager);

        this.ift = ift;
        this.iftCode = iftCode;
    }

    public HashMap<String, Float> getIft() {
        return ift;
    }

    public String getIftCode() {
        return iftCode;
    }
}
