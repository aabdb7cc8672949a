/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.fml.javafmlmod;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class FMLModContainer {
	private final String modId;
	private final IModInfo modInfo;
	private final IEventBus eventBus = new EventBus();
	private final List<ModConfig> configs = new ArrayList<>();

	private FMLModContainer(String modId, String version) {
		this.modId = modId;
		DefaultArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
		this.modInfo = () -> artifactVersion;
	}

	public String getModId() {
		return this.modId;
	}

	public IModInfo getModInfo() {
		return this.modInfo;
	}

	public IEventBus getEventBus() {
		return this.eventBus;
	}

	public List<ModConfig> getConfigs() {
		return this.configs;
	}

	/**
	 * Finds each mod on the class path by its META-INF/mods.toml, builds its @Mod class and
	 * registers its @Mod.EventBusSubscriber classes on their bus.
	 */
	public static List<FMLModContainer> loadMods() throws Exception {
		List<FMLModContainer> mods = new ArrayList<>();
		Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml");
		while (tomls.hasMoreElements()) {
			URL url = tomls.nextElement();
			Config toml;
			try (InputStream stream = url.openStream()) {
				toml = TomlFormat.instance().createParser().parse(stream);
			}
			List<Class<?>> classes = classesBeside(url);
			for (Config mod : toml.<List<Config>>get("mods")) {
				FMLModContainer container = new FMLModContainer(mod.get("modId"), mod.get("version"));
				container.construct(classes);
				mods.add(container);
			}
		}
		return mods;
	}

	/** the classes of the jar or folder that holds this mods.toml */
	private static List<Class<?>> classesBeside(URL toml) throws Exception {
		Path root = toml.getProtocol().equals("jar")
				? FileSystems.newFileSystem(Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI())).getPath("/")
				: Paths.get(toml.toURI()).getParent().getParent();
		List<Class<?>> classes = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : files.filter(file -> file.toString().endsWith(".class")).collect(Collectors.toList())) {
				String name = root.relativize(file).toString().replace('/', '.');
				// Classes come from the system class loader here, where Forge loads each mod
				// through its own class loader.
				classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ClassLoader.getSystemClassLoader()));
			}
		}
		return classes;
	}

	private void construct(List<Class<?>> classes) throws ReflectiveOperationException {
		ModLoadingContext.get().setActiveContainer(this);
		FMLJavaModLoadingContext.current = new FMLJavaModLoadingContext(this);
		for (Class<?> type : classes) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod != null && mod.value().equals(this.modId)) {
				type.getDeclaredConstructor().newInstance();
			}
		}
		for (Class<?> type : classes) {
			Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
			// The annotation's default modid is empty, so a subscriber that omits it is never
			// registered here, whereas Forge treats an omitted modid as the mod's own.
			if (subscriber != null && subscriber.modid().equals(this.modId)) {
				(subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? this.eventBus : MinecraftForge.EVENT_BUS).register(type);
			}
		}
	}
}
