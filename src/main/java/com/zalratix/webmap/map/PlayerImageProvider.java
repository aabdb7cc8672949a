/*
 * Builds a map tile by drawing markers onto the image from a BlockMaterialImageProvider built for
 * the same cx, cz and dimension. Each entity from the server world's func_217369_A list gets its
 * bookmarks drawn, then a black dot with its display name. Each player from getAllPlayers in the
 * same dimension whose UUID was not seen in that loop gets its bookmarks and a white dot.
 * Positions are shifted so that (cx, cz) lands at the image centre.
 */
package com.zalratix.webmap.map;

import com.zalratix.waypoints.util.Waypoint;
import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.config.WebMapModConfig;
import com.zalratix.webmap.util.BookmarkUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ServerWorld;

public final class PlayerImageProvider extends ImageProvider
{
    /**
     * Supplies the base image that getImage draws on and returns.
     */
    private final BlockMaterialImageProvider delegate;

    public PlayerImageProvider(int cx, int cz, DimensionType dimension)
    {
        super(cx, cz, dimension);
        this.delegate = new BlockMaterialImageProvider(cx, cz, dimension);
    }
    
    @Override
    protected void processChunk(Chunk chunk, BufferedImage image, ServerWorld world, Context ctx)
    {
        // PlayerImageProvider does nothing
    }

    /**
     * Each waypoint in another dimension, or rejected by outside, is skipped; the rest become a
     * white 8-pixel dot with the name up and right of it. With cx 100 and hx 64, a waypoint whose
     * func_177958_n value is 110 is drawn at x 74.
     */
    protected void drawBookmark(Graphics graphics, int hx, int hz, HashMap<String, Waypoint> bookmark, Predicate<BlockPos> outside)
    {
        graphics.setColor(Color.WHITE);
        for(var name: bookmark.keySet())
        {
            var waypoint = bookmark.get(name);
            var pos = new BlockPos(waypoint.pos);
            if(waypoint.dimension != dimension || outside.test(pos)) { continue; }

            int x = pos.func_177958_n() - this.cx + hx;
            int z = pos.func_177952_p() - this.cz + hz;

            graphics.fillOval(x, z, 8, 8);
            graphics.drawString(name, x + 4, z - 4);
        }
    }

    /**
     * Bounds are inclusive: with cx 100 and hx 64, values 36 through 164 pass, while 35 and 165
     * count as outside.
     */
    protected Predicate<BlockPos> bindOutside(int hx, int hz)
    {
        return (pos) -> pos.func_177958_n() < this.cx - hx || this.cx + hx < pos.func_177958_n() || 
            pos.func_177952_p() < this.cz - hz || this.cz + hz < pos.func_177952_p();
    }

    @Override
    public BufferedImage getImage()
    {
        // Integer division, so an odd width of 257 gives hx 128.
        int hx = WebMapModConfig.imageWidth / 2;
        int hz = WebMapModConfig.imageHeight / 2;
        var outside = bindOutside(hx, hz);
        var mapImage = delegate.getImage();

        var graphics = mapImage.getGraphics();
        var font = graphics.getFont().deriveFont(Font.PLAIN).deriveFont(9f);
        graphics.setFont(font);

        var world = WebMapMod.INSTANCE.getServerWorld(this.dimension);
        var drawn = new HashSet<UUID>();
        for(var entity: world.func_217369_A())
        {
            // The UUID is recorded before the bounds check, so an entity outside the tile is still
            // skipped in the second pass.
            drawn.add(entity.func_110124_au());

            graphics.setColor(Color.WHITE);
            var bookmark = BookmarkUtil.get(entity);
            // Bookmarks are drawn even when the entity itself is outside, since each waypoint is
            // checked on its own.
            drawBookmark(graphics, hx, hz, bookmark, outside);

            var oldPos = entity.func_180425_c();
            if(outside.test(oldPos)) { continue; }

            int x = oldPos.func_177958_n() - this.cx + hx;
            int z = oldPos.func_177952_p() - this.cz + hz;

            graphics.setColor(Color.BLACK);
            graphics.fillOval(x, z, 8, 8);
            graphics.setColor(Color.WHITE);
            graphics.drawString(entity.func_145748_c_().getString(), x + 4, z - 4);
        }

        graphics.setColor(Color.WHITE);
        WebMapMod.INSTANCE.getAllPlayers()
            .filter(p -> p.getDimension() == dimension && !drawn.contains(p.getUniqueID()))
            .forEach(p -> {
                var bookmark = p.getBookmark();
                drawBookmark(graphics, hx, hz, bookmark, outside);

                var oldPos = new BlockPos(p.getPos());
                // Returning from the lambda skips only this player.
                if(outside.test(oldPos)) { return; }

                int x = oldPos.func_177958_n() - this.cx + hx;
                int z = oldPos.func_177952_p() - this.cz + hz;

                graphics.fillOval(x, z, 8, 8);
                graphics.drawString(p.getName(), x + 4, z - 4);
            });

        return mapImage;
    }
}
