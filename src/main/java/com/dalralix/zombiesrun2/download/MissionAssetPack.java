/*
 * An AssetPack for a Mission that adds no behaviour: every constructor argument passes unchanged
 * to the AssetPack constructor.
 */
package com.dalralix.zombiesrun2.download;

import android.content.Context;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;

public class MissionAssetPack extends AssetPack {

    public MissionAssetPack(
            String url,
            int fileSizeFromTOC,
            Mission mission,
            Context ctx) {

        super(url, fileSizeFromTOC, mission, ctx);
    }
}
