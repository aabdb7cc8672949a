/*
 * Paints one 16-block vertical section instead of the surface and caches it as layer<n>.png.
 */
package com.zalratix.webmap.map;

import com.zalratix.webmap.WebMapMod;

import java.io.File;

import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.gen.Heightmap;

public final class LayerImageProvider extends ImageProvider
{
	protected final int layer;

	public LayerImageProvider(int left, int top, DimensionType dimension, int layer)
	{
		super(left, top, dimension);
		this.layer = layer;
	}

	@Override
	protected File getFile(int rx, int rz)
	{
		File regiondir = WebMapMod.INSTANCE.getRegionDirectory(this.dimension, rx, rz);
		return new File(regiondir, String.format("layer%d.png", this.layer));
	}

	/**
	 * Starts each column at the section's top block, layer 3 giving 63, and the scan then
	 * continues down to y = 1.
	 */
	@Override
	protected int getHeight(Heightmap heightmap, int x, int z)
	{
		return (this.layer << 4) + 15;
	}
}
