/*
 * Loads players from the server's saved playerdata files and reads their UUID, name, dimension,
 * position and bookmarks from the loaded NBT. getAll lists the .dat files and builds each Player
 * through from, which drops any file that fails to load, so the stream holds only players that
 * parsed.
 */
package com.zalratix.webmap.util;

import com.mojang.authlib.GameProfile;
import com.zalratix.waypoints.util.Waypoint;
import com.zalratix.webmap.WebMapMod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.dimension.DimensionType;

public final class Player {
	/**
	 * Any failure, such as a file name that is not a UUID or unreadable data, becomes an empty
	 * result instead of an exception, so one bad file cannot stop getAll.
	 */
	public static Optional<Player> from(final File file) {
		try {
			return Optional.of(new Player(file));
		} catch (final Throwable exception) {
			return Optional.empty();
		}
	}

	public static Stream<Player> getAll(final MinecraftServer server) {
		final File directory = new File(server.func_71270_I() + File.separator + "playerdata");
		// listFiles returns null when the directory is missing or unreadable, and that becomes an
		// empty stream. Only <uuid>.dat files are read: the <uuid>.dat_old backups hold stale data.
		final File[] files = directory.listFiles((dir, name) -> name.endsWith(".dat"));
		// Files are loaded concurrently on a parallel stream, and empty results are filtered out
		// before unwrapping.
		return files == null ? Stream.empty()
				: Stream.of(files).parallel().map(Player::from).filter(Optional::isPresent).map(Optional::get);
	}

	/**
	 * Root compound of the player's save file; every getter reads from this.
	 */
	protected final CompoundNBT nbt;
	protected final UUID uuid;

	protected Player(final CompoundNBT nbt, final UUID uuid) {
		this.nbt = nbt;
		this.uuid = uuid;
	}

	/**
	 * The UUID is the file name with its last extension cut off, so <uuid>.dat gives <uuid>; a
	 * malformed name throws from UUID.fromString before the file is opened.
	 */
	protected Player(final File file) throws FileNotFoundException, IOException {
		String name = file.getName();
		final int index = name.lastIndexOf('.');
		name = index < 0 ? name : name.substring(0, index);
		uuid = UUID.fromString(name);
		// try-with-resources closes the stream even when parsing fails.
		try (FileInputStream stream = new FileInputStream(file)) {
			nbt = CompressedStreamTools.func_74796_a(stream);
		}
	}

	public HashMap<String, Waypoint> getBookmark() {
		// Saved bookmarks sit under ForgeData, which BookmarkUtil then treats as the entity data
		// holding the persisted tag.
		final CompoundNBT fdata = nbt.func_74775_l("ForgeData");
		return BookmarkUtil.get(fdata);
	}

	public DimensionType getDimension() {
		final int id = nbt.func_74762_e("Dimension");
		return DimensionType.func_186069_a(id);
	}

	public String getName() {
		final GameProfile profile = WebMapMod.INSTANCE.getPlayerProfileCache().func_152652_a(uuid);
		// A player that the profile cache does not know is named by its UUID.
		return profile == null ? uuid.toString() : profile.getName();
	}

	public Vec3d getPos() {
		// Pos is a list of doubles, NBT tag type 6, in x, y, z order.
		final ListNBT pos = nbt.func_150295_c("Pos", 6);
		final double x = pos.func_150309_d(0);
		final double y = pos.func_150309_d(1);
		final double z = pos.func_150309_d(2);
		return new Vec3d(x, y, z);
	}

	public UUID getUniqueID() {
		return uuid;
	}

}
