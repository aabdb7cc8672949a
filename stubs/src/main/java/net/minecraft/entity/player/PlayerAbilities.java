/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.entity.player;

public class PlayerAbilities {
	/** isCreativeMode */
	public boolean field_75098_d;
}
