/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.util;

public class ResourceLocation {
	private final String namespace, path;

	public ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/** create: splits on the separator; without one the namespace is minecraft */
	public static ResourceLocation func_195828_a(String text, char separator) {
		int index = text.indexOf(separator);
		return index < 0 ? new ResourceLocation("minecraft", text)
				: new ResourceLocation(text.substring(0, index), text.substring(index + 1));
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
