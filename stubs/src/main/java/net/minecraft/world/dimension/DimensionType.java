/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.world.dimension;

import java.util.List;

import net.minecraft.util.ResourceLocation;

public class DimensionType {
	public static final DimensionType field_223227_a_ = new DimensionType(0, "overworld");
	private static final List<DimensionType> ALL = List.of(field_223227_a_,
			new DimensionType(-1, "the_nether"), new DimensionType(1, "the_end"));

	private final int id;
	private final ResourceLocation name;

	private DimensionType(int id, String name) {
		this.id = id;
		this.name = new ResourceLocation("minecraft", name);
	}

	/** getById, null if there is none */
	public static DimensionType func_186069_a(int id) {
		return ALL.stream().filter(type -> type.id == id).findFirst().orElse(null);
	}

	/** getAll */
	public static Iterable<DimensionType> func_212681_b() {
		return ALL;
	}

	/** byName, null for a name that the registry does not hold */
	public static DimensionType func_193417_a(ResourceLocation name) {
		return ALL.stream().filter(type -> type.name.toString().equals(name.toString())).findFirst().orElse(null);
	}

	/** getId */
	public int func_186068_a() {
		return this.id;
	}

	public ResourceLocation getRegistryName() {
		return this.name;
	}
}
