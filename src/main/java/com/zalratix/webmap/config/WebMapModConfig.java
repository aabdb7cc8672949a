/*
 * Static working copies of the server settings, filled by ConfigHelper.bakeServer and updated by
 * the commands.
 */
package com.zalratix.webmap.config;

public final class WebMapModConfig {
	public static boolean 
		displaysAllChunks;
	public static int
		imageHeight,
		imageWidth,
		listenPort,
		requiredPermissionLevel;
}
