/*
 * A fake server player per dimension that goes to queued chunks and renders each into map tiles.
 * visit queues chunk keys in deque, using request to enqueue each once and visit to skip finished
 * ones. worldTickEvent takes one chunk at a time, sends the player there with
 * setPlayerLocationAsync, then calls sendChunk once per tick for the surface and sections 0 to 15,
 * merging each tile into its region PNG and broadcasting it. start loads the three key collections
 * from traveller.gz and shutdownGracefully saves them.
 */
package com.zalratix.webmap.map;

import com.mojang.authlib.GameProfile;
import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.http.WebSocketHandler;
import com.zalratix.webmap.util.ExceptionUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDirection;
import net.minecraft.network.handshake.ServerHandshakeNetHandler;
import net.minecraft.network.play.ServerPlayNetHandler;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.dimension.DimensionType;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;

import org.apache.commons.io.output.ByteArrayOutputStream;

public final class Traveller extends ServerPlayerEntity
{
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(32);

	private static final HashMap<DimensionType, Traveller> INSTANCES = new HashMap<>();

	/**
	 * One lock per absolute path, made on first use; ImageProvider reads and sendChunk rewrites of
	 * a region PNG synchronize on it.
	 */
	private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

	/**
	 * Layout: int count, then that many (cx, cz) int pairs, each packed into one long key.
	 */
	private static void readChunkPositions(Collection<Long> collection, DataInputStream dis) throws IOException
	{
		int length = dis.readInt();
		for (int i = 0; i < length; ++i)
		{
			int cx = dis.readInt();
			int cz = dis.readInt();
			collection.add(ChunkPos.func_77272_a(cx, cz));
		}
	}

	private static void writeChunkPositions(DataOutputStream dos, Collection<Long> collection) throws IOException
	{
		dos.writeInt(collection.size());
		for (long key : collection)
		{
			ChunkPos cp = new ChunkPos(key);
			dos.writeInt(cp.field_77276_a);
			dos.writeInt(cp.field_77275_b);
		}
	}

	public static Traveller get(DimensionType dimension)
	{
		return INSTANCES.get(dimension);
	}

	public static Object getLock(File file)
	{
		return LOCKS.computeIfAbsent(file.getAbsolutePath(), (key -> new Object()));
	}

	public static void start(MinecraftServer server)
	{
		ServerWorld overworld = server.func_71218_a(DimensionType.field_223227_a_);
		for (DimensionType dimension : DimensionType.func_212681_b())
		{
			Traveller traveller = new Traveller(server, overworld, dimension);
			traveller.load();
			INSTANCES.put(dimension, traveller);
		}
	}

	/**
	 * The flag stops visits and ticks first; pending tile sends are joined before the pool stops,
	 * and saving comes last.
	 */
	public static void shutdownGracefully()
	{
		for (DimensionType dimension : INSTANCES.keySet())
		{
			Traveller traveller = INSTANCES.get(dimension);
			traveller.shutdown.set(true);
			if (null != traveller.task)
				traveller.deque.addFirst(traveller.task.join().func_201841_a());
			traveller.incomplete.stream().map(CompletableFuture::join).collect(Collectors.toList());
		}
		EXECUTOR_SERVICE.shutdown();
		try
		{
			if (!EXECUTOR_SERVICE.awaitTermination(1, TimeUnit.SECONDS))
				EXECUTOR_SERVICE.shutdownNow();
		}
		catch (InterruptedException exception)
		{
			WebMapMod.info(ExceptionUtil.getStackTrace(exception));
			EXECUTOR_SERVICE.shutdownNow();
		}
		for (DimensionType dimension : INSTANCES.keySet())
		{
			Traveller traveller = INSTANCES.get(dimension);
			traveller.save();
		}
	}

