/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.util.math;

public class BlockPos {
	private final int x, y, z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public BlockPos(Vec3d vec) {
		this((int) Math.floor(vec.field_72450_a), (int) Math.floor(vec.field_72448_b), (int) Math.floor(vec.field_72449_c));
	}

	/** getX */
	public int func_177958_n() {
		return this.x;
	}

	/** getY */
	public int func_177956_o() {
		return this.y;
	}

	/** getZ */
	public int func_177952_p() {
		return this.z;
	}
}
