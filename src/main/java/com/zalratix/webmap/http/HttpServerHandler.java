/*
 * Netty handler for the web map's HTTP endpoint. channelRead wraps each request and then takes one
 * of two paths. It can hand the channel to a WebSocketHandler after a handshake. Otherwise it sets
 * default parameters, parses the query, and routes by path: the index page, a PNG map image, JSON
 * dimension or player lists, or a file under html/. Text pages go through HttpRequest.override to
 * fill placeholders. A missing file gives the notfound page, and any other failure gives the error
 * page with the stack trace.
 */
package com.zalratix.webmap.http;

import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.config.WebMapModConfig;
import com.zalratix.webmap.gson.DimensionList;
import com.zalratix.webmap.gson.IJsonProvider;
import com.zalratix.webmap.gson.PlayerList;
import com.zalratix.webmap.map.ImageProvider;
import com.zalratix.webmap.map.LayerImageProvider;
import com.zalratix.webmap.util.ExceptionUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.EmptyHttpHeaders;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Optional;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.dimension.DimensionType;

import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.versioning.ArtifactVersion;

/**
 * サーバー ハンドラ
 *
 */
public final class HttpServerHandler extends ChannelInboundHandlerAdapter {

    /** ハンドシェイカー */
    private WebSocketServerHandshaker handshaker = null;

    /**
     * バイナリ出力
     */
    private static void handle(ChannelHandlerContext ctx, HttpResponseStatus status, String filePath, String contentType
            , HttpRequest request) throws IOException {

        // A null stream becomes FileNotFoundException, which channelRead turns into the 404 page.
        InputStream inputStream = WebMapMod.INSTANCE.getResourceStream(filePath);
        if (inputStream == null) {
            throw new FileNotFoundException(filePath);
        }

        try {
            byte[] content = IOUtils.toByteArray(inputStream);

            // With a request, the file is decoded as UTF-8, its placeholders are filled, and it is
            // re-encoded, so CONTENT_LENGTH counts the bytes after substitution.
            content = request == null ? content : request.override(new String(content, "UTF8")).getBytes("UTF8");

            // レスポンス作成および送信
            ctx.writeAndFlush(new DefaultFullHttpResponse(
                    HttpVersion.HTTP_1_1, status,
                    Unpooled.buffer().writeBytes(content),
                    new DefaultHttpHeaders()
                            .add(HttpHeaderNames.CONTENT_TYPE, contentType)
                            .add(HttpHeaderNames.CONTENT_LENGTH, content.length),
                    EmptyHttpHeaders.INSTANCE));
        } finally {
            inputStream.close();
        }
    }

