/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.nbt;

import net.kyori.adventure.nbt.ListBinaryTag;

public class ListNBT {
	private final ListBinaryTag tag;

	ListNBT(ListBinaryTag tag) {
		this.tag = tag;
	}

	/** getDouble, 0 past the end */
	public double func_150309_d(int index) {
		return index < this.tag.size() ? this.tag.getDouble(index) : 0;
	}
}
