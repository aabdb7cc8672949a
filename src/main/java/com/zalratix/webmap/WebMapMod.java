/*
 * Entry point of the mod. The constructor publishes the instance, creates the HTTP server and
 * hooks the lifecycle listeners. serverStarting then captures the MinecraftServer, starts
 * Traveller and the web server and registers both commands, and serverStopping shuts them down
 * again. Most accessors read the captured server, so they only work between those two events. Map
 * files live under <world folder>/webmap/DIM<n>/r.<rx>.<rz>.
 */
package com.zalratix.webmap;

import com.mojang.brigadier.CommandDispatcher;
import com.zalratix.webmap.command.SetListenPortCommand;
import com.zalratix.webmap.command.SetMapSizeCommand;
import com.zalratix.webmap.config.ConfigHelper;
import com.zalratix.webmap.config.ConfigHolder;
import com.zalratix.webmap.http.HttpServer;
import com.zalratix.webmap.map.ImageProvider;
import com.zalratix.webmap.map.Traveller;
import com.zalratix.webmap.util.Player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ChunkManager;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.maven.artifact.versioning.ArtifactVersion;

@Mod(WebMapMod.MODID)
public final class WebMapMod {

	public static final Logger
		LOGGER = LogManager.getLogger(WebMapMod.MODID);
	public static final String MODID = "webmap";
	/**
	 * Set in the constructor; the command classes reach the running mod through it.
	 */
	public static WebMapMod INSTANCE;
	
	/**
	 * The message is built with String.format before logging, so args must match the placeholders
	 * in format.
	 */
	public static void info(String format, Object...args) {
		LOGGER.info(String.format(format, args));
	}

	private final FMLJavaModLoadingContext context;
	private final HttpServer httpServer;
	/**
	 * Null until serverStarting. Methods that read it directly or through getServerWorld throw
	 * NullPointerException before then, except getChunkHolders, which catches the failure and
	 * returns an empty stream.
	 */
	private MinecraftServer server;
	
	public WebMapMod() {
		INSTANCE = this;
		this.httpServer = new HttpServer();
		this.context = FMLJavaModLoadingContext.get();
		IEventBus bus = this.context.getModEventBus();
		
		bus.addListener(this::commonSetup);
		bus.addListener(this::configLoaded);
		MinecraftForge.EVENT_BUS.addListener(this::serverStarting);
		MinecraftForge.EVENT_BUS.addListener(this::serverStopping);
	}

	public Stream<Player> getAllPlayers() {
		return Player.getAll(this.server);
	}

	/**
	 * Averages the X and Z of the world's players whose field_71093_bK is the same reference as
	 * dimension, and always uses Y 0. For players at x=10 and x=21 the sum is 31 and the count is
	 * 2, so x becomes 15. Long division truncates toward zero, so -15 / 2 gives -7. With no
	 * matching players the count stays 0, the division is skipped and the result is (0, 0, 0).
	 */
	public BlockPos getCenterOfPlayers(DimensionType dimension) {
		ServerWorld world = this.getServerWorld(dimension);

		// Long accumulators keep the sum of many int coordinates from overflowing before the
		// division.
		long x = 0, z = 0;
		int count = 0;
		for (PlayerEntity player : world.func_217369_A()/* getPlayers() */) {
			if (player.field_71093_bK == dimension) {
				x += player.func_180425_c().func_177958_n();
				z += player.func_180425_c().func_177952_p();
				count += 1;
			}
		}
		if (0 < count) {
			x /= count;
			z /= count;
		}
		return new BlockPos((int) x, 0, (int) z);
	}

	/**
	 * Reaches the world's ChunkManager and calls its declared method func_223491_f reflectively,
	 * then wraps the returned Iterable in a parallel stream. Any Throwable, including a missing
	 * method or a null server, is swallowed and yields an empty stream.
	 */
	public Stream<ChunkHolder> getChunkHolders(DimensionType dimension) {
		try {
			ServerWorld world = this.getServerWorld(dimension);
			ChunkManager manager = world.func_72863_F().field_217237_a;
			Method method = ChunkManager.class.getDeclaredMethod("func_223491_f");
			method.setAccessible(true);
			@SuppressWarnings("unchecked")
			Iterable<ChunkHolder> holders = (Iterable<ChunkHolder>) method.invoke(manager);
			return StreamSupport.stream(holders.spliterator(), true);
		} catch (Throwable exception) {
			return Stream.of();
		}
	}