    /**
     * 画像出力
     */
    private static void handle(ChannelHandlerContext ctx, ImageProvider provider) throws IOException, InterruptedException {

        // Failures while producing the image propagate to channelRead, which serves the error
        // page.
        byte[] content = provider.getImage("PNG");

        // レスポンス作成および送信
        ctx.writeAndFlush(new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.buffer().writeBytes(content),
                new DefaultHttpHeaders()
                        .add(HttpHeaderNames.CONTENT_TYPE, "image/png")
                        .add(HttpHeaderNames.CONTENT_LENGTH, content.length),
                EmptyHttpHeaders.INSTANCE));
    }

    /**
     * JSON出力
     */
    private static void handle(ChannelHandlerContext ctx, IJsonProvider provider) {
        String content = provider.getJSON();

        // レスポンス作成および送信
        ctx.writeAndFlush(new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.copiedBuffer(content, Charset.forName("UTF8")),
                new DefaultHttpHeaders()
                        .add(HttpHeaderNames.CONTENT_TYPE, "application/json"),
                EmptyHttpHeaders.INSTANCE));
    }

    /**
     * パスに親ディレクトリへの参照が含まれるかどうか
     */
    private static boolean containsParentReference(String path) {
        // Splitting on both '/' and '\\' catches a ".." segment in either separator style, as in
        // "/a/../b" or "/a\\..\\b". A name merely containing dots, such as "a..b", passes.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拡張子からMIMEタイプを推定する
     */
    private static String getMIME(String path) {
        // The extension starts at the last '.', so "/js/app.min.js" gives ".js". A path with no
        // dot, or with an unlisted extension, is sent as application/octet-stream.
        int index = path.lastIndexOf('.');
        String ext = index < 0 ? "" : path.substring(index);

        switch (ext) {
            case ".html":
                return "text/html";
            case ".js":
                return "text/javascript";
            default:
                return "application/octet-stream";
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        HttpRequest request = new HttpRequest((FullHttpRequest) msg);

        if ("Upgrade".equalsIgnoreCase(request.headers.get(HttpHeaderNames.CONNECTION))
                && "WebSocket".equalsIgnoreCase(request.headers.get(HttpHeaderNames.UPGRADE))) {

            // The handler is swapped for a WebSocketHandler before the handshake, so later frames
            // on this channel go to that handler. Its constructor also registers it to receive
            // broadcasts.
            ctx.pipeline().replace(this, "webSocketHandler", new WebSocketHandler(ctx));
            handshaker = request.upgrade(ctx);
            // The handshake's answer is the whole answer: no page follows it.
            request.full.release();
            return;
        }

        // host and name are set before parseQuery, which overwrites them when the query has the
        // same keys. The defaults added after parsing never replace query values.
        request.putIfAbsent("host", request.headers.get(HttpHeaderNames.HOST));
        request.putIfAbsent("name", WebMapMod.INSTANCE.getWorldName());

        try {
            // 各パラメータを取得
            request.parseQuery();

            DimensionType dimension = request.getDimensionType("dimension", DimensionType.field_223227_a_);
            BlockPos spawn = WebMapMod.INSTANCE.getSpawnBlockPos(dimension);

            // The default x and z put the spawn point at the centre of the image. For example,
            // spawn x 100 with imageWidth 512 gives x = 100 - 256 = -156. A layer of -1 selects
            // the plain ImageProvider below.
            int x = request.getInt("x", spawn.func_177958_n() - WebMapModConfig.imageWidth / 2);
            int z = request.getInt("z", spawn.func_177952_p() - WebMapModConfig.imageHeight / 2);
            int layer = request.getInt("layer", -1);

            // The resolved values are stored back as strings so that templates can print them;
            // dimension is stored as its registry name text.
            request.putIfAbsent("x", x);
            request.putIfAbsent("z", z);
            request.putIfAbsent("dimension", dimension.getRegistryName());
            request.putIfAbsent("layer", layer);
            request.putIfAbsent("width", WebMapModConfig.imageWidth);
            request.putIfAbsent("height", WebMapModConfig.imageHeight);

            Optional<ArtifactVersion> version = WebMapMod.INSTANCE.getVersion();

            // Without a version, mod-version stays unset and its placeholder stays in the page as
            // written.
            if (version.isPresent()) {
                request.putIfAbsent("mod-version", version.get().toString());
            }

            switch (request.resourcePath) {
                case "/":
                    handle(ctx, HttpResponseStatus.OK, "html/index.html", "text/html", request);
                    break;
                case "/map":
                    handle(ctx, layer < 0 ? new ImageProvider(x, z, dimension) : new LayerImageProvider(x, z, dimension, layer));
                    break;
                case "/dimensions":
                    handle(ctx, new DimensionList());
                    break;
                case "/players":
                    handle(ctx, new PlayerList());
                    break;
                default:
                    // A path with any ".." segment is reported as not found. Any other path is
                    // looked up under html/, with the MIME type taken from its extension.
                    if (containsParentReference(request.resourcePath)) {
                        throw new FileNotFoundException(request.resourcePath);
                    }
                    handle(ctx, HttpResponseStatus.OK, "html" + request.resourcePath, getMIME(request.resourcePath), request);
                    break;
            }

        } catch (FileNotFoundException e) {
            // If the 404 or error page itself fails to load, the exception leaves channelRead and
            // Netty passes it to exceptionCaught.
            handle(ctx, HttpResponseStatus.NOT_FOUND, "html/notfound.html", "text/html", request);
        } catch (Throwable e) {
            // The stack trace fills the {exception} placeholder, which override() escapes and
            // breaks into lines.
            request.putIfAbsent("exception", ExceptionUtil.getStackTrace(e));
            handle(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, "html/error.html", "text/html", request);
        } finally {
            // The request buffer is released once on every non-upgrade path, whether or not a
            // response was written.
            request.full.release();
        }
    }

    /**
     * The connection is closed after each read batch, once what was written is sent, so one request
     * is served per connection.
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        ctx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Any exception reaching this handler is logged, and the connection is closed without a
        // response.
        WebMapMod.info("exceptionCaught: %s", cause);
        ctx.close();
    }
}
