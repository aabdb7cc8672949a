/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.util.text;

public interface ITextComponent {
	String getString();
}