	/**
	 * Chunk keys awaiting a visit, taken from the front.
	 */
	private final ConcurrentLinkedDeque<Long> deque = new ConcurrentLinkedDeque<>();
	private final File dimensionDirectory;
	/**
	 * Tile broadcasts not yet seen done; pruned in sendChunk, joined at shutdown.
	 */
	private final LinkedList<CompletableFuture<Void>> incomplete = new LinkedList<>();
	// vertical section index being rendered, -1 for the surface
	private int layer;
	/**
	 * Keys ever queued, so visit enqueues a chunk at most once; nothing here removes them.
	 */
	private final HashSet<Long> request = new HashSet<>();
	// setting false to true use only
	private final AtomicBoolean shutdown = new AtomicBoolean(false);
	/**
	 * Move to the current chunk; null while idle or cooling down.
	 */
	private CompletableFuture<ChunkPos> task;
	/**
	 * Keys whose 17 layers are all rendered.
	 */
	private final HashSet<Long> visit = new HashSet<>();

	/**
	 * Gives the player a random UUID and a fresh ServerPlayNetHandler, which
	 * setPlayerLocationAsync later calls, and calls func_212321_a only when dimension differs from
	 * the value the overworld reports.
	 */
	private Traveller(MinecraftServer server, ServerWorld overworld, String name, DimensionType dimension)
	{
		super(server, overworld, new GameProfile(UUID.randomUUID(), name), new PlayerInteractionManager(overworld));
		NetworkManager nm = new NetworkManager(PacketDirection.SERVERBOUND);
		nm.func_150719_a(new ServerHandshakeNetHandler(server, nm));
		this.field_71075_bZ.field_75098_d = true;
		this.field_71135_a = new ServerPlayNetHandler(server, nm, this);
		this.dimensionDirectory = WebMapMod.INSTANCE.getDimensionDirectory(dimension);
		overworld.func_217435_c(this);
		if (!overworld.field_73011_w.func_186058_p().equals(dimension))
			this.func_212321_a(dimension);
	}

	private Traveller(MinecraftServer server, ServerWorld overworld, DimensionType dimension)
	{
		this(server, overworld, String.format("Traveller%d", dimension.func_186068_a()), dimension);
	}

	/**
	 * Without the file all collections stay empty; on a read error it is logged and entries
	 * already read are kept.
	 */
	private void load()
	{
		File file = new File(this.dimensionDirectory, "traveller.gz");
		if (!file.exists())
			return;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			try
			{
				GZIPInputStream gis = new GZIPInputStream(fis);
				try
				{
					DataInputStream dis = new DataInputStream(gis);
					try
					{
						Traveller.readChunkPositions(this.deque, dis);
						Traveller.readChunkPositions(this.request, dis);
						Traveller.readChunkPositions(this.visit, dis);
					}
					finally
					{
						dis.close();
					}
				}
				finally
				{
					gis.close();
				}
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException exception)
		{
			WebMapMod.info(ExceptionUtil.getStackTrace(exception));
		}
	}

