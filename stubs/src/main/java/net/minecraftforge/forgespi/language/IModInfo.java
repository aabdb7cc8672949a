/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
	/** the version in META-INF/mods.toml */
	ArtifactVersion getVersion();
}
