/*
 * Composes a map picture imageWidth by imageHeight blocks whose top-left is block (left, top) of
 * one dimension. getImage first pastes the overlapping cached 512-block region PNGs, then repaints
 * each chunk the world check accepts on a shared pool and asks the dimension's Traveller to visit
 * the rest. bind builds the per-chunk painter, and getFile and getHeight are hooks a subclass
 * overrides to change the cache file and the starting height.
 */
package com.zalratix.webmap.map;

import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.config.WebMapModConfig;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;

public class ImageProvider
{
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(8);

	/**
	 * Waits up to one second for running paints, then interrupts them.
	 */
	public static void shutdownGracefully()
	{
		EXECUTOR_SERVICE.shutdown();
		try
		{
			if (!EXECUTOR_SERVICE.awaitTermination(1, TimeUnit.SECONDS))
				EXECUTOR_SERVICE.shutdownNow();
		}
		catch (InterruptedException exception)
		{
			EXECUTOR_SERVICE.shutdownNow();
		}
	}

	protected final DimensionType dimension;
	protected final int left, top;

	public ImageProvider(int left, int top, DimensionType dimension)
	{
		this.dimension = dimension;
		this.left = left;
		this.top = top;
	}

	/**
	 * Each task writes only its own chunk's pixels inside the sx by sz area, so many tasks can
	 * fill one image concurrently.
	 */
	protected Runnable bind(BufferedImage image, ServerWorld world, int cx, int cz, int sx, int sz)
	{
		return () -> {
			Chunk chunk = world.func_212866_a_(cx, cz);
			Heightmap heightmap = chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE);
			for (int z = 0; z < 16; ++z)
				for (int x = 0; x < 16; ++x)
				{
					// OR acts as addition because cx << 4 has zero low bits, negatives too: cx =
					// -1 and x = 3 give -16 | 3 = -13.
					int bx = (cx << 4) | x;
					int bz = (cz << 4) | z;
					int ix = bx - left;
					int iz = bz - top;
					if ((0 <= ix && sx > ix) && (0 <= iz && sz > iz))
						for (int y = this.getHeight(heightmap, x, z); 0 < y; --y)
						{
							BlockPos pos = new BlockPos(bx, y, bz);
							BlockState state = chunk.func_180495_p(pos);
							Material material = state.func_185904_a();
							MaterialColor color = material.func_151565_r();
							if (0 != color.field_76291_p)
							{
								image.setRGB(ix, iz, color.field_76291_p);
								break;
							}
						}
				}
		};
	}

	protected File getFile(int rx, int rz)
	{
		File regiondir = WebMapMod.INSTANCE.getRegionDirectory(this.dimension, rx, rz);
		return new File(regiondir, "layer-1.png");
	}

	protected int getHeight(Heightmap heightmap, int x, int z)
	{
		return heightmap.func_202273_a(x, z);
	}

	public BufferedImage getImage()
	{
		final int sx = WebMapModConfig.imageWidth;
		final int sz = WebMapModConfig.imageHeight;
		BufferedImage image = new BufferedImage(sx, sz, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		// Covers regions floor(top/512) up to ceil((top+sz)/512): top = 100 and sz = 600 give rz 0
		// and 1, drawn at offsets -100 and 412.
		for (int rz = this.top >> 9; rz < ((this.top + sz + 511) >> 9); ++rz)
			for (int rx = this.left >> 9; rx < ((this.left + sx + 511) >> 9); ++rx)
			{
				File file = this.getFile(rx, rz);
				if (file.exists()) try
				{
					// Lock shared with Traveller's region rewrite, so the file isn't read
					// mid-write.
					Object lock = Traveller.getLock(file);
					BufferedImage img;
					synchronized (lock)
					{
						img = ImageIO.read(file);
					}
					graphics.drawImage(img, (rx << 9) - this.left, (rz << 9) - this.top, null);
				}
				catch (IOException exception)
				{
					WebMapMod.info("getImage: %s", exception);
				}
			}
		ServerWorld world = WebMapMod.INSTANCE.getServerWorld(this.dimension);
		ArrayList<CompletableFuture<Void>> tasks = new ArrayList<>(sx * sz / 256);
		// Same covering rule per 16-block chunk.
		for (int cz = this.top >> 4; cz < ((this.top + sz + 15) >> 4); ++cz)
			for (int cx = this.left >> 4; cx < ((this.left + sx + 15) >> 4); ++cx)
				if (world.func_217354_b(cx, cz))
					tasks.add(CompletableFuture.runAsync(this.bind(image, world, cx, cz, sx, sz), EXECUTOR_SERVICE));
				else
					Traveller.get(this.dimension).visit(cx, cz);
		// Blocks until every paint task ends.
		tasks.stream().map(CompletableFuture::join).collect(Collectors.toList());
		return image;
	}

	public byte[] getImage(String formatName) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(this.getImage(), formatName, baos);
		return baos.toByteArray();
	}
}
