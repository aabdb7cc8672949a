/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkManager {
	/** the loaded chunks by ChunkPos.asLong */
	final Map<Long, ChunkHolder> loaded = new ConcurrentHashMap<>();

	/** the loaded ChunkHolders; the mod reads it by reflection */
	protected Iterable<ChunkHolder> func_223491_f() {
		return this.loaded.values();
	}
}
