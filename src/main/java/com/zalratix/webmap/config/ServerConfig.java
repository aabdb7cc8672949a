/*
 * Defines a "General" section with five settings, each with a default and, for the integers, an
 * allowed range. ConfigHelper reads these values into WebMapModConfig.
 */
package com.zalratix.webmap.config;

import net.minecraftforge.common.ForgeConfigSpec;

final class ServerConfig {
	final ForgeConfigSpec.BooleanValue displaysAllChunks;
	final ForgeConfigSpec.IntValue imageHeight;
	final ForgeConfigSpec.IntValue imageWidth;
	final ForgeConfigSpec.IntValue listenPort;
	final ForgeConfigSpec.IntValue requiredPermissionLevel;

	ServerConfig(ForgeConfigSpec.Builder builder) {
		// push and pop wrap the definitions, so their paths become "General.<name>", as
		// ConfigHelper.save expects.
		builder.push("General");
		this.displaysAllChunks = builder
				.comment("displays all chunks")
				.define("displaysAllChunks", false);
		this.imageHeight = builder
				.comment("image height")
				.defineInRange("imageHeight", 640, 64, 4096);
		this.imageWidth = builder
				.comment("image width")
				.defineInRange("imageWidth", 1024, 64, 4096);
		this.listenPort = builder
				.comment("listen port")
				.defineInRange("listenPort", 8823, 1, 65535);
		this.requiredPermissionLevel = builder
				.comment("required permission level")
				.defineInRange("requiredPermissionLevel", 4, 0, 4);
		builder.pop();
	}
}
