/*
 * Fills each map pixel with the surface block's raw material color value instead of a height
 * shade.
 */
package com.zalratix.webmap.map;

import net.minecraft.block.material.MaterialColor;
import net.minecraft.world.dimension.DimensionType;

public final class BlockMaterialImageProvider extends HeightmapImageProvider {
    public BlockMaterialImageProvider(int cx, int cz, DimensionType dimension) {
        super(cx, cz, dimension);
    }

    @Override
    protected int getColorValue(int y, MaterialColor materialColor) {
        // This ignores the height y that the parent passes in.
        return materialColor.field_76291_p;
    }
}
