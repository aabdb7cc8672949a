/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world;

import net.minecraft.world.dimension.Dimension;

public abstract class World {
	/** dimension */
	public final Dimension field_73011_w;

	protected World(Dimension dimension) {
		this.field_73011_w = dimension;
	}

	/** chunkExists: true only while that chunk is loaded */
	public abstract boolean func_217354_b(int cx, int cz);
}
