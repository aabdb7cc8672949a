/*
 * Builds a map from bookmark name to Waypoint out of the waypoint compound stored under a player's
 * persisted data. The entity overload hands the entity's persistent data to the NBT overload.
 */
package com.zalratix.webmap.util;

import com.zalratix.waypoints.util.Waypoint;

import java.util.HashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;

public final class BookmarkUtil {
	public static HashMap<String, Waypoint> get(final PlayerEntity entity) {
		return get(entity.getPersistentData());
	}

	/**
	 * Walks two nested compounds, the persisted tag and then Waypoint.KEY; each key inside becomes
	 * one map entry, built from its own compound.
	 */
	public static HashMap<String, Waypoint> get(final CompoundNBT edata) {
		final CompoundNBT pdata = edata.func_74775_l(PlayerEntity.PERSISTED_NBT_TAG);
		final CompoundNBT bdata = pdata.func_74775_l(Waypoint.KEY);
		final HashMap<String, Waypoint> bookmark = new HashMap<String, Waypoint>();
		for (final String name : bdata.func_150296_c()) {
			final CompoundNBT waypoint = bdata.func_74775_l(name);
			bookmark.put(name, new Waypoint(waypoint));
		}
		return bookmark;
	}
}
