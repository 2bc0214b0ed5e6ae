/*
 * Lays out a grid of 256x128 debug-tile images at the positions the isometric converter gives,
 * using 0-based cells from 0 to size minus one. The no-argument constructor uses the fixed 3x3
 * size in B and D, and the other reads {b, d} from its array. Both share one Texture held in a
 * static field, loaded the first time any tile needs it.
 */
package com.dalralix.gdx.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalralix.gdx.helpers.IsometricConversor;

public class BaseGroup extends Group {

    public static final int B = 3;
    public static final int D = 3;

    private static Texture sharedTileTexture;

    private static Texture getTileTexture() {
        if (sharedTileTexture == null)
            sharedTileTexture = new Texture(Gdx.files.internal("textures/helpers/debug-tile.png"));
        return sharedTileTexture;
    }

    public BaseGroup() {
        super();

        for(int b = 0; b < B; b++)
            for(int d = 0; d < D; d++) {
                // Every tile shares one Texture, loaded on first use.
                Texture tileTexture = getTileTexture();
                // The filter is set on the shared texture, so it applies to every tile and is set
                // again on each pass.
                tileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Image tile = new Image(tileTexture);

                Vector2 pos = IsometricConversor.getTileCoordinates(b, d);

                tile.setPosition(pos.x, pos.y);
                tile.setWidth(256);
                tile.setHeight(128);
                this.addActor(tile);
            }
    }

    public BaseGroup(int[] baseSize) {
        super();

        // A size of {2, 3} yields six tiles, from cell (0,0) to (1,2).
        for(int b = 0; b < baseSize[0]; b++)
            for(int d = 0; d < baseSize[1]; d++) {
                Texture tileTexture = getTileTexture();
                tileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Image tile = new Image(tileTexture);

                Vector2 pos = IsometricConversor.getTileCoordinates(b, d);

                tile.setPosition(pos.x, pos.y);
                tile.setWidth(256);
                tile.setHeight(128);
                this.addActor(tile);
            }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
