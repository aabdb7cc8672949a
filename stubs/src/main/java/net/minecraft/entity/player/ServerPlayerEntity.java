/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.play.ServerPlayNetHandler;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
	/** connection */
	public ServerPlayNetHandler field_71135_a;
	/** server */
	public final MinecraftServer field_71133_b;

	/** the player stands at the world's spawn */
	public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile, PlayerInteractionManager manager) {
		super(world, profile);
		this.field_71133_b = server;
		BlockPos spawn = world.func_175694_M();
		this.field_70165_t = spawn.func_177958_n() + 0.5;
		this.field_70163_u = spawn.func_177956_o();
		this.field_70161_v = spawn.func_177952_p() + 0.5;
	}

	/** changeDimension: moves the player to the world of that dimension */
	public void func_212321_a(DimensionType dimension) {
		((ServerWorld) this.field_70170_p).removePlayer(this);
		ServerWorld world = this.field_71133_b.func_71218_a(dimension);
		this.field_70170_p = world;
		this.field_71093_bK = dimension;
		world.func_217435_c(this);
	}
}
