/*
 * Keeps the static WebMapModConfig fields and the loaded server ModConfig in step. bakeServer
 * remembers the ModConfig and copies its values into the statics, while save writes the statics
 * back and persists them. Both hold the same lock so a bake and a save cannot interleave.
 */
package com.zalratix.webmap.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.minecraftforge.fml.config.ModConfig;

public final class ConfigHelper {

	private static Object lock = new Object();
	/**
	 * Null until bakeServer runs; save called earlier throws NullPointerException on
	 * getConfigData, which runs outside the lock.
	 */
	private static ModConfig serverConfig;
	
	public static void bakeServer(ModConfig config) {
		synchronized(lock) {
			serverConfig = config;
			WebMapModConfig.displaysAllChunks = ConfigHolder.SERVER.displaysAllChunks.get();
			// The same rounding as SetMapSizeCommand, so the default 640 stays 640 and a value of
			// 1000 becomes 992.
			WebMapModConfig.imageHeight = ConfigHolder.SERVER.imageHeight.get() / 32 * 32;
			WebMapModConfig.imageWidth = ConfigHolder.SERVER.imageWidth.get() / 32 * 32;
			WebMapModConfig.listenPort = ConfigHolder.SERVER.listenPort.get();
			WebMapModConfig.requiredPermissionLevel = ConfigHolder.SERVER.requiredPermissionLevel.get();
		}
	}
	
	public static void save() {
		CommentedConfig cc = serverConfig.getConfigData();
		synchronized(lock) {
			// The "General." prefix matches the section pushed in ServerConfig; a different path
			// would create a new key.
			cc.set("General.displaysAllChunks", WebMapModConfig.displaysAllChunks);
			cc.set("General.imageHeight", WebMapModConfig.imageHeight);
			cc.set("General.imageWidth", WebMapModConfig.imageWidth);
			cc.set("General.listenPort", WebMapModConfig.listenPort);
			cc.set("General.requiredPermissionLevel", WebMapModConfig.requiredPermissionLevel);
			serverConfig.save();
		}
	}
}
