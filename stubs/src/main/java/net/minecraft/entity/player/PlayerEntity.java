/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.dimension.DimensionType;

public abstract class PlayerEntity {
	public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

	/** dimension */
	public DimensionType field_71093_bK;
	/** posX, posY, posZ */
	public double field_70165_t, field_70163_u, field_70161_v;
	/** world */
	public World field_70170_p;
	/** abilities */
	public final PlayerAbilities field_71075_bZ = new PlayerAbilities();
	private final GameProfile profile;
	private CompoundNBT persistentData = new CompoundNBT();

	protected PlayerEntity(World world, GameProfile profile) {
		this.field_70170_p = world;
		this.field_71093_bK = world.field_73011_w.func_186058_p();
		this.profile = profile;
	}

	/** reads the position and Forge's data from a stored player */
	public void read(CompoundNBT nbt) {
		// The game also restores rotation, health, inventory and more; this stub reads only these.
		ListNBT pos = nbt.func_150295_c("Pos", 6);
		this.field_70165_t = pos.func_150309_d(0);
		this.field_70163_u = pos.func_150309_d(1);
		this.field_70161_v = pos.func_150309_d(2);
		this.persistentData = nbt.func_74775_l("ForgeData");
	}

	/** getPosition */
	public BlockPos func_180425_c() {
		return new BlockPos(new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v));
	}

	/** getUniqueID */
	public UUID func_110124_au() {
		return this.profile.getId();
	}

	/** getDisplayName */
	public ITextComponent func_145748_c_() {
		// Just the profile name, without the game's team formatting and hover styling.
		return this.profile::getName;
	}

	/** Forge's ForgeData compound */
	public CompoundNBT getPersistentData() {
		return this.persistentData;
	}
}
