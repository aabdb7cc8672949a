/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.chunk;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.gen.Heightmap;

/**
 * Plain deterministic terrain: rolling hills of stone under dirt, grass on top (another surface
 * block in the nether and the end), sand on the shores and water up to sea level.
 */
public class Chunk {
	private static final int SEA_LEVEL = 62;
	private static final BlockState AIR = new BlockState(0), WATER = new BlockState(0x3F5FD8),
			SAND = new BlockState(0xDCCF9A), DIRT = new BlockState(0x8A6543), STONE = new BlockState(0x777777),
			GRASS = new BlockState(0x69A83A), NETHERRACK = new BlockState(0x7E2A22), END_STONE = new BlockState(0xD9D89B);

	private final int cx, cz;
	private final BlockState surface;

	public Chunk(DimensionType dimension, int cx, int cz) {
		this.cx = cx;
		this.cz = cz;
		int id = dimension.func_186068_a();
		this.surface = id == 0 ? GRASS : id < 0 ? NETHERRACK : END_STONE;
	}

	/** y of the top solid block of a column */
	private static int ground(int x, int z) {
		return 64 + (int) Math.round(10 * Math.sin(x / 40.0) * Math.cos(z / 35.0) + 4 * Math.sin((x + 2 * z) / 17.0));
	}

	/** getHeightmap */
	public Heightmap func_217303_b(Heightmap.Type type) {
		return new Heightmap((x, z) -> Math.max(ground((this.cx << 4) + x, (this.cz << 4) + z), SEA_LEVEL) + 1);
	}

	/** getBlockState, world coordinates masked to this chunk */
	public BlockState func_180495_p(BlockPos pos) {
		int y = pos.func_177956_o();
		int top = ground((this.cx << 4) | (pos.func_177958_n() & 15), (this.cz << 4) | (pos.func_177952_p() & 15));
		if (y > top) {
			return y <= SEA_LEVEL ? WATER : AIR;
		}
		if (y < top - 3) {
			return STONE;
		}
		if (y < top) {
			return DIRT;
		}
		return top <= SEA_LEVEL + 1 ? SAND : top > 72 ? STONE : this.surface;
	}
}
