/*
 * Builds ServerConfig and its ForgeConfigSpec together in one configure call during class
 * initialization. The spec is exposed for registration, while the values stay package-private.
 */
package com.zalratix.webmap.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class ConfigHolder {
	
	public static final ForgeConfigSpec SERVER_SPEC;
	static final ServerConfig SERVER;
	
	static {
		Pair<ServerConfig, ForgeConfigSpec> server = new ForgeConfigSpec.Builder().configure(ServerConfig::new);
		SERVER = server.getLeft();
		SERVER_SPEC = server.getRight();
	}
}