	/**
	 * Same order as load; closing dos also closes the gzip stream, which writes its trailer.
	 */
	private void save()
	{
		File file = new File(this.dimensionDirectory, "traveller.gz");
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				GZIPOutputStream gos = new GZIPOutputStream(fos);
				try
				{
					DataOutputStream dos = new DataOutputStream(gos);
					try
					{
						Traveller.writeChunkPositions(dos, this.deque);
						Traveller.writeChunkPositions(dos, this.request);
						Traveller.writeChunkPositions(dos, this.visit);
						dos.flush();
						gos.flush();
						fos.flush();
					}
					finally
					{
						dos.close();
					}
				}
				finally
				{
					gos.close();
				}
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException exception)
		{
			WebMapMod.info(ExceptionUtil.getStackTrace(exception));
		}
	}

	/**
	 * Renders the tile on the calling thread, rewrites the region PNG on the pool under its file
	 * lock, then broadcasts the tile; layer -1 selects the surface provider.
	 */
	private void sendChunk(int layer, int x, int z)
	{
		// Regions span 512 blocks: x = 1040 gives rx = 2 and offset 1040 - 1024 = 16 in the
		// region.
		int rx = x >> 9, rz = z >> 9;
		File dir = WebMapMod.INSTANCE.getRegionDirectory(this.field_71093_bK, rx, rz);
		File file = new File(dir, String.format("layer%d.png", layer));
		Object lock = Traveller.getLock(file);
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		ImageProvider provider = (-1 == layer) ? new ImageProvider(x, z, this.field_71093_bK) : new LayerImageProvider(x, z, this.field_71093_bK, layer);
		provider.bind(image, (ServerWorld) this.field_70170_p, x >> 4, z >> 4, 16, 16).run();
		CompletableFuture<Void> writeRegion = CompletableFuture.runAsync(() -> {
			try
			{
				synchronized (lock)
				{
					// A missing region starts as a black 512 by 512 image.
					BufferedImage region = (file.exists()) ? ImageIO.read(file) : new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
					Graphics graphics = region.getGraphics();
					graphics.drawImage(image, x - (rx << 9), z - (rz << 9), null);
					ImageIO.write(region, "PNG", file);
				}
			}
			catch (IOException exception)
			{
				WebMapMod.info("sendChunk: %s", exception);
			}
		}, Traveller.EXECUTOR_SERVICE);
		CompletableFuture<Void> sendTile = writeRegion.thenRun(() -> {
			try
			{
				// Message: int length and UTF-8 bytes of the dimension's registry name, int layer,
				// int x, int z, then the tile PNG.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				String name = this.field_71093_bK.getRegistryName().toString();
				byte[] buf = name.getBytes("UTF8");
				dos.writeInt(buf.length);
				dos.write(buf);
				dos.writeInt(layer);
				dos.writeInt(x);
				dos.writeInt(z);
				ImageIO.write(image, "PNG", dos);
				dos.flush();
				WebSocketHandler.sendToAllClient(baos.toByteArray());
			}
			catch (IOException exception)
			{
				WebMapMod.info("sendChunk: %s", exception);
			}
		});
		this.incomplete.removeIf(CompletableFuture::isDone);
		this.incomplete.add(sendTile);
	}

	/**
	 * Targets block (16cx + 7, 64, 16cz + 7) near the chunk centre and yields cp once that runs on
	 * field_71133_b.
	 */
	private CompletableFuture<ChunkPos> setPlayerLocationAsync(ChunkPos cp)
	{
		int x = (cp.field_77276_a << 4) + 7;
		int z = (cp.field_77275_b << 4) + 7;
		return CompletableFuture.supplyAsync(() -> {
			this.field_71135_a.func_147364_a(x, 64, z, 0, 0);
			return cp;
		}, this.field_71133_b);
	}

	/**
	 * The check and insert on request are one synchronized step, so concurrent callers cannot
	 * enqueue the same chunk twice.
	 */
	public void visit(final int cx, final int cz)
	{
		// setting false to true use only
		if (this.shutdown.get())
			return;
		ChunkPos cp = new ChunkPos(cx, cz);
		long key = cp.func_201841_a();
		if (this.visit.contains(key))
			return;
		boolean requested;
		synchronized (this.request)
		{
			requested = this.request.contains(key);
			if (!requested)
				this.request.add(key);
		}
		if (!requested)
			this.deque.addLast(key);
	}

	/**
	 * Ticks to wait after a chunk finishes before taking the next.
	 */
	private int cooldown;

	/**
	 * One step per tick: while idle, it counts down the cooldown or pops a chunk and starts a move
	 * at layer -1; once moved, it renders one layer per tick while func_217354_b accepts the
	 * chunk, else moves again. After layer 15 the chunk joins visit and a 10-tick cooldown starts,
	 * so each chunk needs 17 render ticks.
	 */
	public void worldTickEvent(TickEvent.WorldTickEvent event)
	{
		// setting false to true use only
		if (this.shutdown.get())
			return;
		if (null == this.task)
			if (0 == this.cooldown)
			{
				if (this.deque.isEmpty())
					return;
				ChunkPos cp = new ChunkPos(this.deque.removeFirst());
				this.layer = -1;
				this.task = this.setPlayerLocationAsync(cp);
			}
			else
				--this.cooldown;
		else if (this.task.isDone())
		{
			ChunkPos cp = this.task.join();
			if (this.field_70170_p.func_217354_b(cp.field_77276_a, cp.field_77275_b))
				if (this.layer < 16)
				{
					this.sendChunk(this.layer, cp.field_77276_a << 4, cp.field_77275_b << 4);
					++this.layer;
				}
				else
				{
					this.visit.add(cp.func_201841_a());
					this.cooldown = 10;
					this.task = null;
				}
			else
				this.task = this.setPlayerLocationAsync(cp);
		}
	}
}
