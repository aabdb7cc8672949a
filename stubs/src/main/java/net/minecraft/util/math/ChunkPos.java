/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.util.math;

public class ChunkPos {
	public final int field_77276_a, field_77275_b;

	public ChunkPos(int x, int z) {
		this.field_77276_a = x;
		this.field_77275_b = z;
	}

	public ChunkPos(long packed) {
		this((int) packed, (int) (packed >>> 32));
	}

	/** asLong */
	public static long func_77272_a(int x, int z) {
		return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
	}

	/** asLong */
	public long func_201841_a() {
		return func_77272_a(this.field_77276_a, this.field_77275_b);
	}
}
