/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.dimension.Dimension;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.gen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerWorld extends World {
	/** chunks kept loaded around spawn and around each player */
	private static final int SPAWN_RADIUS = 2, PLAYER_RADIUS = 1;

	private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<>();
	private final ServerChunkProvider chunkProvider = new ServerChunkProvider();

	public ServerWorld(DimensionType type) {
		super(new Dimension(type));
	}

	/** getPlayers: the live players of this world, fake ones included */
	public List<ServerPlayerEntity> func_217369_A() {
		return this.players;
	}

	/** getChunkProvider */
	public ServerChunkProvider func_72863_F() {
		return this.chunkProvider;
	}

	/** getSpawnPoint: on the ground at 0, 0 */
	public BlockPos func_175694_M() {
		return new BlockPos(0, this.generate(0, 0).func_217303_b(Heightmap.Type.WORLD_SURFACE).func_202273_a(0, 0), 0);
	}

	/** getChunk */
	public Chunk func_212866_a_(int cx, int cz) {
		ChunkHolder holder = this.chunkProvider.field_217237_a.loaded.get(ChunkPos.func_77272_a(cx, cz));
		// An unloaded chunk is generated afresh and not kept loaded, where the game would load it.
		return holder != null ? holder.func_219298_c() : this.generate(cx, cz);
	}

	private Chunk generate(int cx, int cz) {
		return new Chunk(this.field_73011_w.func_186058_p(), cx, cz);
	}

	/** addNewPlayer */
	public void func_217435_c(ServerPlayerEntity player) {
		this.players.add(player);
	}

	public void removePlayer(ServerPlayerEntity player) {
		this.players.remove(player);
	}

	@Override
	public boolean func_217354_b(int cx, int cz) {
		return this.chunkProvider.field_217237_a.loaded.containsKey(ChunkPos.func_77272_a(cx, cz));
	}

	/** loads the chunks around spawn and the players, unloads the others, then posts the tick */
	public void tick() {
		Set<Long> wanted = new HashSet<>();
		// Much simpler than the game's chunk loading: each tick loads a square of chunks around
		// spawn and each player at once, and drops every other chunk.
		keep(wanted, 0, 0, SPAWN_RADIUS);
		for (ServerPlayerEntity player : this.players) {
			keep(wanted, (int) Math.floor(player.field_70165_t) >> 4, (int) Math.floor(player.field_70161_v) >> 4, PLAYER_RADIUS);
		}
		ChunkManager manager = this.chunkProvider.field_217237_a;
		manager.loaded.keySet().retainAll(wanted);
		for (long t : wanted) {
			ChunkPos cp = new ChunkPos(t);
			manager.loaded.computeIfAbsent(t, key -> new ChunkHolder(this.generate(cp.field_77276_a, cp.field_77275_b)));
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, this));
	}

	private static void keep(Set<Long> wanted, int cx, int cz, int radius) {
		for (int x = cx - radius; x <= cx + radius; ++x) {
			for (int z = cz - radius; z <= cz + radius; ++z) {
				wanted.add(ChunkPos.func_77272_a(x, z));
			}
		}
	}
}