	/**
	 * Creates the directories one level at a time with mkdir, ignoring its result, so each parent
	 * must exist first. A func_186068_a value of 0 gives "DIM0"; -1 gives "DIM-1".
	 */
	public File getDimensionDirectory(DimensionType dimension) {
		File basedir = new File(this.getFolderName(), "webmap");
		if (!basedir.exists()) {
			basedir.mkdir();
		}
		File dimdir = new File(basedir, String.format("DIM%d", dimension.func_186068_a()));
		if (!dimdir.exists()) {
			dimdir.mkdir();
		}
		return dimdir;
	}

	public String getFolderName() {
		// runForDist picks the first supplier on the client and the second on a dedicated server,
		// so only the client build adds the "saves" prefix to the server's folder name.
		return DistExecutor.runForDist(
				() -> () -> "saves" + File.separator + this.server.func_71270_I(),
				() -> () -> this.server.func_71270_I()
		);
	}
	
	/**
	 * Concatenates the chunk holders of every DimensionType that func_212681_b yields, then maps
	 * each holder through func_219298_c. If there are no dimensions, reduce returns an empty
	 * Optional and get throws NoSuchElementException.
	 */
	public Stream<Chunk> getLoadedChunks() {
		return StreamSupport.stream(DimensionType.func_212681_b().spliterator(), true)
		.map(this::getChunkHolders)
		.reduce(Stream::concat)
		.get()
		.map(holder -> holder.func_219298_c());
	}

	public PlayerProfileCache getPlayerProfileCache() {
		return this.server.func_152358_ax();
	}
	
	public List<ServerPlayerEntity> getPlayers() {
		return this.server.func_184103_al().func_181057_v();
	}

	public File getRegionDirectory(DimensionType dimension, int rx, int rz) {
		File dimdir = this.getDimensionDirectory(dimension);
		// For rx=-1 and rz=2 the directory is named "r.-1.2", inside the dimension directory
		// created just above.
		File regiondir = new File(dimdir, String.format("r.%d.%d", rx, rz));
		if (!regiondir.exists()) {
			regiondir.mkdir();
		}
		return regiondir;
	}

	/**
	 * getResourceAsStream returns null rather than throwing when no such resource exists.
	 */
	public InputStream getResourceStream(String path) throws IOException {
		// class loader resource names always use '/' as separator
		return this.getClass().getClassLoader().getResourceAsStream("assets/" + MODID + "/" + path);
	}
	
	public ServerWorld getServerWorld(DimensionType dimension) {
		return this.server.func_71218_a(dimension);
	}
	
	public BlockPos getSpawnBlockPos(DimensionType dimension) {
		return this.getServerWorld(dimension).func_175694_M();
	}
	
	/**
	 * Reads the first declared field of FMLJavaModLoadingContext as an FMLModContainer to get the
	 * mod's version. Any failure, including a ClassCastException if that field holds something
	 * else, is printed and turned into an empty Optional.
	 */
	public Optional<ArtifactVersion> getVersion() {
		Field[] fields = FMLJavaModLoadingContext.class.getDeclaredFields();
		try {
			fields[0].setAccessible(true);
			FMLModContainer container = (FMLModContainer) fields[0].get(this.context);
			return Optional.of(container.getModInfo().getVersion());
		} catch (Throwable exception) {
			exception.printStackTrace();
			return Optional.empty();
		}
	}
	
	public String getWorldName() {
		return this.server.func_71221_J();
	}

	public void startWebServer() {
		this.httpServer.start();
	}

	public void stopWebServer() {
		this.httpServer.stop();
	}
	
	private void commonSetup(final FMLCommonSetupEvent event) {
		// Registering the spec here is what later fires configLoaded with the loaded server
		// config.
		ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ConfigHolder.SERVER_SPEC);
	}
	
	/**
	 * Hands the loaded SERVER config to ConfigHelper.bakeServer.
	 */
	private void configLoaded(final ModConfig.ModConfigEvent event) {
		// Compares by identity, so only events for this mod's own spec are baked.
		if (event.getConfig().getSpec() == ConfigHolder.SERVER_SPEC) {
			ConfigHelper.bakeServer(event.getConfig());
		}
	}
	
	private void serverStarting(FMLServerStartingEvent event) {
		// The server is assigned first so that the accessors above work for everything started
		// after it.
		this.server = event.getServer();
		Traveller.start(this.server);
		this.startWebServer();
		final CommandDispatcher<CommandSource> disp = event.getCommandDispatcher();
		SetListenPortCommand.INSTANCE.register(disp);
		SetMapSizeCommand.INSTANCE.register(disp);
	}
	
	private void serverStopping(FMLServerStoppingEvent event) {
		// The web server stops before ImageProvider and Traveller shut down.
		this.stopWebServer();
		ImageProvider.shutdownGracefully();
		Traveller.shutdownGracefully();
	}
}
