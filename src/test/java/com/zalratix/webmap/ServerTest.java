/*
 * Starts the server as a separate process in a fresh temporary folder per test and checks what it
 * writes, serves and saves: the default and corrected config file, the map size and port commands
 * typed at its console, the permission check on those commands, and the saving and resuming of
 * each dimension's render queue across a stop. Files the server writes are polled with await,
 * since they appear some time after the command that causes them.
 */
package com.zalratix.webmap;

import static com.zalratix.webmap.TestServer.answers;
import static com.zalratix.webmap.TestServer.await;
import static com.zalratix.webmap.TestServer.config;
import static com.zalratix.webmap.TestServer.folder;
import static com.zalratix.webmap.TestServer.get;
import static com.zalratix.webmap.TestServer.onFrames;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zalratix.webmap.command.SetListenPortCommand;
import com.zalratix.webmap.command.SetMapSizeCommand;
import com.zalratix.webmap.config.WebMapModConfig;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import net.minecraft.command.CommandSource;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2 and 11 to 15: the server's start, its config, the commands, exploring and stop. */
class ServerTest {

    @Test
    void startWritesTheDefaultConfigAndStartsEachPart() throws Exception {
        // No config file is given, so the server must write one holding every default.
        Path dir = folder(null);
        try (TestServer server = new TestServer(dir)) {
            String toml = Files.readString(config(dir));
            for (String entry : new String[] {"displaysAllChunks = false", "imageHeight = 640", "imageWidth = 1024",
                    "listenPort = 8823", "requiredPermissionLevel = 4", "# listen port"}) {
                assertTrue(toml.contains(entry), entry);
            }
            BufferedImage map = get(8823, "/map").image();
            assertEquals(1024, map.getWidth());
            assertEquals(640, map.getHeight());
            for (String dimension : new String[] {"DIM0", "DIM-1", "DIM1"}) {
                assertTrue(Files.isDirectory(dir.resolve("world/webmap/" + dimension)), "a Traveller for " + dimension);
            }
            server.send("webmap setmapsize 64 64");
            // read gives an empty text while the file cannot be read, so a rewrite in progress
            // only makes await poll again.
            await(() -> Files.exists(config(dir)) && read(config(dir)).contains("imageWidth = 64"), "the command to run");
        }
    }

    @Test
    void configValuesAreCorrectedAndRoundedDown() throws Exception {
        // Width 300 is cut to 288, the multiple of 16 just below it (18 × 16), and level 9 must be
        // written back as 4.
        Path dir = folder("listenPort = 8831\nimageWidth = 300\nrequiredPermissionLevel = 9\n");
        try (TestServer server = new TestServer(dir)) {
            BufferedImage map = get(8831, "/map").image();
            assertEquals(288, map.getWidth());
            assertEquals(640, map.getHeight(), "a missing height takes its default");
            String toml = Files.readString(config(dir));
            assertTrue(toml.contains("requiredPermissionLevel = 4"), toml);
            assertTrue(toml.contains("imageHeight = 640"), toml);
        }
    }

    @Test
    void setListenPortMovesTheWebServerAndIsKept() throws Exception {
        Path dir = folder("listenPort = 8832\n");
        try (TestServer server = new TestServer(dir)) {
            // 0 is under the argument's minimum of 1, so the command fails and the server keeps
            // listening on 8832.
            server.send("webmap setlistenport 0");
            server.awaitLine("Integer must not be less than 1, found 0");
            assertTrue(answers(8832));
            server.send("webmap setlistenport 8833");
            await(() -> answers(8833), "port 8833");
            assertFalse(answers(8832));
            // A console stop, unlike close, lets the server end on its own; the new port must then
            // be in the saved file and be used by the next start.
            server.stop();
        }
        assertTrue(Files.readString(config(dir)).contains("listenPort = 8833"));
        try (TestServer server = new TestServer(dir)) {
            assertTrue(answers(8833));
        }
    }

    @Test
    void setMapSizeRoundsDownAndSaves() throws Exception {
        Path dir = folder("listenPort = 8834\n");
        try (TestServer server = new TestServer(dir)) {
            // Both values go down to multiples of 16: 300 to 288 and 200 to 192 (12 × 16).
            server.send("webmap setmapsize 300 200");
            await(() -> read(config(dir)).contains("imageWidth = 288") && read(config(dir)).contains("imageHeight = 192"), "the saved size");
            BufferedImage map = get(8834, "/map").image();
            assertEquals(288, map.getWidth());
            assertEquals(192, map.getHeight());
            // 5000 is over the maximum of 4096, so it is refused and the served width stays 288.
            server.send("webmap setmapsize 5000 200");
            server.awaitLine("Integer must not be more than 4096, found 5000");
            assertEquals(288, get(8834, "/map").image().getWidth());
        }
    }

