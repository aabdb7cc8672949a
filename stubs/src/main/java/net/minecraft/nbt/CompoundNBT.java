/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.nbt;

import java.util.Set;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/** Reads through adventure-nbt's compound tag. */
public class CompoundNBT {
	private final CompoundBinaryTag tag;

	public CompoundNBT() {
		this(CompoundBinaryTag.empty());
	}

	public CompoundNBT(CompoundBinaryTag tag) {
		this.tag = tag;
	}

	/** getInt, 0 when absent */
	public int func_74762_e(String key) {
		return this.tag.getInt(key);
	}

	/** getDouble, 0 when absent */
	public double func_74769_h(String key) {
		return this.tag.getDouble(key);
	}

	/** getCompound, empty when absent */
	public CompoundNBT func_74775_l(String key) {
		return new CompoundNBT(this.tag.getCompound(key));
	}

	/** keySet */
	public Set<String> func_150296_c() {
		return this.tag.keySet();
	}

	/** getList of that element type (6 = doubles), empty when absent or of another type */
	public ListNBT func_150295_c(String key, int type) {
		ListBinaryTag list = this.tag.getList(key);
		return new ListNBT(list.elementType().id() == type ? list : ListBinaryTag.empty());
	}
}
