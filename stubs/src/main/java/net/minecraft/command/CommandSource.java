/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.command;

public class CommandSource {
	private final int permissionLevel;

	/** the server console has level 4 */
	public CommandSource(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	/** hasPermissionLevel */
	public boolean func_197034_c(int level) {
		return this.permissionLevel >= level;
	}
}
