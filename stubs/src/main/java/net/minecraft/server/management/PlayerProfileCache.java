/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.server.management;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The names of the players that the server has seen, from its usercache.json. */
public class PlayerProfileCache {
	private static final class Entry {
		String name, uuid;
	}

	private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

	public PlayerProfileCache(File file) throws IOException {
		if (file.exists()) {
			try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				for (Entry entry : new Gson().fromJson(reader, Entry[].class)) {
					UUID id = UUID.fromString(entry.uuid);
					this.profiles.put(id, new GameProfile(id, entry.name));
				}
			}
		}
	}

	/** the profile of that name; one never seen gets its offline UUID and is kept */
	public GameProfile getByName(String name) {
		return this.profiles.values().stream().filter(profile -> profile.getName().equalsIgnoreCase(name)).findFirst()
				.orElseGet(() -> {
					UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
					GameProfile profile = new GameProfile(id, name);
					this.profiles.put(id, profile);
					return profile;
				});
	}

	/** getProfileByUUID: null when unknown */
	public GameProfile func_152652_a(UUID id) {
		return this.profiles.get(id);
	}
}
