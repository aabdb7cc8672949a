/*
 * Reads a waypoint from an NBT compound: the integer under DIM_KEY is turned into a DimensionType
 * through func_186069_a, and the doubles under "X", "Y" and "Z" become the position vector.
 */
package com.zalratix.waypoints.util;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.dimension.DimensionType;

public final class Waypoint {
	
	public static final String KEY = "com.zalratix.waypoints.bookmarks";
	public static final String DIM_KEY = "Dim";
	
	public final DimensionType dimension;
	public final Vec3d pos;

	public Waypoint(CompoundNBT nbt) {
		this.dimension = DimensionType.func_186069_a(nbt.func_74762_e(DIM_KEY));
		double x = nbt.func_74769_h("X");
		double y = nbt.func_74769_h("Y");
		double z = nbt.func_74769_h("Z");
		this.pos = new Vec3d(x, y, z);
	}
}
