/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public class CompressedStreamTools {
	/** readCompressed: a gzip NBT compound; the stream is closed */
	public static CompoundNBT func_74796_a(InputStream stream) throws IOException {
		try (stream) {
			return new CompoundNBT(BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP));
		}
	}
}
