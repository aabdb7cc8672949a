/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.block.material;

public class MaterialColor {
	/** colorValue, 0 for air */
	public final int field_76291_p;

	public MaterialColor(int colorValue) {
		this.field_76291_p = colorValue;
	}
}
