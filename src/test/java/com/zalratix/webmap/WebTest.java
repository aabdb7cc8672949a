/*
 * Starts one server for the whole class, on a fixed port with prepared player files and user
 * cache, and checks its web answers against it: the index page and its filled link, the PNG map
 * and its layers, the dimension and player JSON, static files and refused paths, the error page,
 * live tiles over WebSockets and a refused WebSocket version.
 */
package com.zalratix.webmap;

import static com.zalratix.webmap.TestServer.get;
import static com.zalratix.webmap.TestServer.onFrames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalratix.webmap.TestServer.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 10: the pages, the map, the JSON and the live tiles, against one started server. */
class WebTest {

    /**
     * A port apart from every port ServerTest uses, so the two never ask each other's servers.
     */
    private static final int PORT = 8840;
    private static final String ALICE = "0f4a2a4e-3b5c-4c8d-9e1f-2a3b4c5d6e7f";
    /**
     * Bob has a player file but no entry in usercache.json.
     */
    private static final String BOB = "1b2c3d4e-5f60-4718-8293-a4b5c6d7e8f9";
    private static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestServer.folder("listenPort = " + PORT + "\n");
        // Gives Alice's UUID a name; Bob's stays unknown.
        Files.writeString(dir.resolve("usercache.json"), "[{\"name\":\"Alice\",\"uuid\":\"" + ALICE + "\",\"expiresOn\":\"2030-01-01 00:00:00 +0000\"}]");
        // A waypoint named home in dimension -1, kept under the player's ForgeData, which /players
        // must list as a nether waypoint at y 64.
        CompoundBinaryTag home = CompoundBinaryTag.builder().putInt("Dim", -1).putDouble("X", 1).putDouble("Y", 64).putDouble("Z", 2).build();
        CompoundBinaryTag persisted = CompoundBinaryTag.builder().put("com.zalratix.waypoints.bookmarks", CompoundBinaryTag.builder().put("home", home).build()).build();
        // Alice's own data: dimension 0 at 10.5, 70, -20.5.
        CompoundBinaryTag alice = CompoundBinaryTag.builder().putInt("Dimension", 0)
                .put("Pos", ListBinaryTag.listBinaryTag(BinaryTagTypes.DOUBLE, List.of(DoubleBinaryTag.doubleBinaryTag(10.5), DoubleBinaryTag.doubleBinaryTag(70), DoubleBinaryTag.doubleBinaryTag(-20.5))))
                .put("ForgeData", CompoundBinaryTag.builder().put("PlayerPersisted", persisted).build()).build();
        Files.createDirectories(dir.resolve("world/playerdata"));
        BinaryTagIO.writer().write(alice, dir.resolve("world/playerdata/" + ALICE + ".dat"), BinaryTagIO.Compression.GZIP);
        // the server's backup of Alice's older data, and Bob, whom usercache.json does not hold
        CompoundBinaryTag old = alice.put("Pos", ListBinaryTag.listBinaryTag(BinaryTagTypes.DOUBLE, List.of(DoubleBinaryTag.doubleBinaryTag(0), DoubleBinaryTag.doubleBinaryTag(0), DoubleBinaryTag.doubleBinaryTag(0))));
        // A second file for Alice that /players must not turn into a second entry.
        BinaryTagIO.writer().write(old, dir.resolve("world/playerdata/" + ALICE + ".dat_old"), BinaryTagIO.Compression.GZIP);
        BinaryTagIO.writer().write(old, dir.resolve("world/playerdata/" + BOB + ".dat"), BinaryTagIO.Compression.GZIP);
        server = new TestServer(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void indexPageFillsEveryPlaceholder() throws Exception {
        Response page = get(PORT, "/?x=10&z=20&dimension=minecraft:the_nether&layer=3");
        assertEquals(200, page.status());
        assertEquals("text/html", page.contentType());
        String html = page.text();
        for (String key : new String[] {"host", "name", "x", "z", "dimension", "layer", "width", "height", "mod-version"}) {
            assertFalse(html.contains("{" + key + "}"), key);
        }
        // In the map link the colon is percent-encoded as %3A and each & is written &amp; for
        // HTML.
        assertTrue(html.contains("/map?x=10&amp;z=20&amp;dimension=minecraft%3Athe_nether&amp;layer=3"), html);
        // With no size in the config the page uses the defaults 1024 by 640.
        assertTrue(html.contains("width=\"1024\" height=\"640\""), html);
        // The WebSocket address must match the Host header that get sends, localhost and the port.
        assertTrue(html.contains("ws://localhost:" + PORT + "/"), html);
        // A key without a value and empty values come back empty, and a missing layer becomes -1.
        Response bare = get(PORT, "/?x&z=&dimension=");
        assertEquals(200, bare.status(), bare.text());
        assertTrue(bare.text().contains("/map?x=&amp;z=&amp;dimension=&amp;layer=-1"), bare.text());
    }

    @Test
    void mapShowsTheLoadedSpawnAndItsLayers() throws Exception {
        Response surface = get(PORT, "/map");
        assertEquals("image/png", surface.contentType());
        BufferedImage image = surface.image();
        assertEquals(1024, image.getWidth());
        assertEquals(640, image.getHeight());
        // (512, 320) is the centre of the 1024 by 640 map, which with no x and z shows the spawn.
        int spawn = image.getRGB(512, 320) & 0xFFFFFF;
        assertNotEquals(0, spawn, "the spawn chunks are drawn live");
        // Layer 3 is one section's tile, which must differ there from the default surface layer
        // -1.
        int section = get(PORT, "/map?layer=3").image().getRGB(512, 320) & 0xFFFFFF;
        assertNotEquals(0, section);
        assertNotEquals(spawn, section, "section 3 lies below the surface at spawn");
        // A non-number x, a fractional z and the end dimension still give a 200 and a full-size
        // map.
        Response fallback = get(PORT, "/map?x=abc&z=1.5&dimension=minecraft:the_end");
        assertEquals(200, fallback.status(), fallback.text());
        assertEquals(1024, fallback.image().getWidth());
    }

    @Test
    void dimensionsAreListed() throws Exception {
        JsonArray dimensions = JsonParser.parseString(get(PORT, "/dimensions").text()).getAsJsonArray();
        assertEquals(3, dimensions.size());
        // The nether is listed with id -1, matching the Dim -1 given to the home waypoint.
        assertTrue(dimensions.toString().contains("{\"id\":-1,\"name\":\"minecraft:the_nether\"}"), dimensions.toString());
        // Netty's paranoid detector reports an unreleased buffer only after it has been collected
        // and a later buffer is tracked, hence requests both before and after a forced collection,
        // then a search for LEAK.
        for (int i = 0; i < 20; ++i) {
            get(PORT, "/dimensions");
        }
        server.collectGarbage();
        for (int i = 0; i < 20; ++i) {
            get(PORT, "/dimensions");
        }
        assertFalse(server.printed("LEAK"), "each request is released");
    }

    @Test
    void playersAreReadFromTheirDataAndLiveWhenOnline() throws Exception {
        assertEquals(BOB, player(BOB).get("name").getAsString(), "a player unknown to usercache.json is named by the UUID");
        JsonObject stored = player(ALICE);
        assertEquals("Alice", stored.get("name").getAsString());
        assertEquals(ALICE, stored.get("uuid").getAsString());
        assertFalse(stored.get("online").getAsBoolean());
        assertEquals("minecraft:overworld", stored.get("dimension").getAsString());
        // -20.5 comes from the .dat file, not the zeros of .dat_old.
        assertEquals(-20.5, stored.getAsJsonObject("pos").get("z").getAsDouble());
        JsonObject home = stored.getAsJsonArray("waypoints").get(0).getAsJsonObject();
        assertEquals("home", home.get("name").getAsString());
        assertEquals("minecraft:the_nether", home.get("dimension").getAsString());
        assertEquals(64, home.getAsJsonObject("pos").get("y").getAsDouble());

        // The console command join brings Alice online; the JSON must then show her online with
        // the same position and waypoints as read from her file.
        server.send("join Alice");
        server.awaitLine("Alice joined the game");
        JsonObject online = player(ALICE);
        assertTrue(online.get("online").getAsBoolean());
        assertEquals(stored.get("pos"), online.get("pos"));
        assertEquals(stored.get("waypoints"), online.get("waypoints"));
    }

    /** the one entry of that player in /players */
    private static JsonObject player(String uuid) throws Exception {
        // Exactly one entry per UUID is asserted, so a backup file or a player listed twice fails
        // here.
        Response players = get(PORT, "/players");
        assertEquals("application/json", players.contentType(), players.text());
        List<JsonObject> entries = JsonParser.parseString(players.text()).getAsJsonArray().asList().stream()
                .map(JsonElement::getAsJsonObject).filter(entry -> entry.get("uuid").getAsString().equals(uuid)).toList();
        assertEquals(1, entries.size(), players.text());
        return entries.get(0);
    }

    @Test
    void staticFilesAndTheirMissingOnes() throws Exception {
        // A file named notfound.html is served as an ordinary page with 200.
        Response file = get(PORT, "/notfound.html");
        assertEquals(200, file.status());
        assertEquals("text/html", file.contentType());
        // A missing file, a path climbing with .. and one with backslashes each must get a 404 Not
        // found page.
        for (String path : new String[] {"/nothing.html", "/a/../index.html", "/..\\html\\index.html"}) {
            Response missing = get(PORT, path);
            assertEquals(404, missing.status(), path);
            assertTrue(missing.text().contains("Not found"), path);
        }
    }

    @Test
    void aFailingRequestShowsItsStackTrace() throws Exception {
        // %zz is not a valid percent escape; the request must fail with IllegalArgumentException,
        // shown on a 500 page whose trace lines break with <br /> and indent with four &nbsp;.
        Response error = get(PORT, "/?x=%zz");
        assertEquals(500, error.status());
        assertTrue(error.text().contains("IllegalArgumentException"), error.text());
        assertTrue(error.text().contains("<br />&nbsp;&nbsp;&nbsp;&nbsp;at "), error.text());
    }

    @Test
    void everyOpenSocketGetsTheRenderedTiles() throws Exception {
        // Two sockets, each completing its own future, so every open socket must get the tile.
        List<CompletableFuture<byte[]>> frames = List.of(new CompletableFuture<>(), new CompletableFuture<>());
        for (CompletableFuture<byte[]> frame : frames) {
            onFrames(PORT, data -> {
                // Copies the frame out before returning, since the buffer may be reused
                // afterwards.
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                // the surface tile: its layer follows the 20 bytes of the name; the layers may come in any order
                if (new String(bytes, StandardCharsets.ISO_8859_1).startsWith("minecraft:the_nether", 4) && ByteBuffer.wrap(bytes, 24, 4).getInt() == -1) {
                    frame.complete(bytes);
                }
            });
        }
        get(PORT, "/map?x=-4000&z=-4000&dimension=minecraft:the_nether");
        // The map request above only starts rendering around block -4000, -4000 in the nether; its
        // answer is not used.
        for (CompletableFuture<byte[]> frame : frames) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame.get(40, TimeUnit.SECONDS)));
            byte[] name = new byte[in.readInt()];
            in.readFully(name);
            assertEquals("minecraft:the_nether", new String(name, StandardCharsets.UTF_8));
            assertEquals(-1, in.readInt());
            // -4000 >> 4 is -250, the chunk number, and << 4 turns it back into -4000, the chunk's
            // first block, so the frame carries block coordinates.
            assertEquals(-4000 >> 4 << 4, in.readInt());
            assertEquals(-4000 >> 4 << 4, in.readInt());
            // The rest of the frame is the PNG, a tile 16 pixels wide.
            BufferedImage tile = ImageIO.read(in);
            assertEquals(16, tile.getWidth());
            assertNotEquals(0, tile.getRGB(8, 8) & 0xFFFFFF);
        }
        // a WebSocket version that the server does not speak: its refusal is the only answer
        try (Socket socket = new Socket("localhost", PORT)) {
            // The timeout ends the read after 2 seconds, since the refused connection is not
            // closed.
            socket.setSoTimeout(2000);
            socket.getOutputStream().write(("GET /ws HTTP/1.1\r\nHost: localhost\r\nConnection: Upgrade\r\nUpgrade: websocket\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 99\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try {
                socket.getInputStream().transferTo(answer);
            } catch (SocketTimeoutException exception) {
                // the connection stays open
            }
            String text = answer.toString(StandardCharsets.ISO_8859_1);
            // 426 is Upgrade Required; the answer is headers only, ending in a blank line.
            assertTrue(text.startsWith("HTTP/1.1 426") && text.endsWith("\r\n\r\n"), text);
        }
    }
}
