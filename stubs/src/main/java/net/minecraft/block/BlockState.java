/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialColor;

public class BlockState {
	private final Material material;

	/** a block whose material has this map colour */
	public BlockState(int colorValue) {
		this.material = new Material(new MaterialColor(colorValue));
	}

	/** getMaterial */
	public Material func_185904_a() {
		return this.material;
	}
}