    @Test
    void commandsAreRefusedBelowThePermissionLevel() {
        // Runs inside the test's own process: the commands go on a fresh dispatcher and the static
        // level is set here, not in the started server. A source of level 2 is below the required
        // 3, so both lines must fail.
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        SetListenPortCommand.INSTANCE.register(dispatcher);
        SetMapSizeCommand.INSTANCE.register(dispatcher);
        WebMapModConfig.requiredPermissionLevel = 3;
        CommandSource player = new CommandSource(2);
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("webmap setlistenport 9000", player));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("webmap setmapsize 300 200", player));
    }

    /** the map's 4 x 4 chunks lie in region r.1.1 (first two rows) and r.1.2 (last two) */
    @Test
    void travellerRendersQueuedChunksAndResumesAfterStop() throws Exception {
        Path dir = folder("listenPort = 8835\nimageWidth = 64\nimageHeight = 64\n");
        Path region = dir.resolve("world/webmap/DIM0/r.1.1");
        try (TestServer server = new TestServer(dir)) {
            // Masking with 0xFFFFFF drops alpha; 0 is black, so the pixel at (0, 0) is not drawn
            // yet.
            assertEquals(0, get(8835, "/map?x=960&z=992").image().getRGB(0, 0) & 0xFFFFFF, "not rendered yet");
            await(() -> Files.exists(region.resolve("layer15.png")), "the first chunk");
            // Once layer 15 exists, every layer from -1 to 15 of that region must exist too, 17
            // files in all.
            for (int layer = -1; layer < 16; ++layer) {
                assertTrue(Files.exists(region.resolve("layer" + layer + ".png")), "layer " + layer);
            }
            server.stop();
        }
        for (String dimension : new String[] {"DIM0", "DIM-1", "DIM1"}) {
            assertTrue(Files.exists(dir.resolve("world/webmap/" + dimension + "/traveller.gz")), dimension);
        }
        try (TestServer server = new TestServer(dir)) {
            // r.1.2 holds the map's last two rows, so its tiles appearing after the restart show
            // the saved queue was taken up again.
            await(() -> Files.exists(dir.resolve("world/webmap/DIM0/r.1.2/layer15.png")), "the queue to resume");
            BufferedImage map = get(8835, "/map?x=960&z=992").image();
            // Steps of 16 pixels sample each of the four chunk columns of row 0.
            for (int x = 0; x < 64; x += 16) {
                assertNotEquals(0, map.getRGB(x, 0) & 0xFFFFFF, "the first row, unloaded, from its tiles");
            }
            server.stop();
        }
    }

    /** stopped after a chunk's layer 3 tile, the Traveller saves that chunk first in its queue */
    @Test
    void stopWhileRenderingQueuesTheChunkAgainFirst() throws Exception {
        Path dir = folder("listenPort = 8836\nimageWidth = 64\nimageHeight = 64\n");
        CompletableFuture<int[]> rendering = new CompletableFuture<>();
        try (TestServer server = new TestServer(dir)) {
            // Each frame holds the name's length, the UTF-8 name, the layer, then x and z, shifted
            // right by 4 here to chunk numbers; only an overworld layer 3 frame completes the
            // future.
            onFrames(8836, data -> {
                byte[] name = new byte[data.getInt()];
                data.get(name);
                if (new String(name, StandardCharsets.UTF_8).equals("minecraft:overworld") && data.getInt() == 3) {
                    rendering.complete(new int[] {data.getInt() >> 4, data.getInt() >> 4});
                }
            });
            get(8836, "/map?x=960&z=992");
            // Waits up to 40 seconds for that frame, so the stop comes while that chunk is being
            // rendered.
            rendering.get(40, TimeUnit.SECONDS);
            server.stop();
        }
        // The gzip data starts with the queue length, then the first queued chunk's x and z, which
        // must be the chunk of that layer 3 frame.
        try (DataInputStream saved = new DataInputStream(new GZIPInputStream(Files.newInputStream(dir.resolve("world/webmap/DIM0/traveller.gz"))))) {
            assertTrue(saved.readInt() > 0, "a queue");
            assertArrayEquals(rendering.get(), new int[] {saved.readInt(), saved.readInt()});
        }
    }

    /**
     * Turns a read failure into an empty text so it can sit inside an await condition, which
     * cannot throw the checked IOException.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException exception) {
            return "";
        }
    }
}
