/*
 * Renders chunks into an image. For each of a chunk's 16x16 columns, it reads the WORLD_SURFACE
 * height and walks down to the first block with a nonzero map color. The pixel color then comes
 * from getColorValue, a gray height shade here, which subclasses override.
 */
package com.zalratix.webmap.map;

import java.awt.image.BufferedImage;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;

public class HeightmapImageProvider extends ImageProvider {

    public HeightmapImageProvider(int cx, int cz, DimensionType dimension) {
        super(cx, cz, dimension);
    }

    protected int getColorValue(int y, MaterialColor materialColor) {
        // The height goes into every RGB channel, e.g. y 64 gives 0x404040.
        return y << 16 | y << 8 | y;
    }

    @Override
    protected void processChunk(Chunk chunk, BufferedImage image, ServerWorld world, Context ctx) {
        Heightmap heightmap = chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE);
        for (int ix = 0; ix < 16; ++ix) {
            for (int iz = 0; iz < 16; ++iz) {
                int y = heightmap.func_202273_a(ix, iz);
                // The world position adds the provider origin cx, cz, but the pixel position later
                // uses only the context offsets.
                BlockPos pos = new BlockPos(cx + ctx.bx + ix, y, cz + ctx.bz + iz);
                BlockState state = chunk.func_180495_p(pos);
                Block block = state.func_177230_c();
                MaterialColor materialColor = block.func_180659_g(state, world, pos);
                // walk down past blocks without a map color until a colored block is found
                for (; materialColor.field_76291_p == 0 && y > 0; materialColor = block.func_180659_g(state, world, pos)) {
                    pos = new BlockPos(cx + ctx.bx + ix, --y, cz + ctx.bz + iz);
                    state = chunk.func_180495_p(pos);
                    block = state.func_177230_c();
                }
                // Adding half of sx, sz allows negative offsets, e.g. bx -16 with sx 64 maps ix
                // 0..15 to x 16..31.
                image.setRGB(ctx.bx + ix + ctx.sx / 2, ctx.bz + iz + ctx.sz / 2, getColorValue(y, materialColor));
            }
        }
    }
}
