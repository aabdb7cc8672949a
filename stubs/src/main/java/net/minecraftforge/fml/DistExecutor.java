/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class DistExecutor {
	/** a dedicated server: the server one */
	public static <T> T runForDist(Supplier<Supplier<T>> client, Supplier<Supplier<T>> server) {
		return server.get().get();
	}
}
