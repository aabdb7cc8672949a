/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.block.material;

public class Material {
	private final MaterialColor color;

	public Material(MaterialColor color) {
		this.color = color;
	}

	/** getColor */
	public MaterialColor func_151565_r() {
		return this.color;
	}
}
