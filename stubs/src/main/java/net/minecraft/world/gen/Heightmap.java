/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.gen;

import java.util.function.IntBinaryOperator;

public class Heightmap {
	public enum Type {
		WORLD_SURFACE
	}

	private final IntBinaryOperator height;

	/** height: y just above the highest non-air block, for local x and z */
	public Heightmap(IntBinaryOperator height) {
		this.height = height;
	}

	/** getHeight */
	public int func_202273_a(int x, int z) {
		return this.height.applyAsInt(x, z);
	}
}
