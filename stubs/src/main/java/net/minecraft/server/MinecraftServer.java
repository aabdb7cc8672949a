/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dedicated server, in outline: it loads the mods as Forge does, runs the worlds at 20 ticks a
 * second in the current folder (world folder "world") and reads its console.
 */
public class MinecraftServer implements Executor {
	private static final Logger LOGGER = LogManager.getLogger();

	private final Map<DimensionType, ServerWorld> worlds = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final PlayerProfileCache profileCache = new PlayerProfileCache(new File("usercache.json"));
	private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Thread thread = Thread.currentThread();
	private boolean running = true;

	private MinecraftServer() throws IOException {
		for (DimensionType type : DimensionType.func_212681_b()) {
			this.worlds.put(type, new ServerWorld(type));
		}
	}

	public static void main(String[] args) {
		try {
			List<FMLModContainer> mods = FMLModContainer.loadMods();
			MinecraftServer server = new MinecraftServer();
			for (FMLModContainer mod : mods) {
				ModLoadingContext.get().setActiveContainer(mod);
				mod.getEventBus().post(new FMLCommonSetupEvent());
			}
			for (FMLModContainer mod : mods) {
				for (ModConfig config : mod.getConfigs()) {
					if (config.getType() == ModConfig.Type.SERVER) {
						config.load(Paths.get(server.func_71270_I(), "serverconfig"));
					}
				}
			}
			MinecraftForge.EVENT_BUS.post(new FMLServerStartingEvent(server, server.dispatcher));
			server.readConsole();
			LOGGER.info("Done! Type stop, join <name> or a command");
			server.run();
			System.exit(0);
		} catch (Throwable exception) {
			LOGGER.fatal("Encountered an unexpected exception", exception);
			System.exit(1);
		}
	}

	/** the lines are run on the server thread; the end of input does not stop the server */
	private void readConsole() {
		Thread console = new Thread(() -> {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					String command = line.trim();
					this.tasks.add(() -> this.console(command));
				}
			} catch (IOException exception) {
				LOGGER.error("console", exception);
			}
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
	}

	/** each tick: the tasks handed to the server, then each world's tick */
	private void run() throws InterruptedException {
		for (long next = System.nanoTime();; next += 50_000_000L) {
			for (Runnable task; (task = this.tasks.poll()) != null;) {
				task.run();
				if (!this.running) {
					return;
				}
			}
			for (ServerWorld world : this.worlds.values()) {
				world.tick();
			}
			Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000));
		}
	}

	private void console(String line) {
		try {
			if (line.equals("stop")) {
				LOGGER.info("Stopping the server");
				MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent());
				// Nothing is saved on the way out, where the game writes the players and worlds to
				// disk first.
				this.running = false;
			} else if (line.startsWith("join ")) {
				// The game has no join command; here a console line takes the place of a player
				// connecting over the network.
				this.join(line.substring("join ".length()).trim());
			} else if (!line.isEmpty()) {
				this.dispatcher.execute(line, new CommandSource(4));
			}
		} catch (CommandSyntaxException exception) {
			LOGGER.info(exception.getMessage());
		} catch (Exception exception) {
			LOGGER.error("Command '" + line + "' failed", exception);
		}
	}

	/** logs a player in as on connect: stored position, dimension and Forge data, else at spawn */
	private void join(String name) throws IOException {
		GameProfile profile = this.profileCache.getByName(name);
		File file = new File(this.func_71270_I(), "playerdata" + File.separator + profile.getId() + ".dat");
		CompoundNBT nbt = file.exists() ? CompressedStreamTools.func_74796_a(new FileInputStream(file)) : null;
		DimensionType dimension = nbt == null ? DimensionType.field_223227_a_ : DimensionType.func_186069_a(nbt.func_74762_e("Dimension"));
		ServerWorld world = this.func_71218_a(dimension);
		// No connection is set and no login event is posted, unlike the game's login, which fires
		// Forge's PlayerLoggedInEvent.
		ServerPlayerEntity player = new ServerPlayerEntity(this, world, profile, new PlayerInteractionManager(world));
		if (nbt != null) {
			player.read(nbt);
		}
		world.func_217435_c(player);
		this.playerList.func_181057_v().add(player);
		LOGGER.info("{} joined the game", profile.getName());
	}

	/** runs the task on the server thread: at once when already there */
	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == this.thread) {
			task.run();
		} else {
			this.tasks.add(task);
		}
	}

	/** getFolderName */
	public String func_71270_I() {
		// Fixed here; the dedicated server takes it from level-name in server.properties, which
		// defaults to world.
		return "world";
	}

	/** getWorldName */
	public String func_71221_J() {
		return "world";
	}

	/** getPlayerProfileCache */
	public PlayerProfileCache func_152358_ax() {
		return this.profileCache;
	}

	/** getPlayerList */
	public PlayerList func_184103_al() {
		return this.playerList;
	}

	/** getWorld */
	public ServerWorld func_71218_a(DimensionType dimension) {
		return this.worlds.get(dimension);
	}
}
