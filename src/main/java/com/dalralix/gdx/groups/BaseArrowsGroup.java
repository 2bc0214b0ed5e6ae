/*
 * Holds two arrows built from the base size reported by the native functions, one with third
 * argument 1 and one with 0, and forwards any new base size to both.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dalralix.gdx.NativeFunctionsForLibgdx;
import com.dalralix.gdx.actors.Arrow;

public class BaseArrowsGroup extends Group {

    private Arrow arrowE;
    private Arrow arrowN;

    public BaseArrowsGroup(NativeFunctionsForLibgdx nativeFunctions) {
        super();

        int[] baseSize = nativeFunctions.getBaseSize();

        arrowE = new Arrow(baseSize[0], baseSize[1], 1, nativeFunctions);
        arrowN = new Arrow(baseSize[0], baseSize[1], 0, nativeFunctions);

        this.addActor(arrowN);
        this.addActor(arrowE);
    }

    public void moveArrows(int size_b, int size_d) {
        arrowE.move(size_b, size_d);
        arrowN.move(size_b, size_d);
    }
}
