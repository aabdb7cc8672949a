/*
 * Wraps a Netty full HTTP request and splits its URI into a path and a raw query at the first '?'.
 * parameters starts empty: parseQuery() fills it from the query, putIfAbsent() adds defaults, and
 * the typed getters read it with fallbacks. override() then writes those parameters into page text
 * at {key} placeholders. upgrade() performs a WebSocket handshake on the same request.
 */
package com.zalratix.webmap.http;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.dimension.DimensionType;

/**
 * Webmapシステム用HTTPリクエストクラス<br />
 * リクエストをより扱いやすく再加工する
 *
 */
public final class HttpRequest {

    /** フルリクエストオブジェクト */
    public final FullHttpRequest full;
    /** リクエストヘッダー */
    public final HttpHeaders headers;
    /** リクエストパラメータ */
    public final HashMap<String, String> parameters = new HashMap<>();
    /** リクエストパス */
    public final String resourcePath;
    /** クエリ */
    public final String query;
    /** URI */
    public final String uri;

    /** コンストラクタ */
    public HttpRequest(FullHttpRequest _full) {
        full = _full;
        headers = full.headers();
        uri = full.uri();

        // For "/map?x=1" index is 4, so resourcePath is "/map" and query is "x=1". With no '?' the
        // query is null, which parseQuery() treats as nothing to parse.
        int index = uri.indexOf('?');

        resourcePath = (index < 0 ? uri : uri.substring(0, index));
        query = (index < 0 ? null : uri.substring(index + 1));
    }

    /** ディメンションを取得 指定パラメータが存在しない場合は引数alternateValueを返す */
    public DimensionType getDimensionType(String key, DimensionType alternateValue) {
        // A missing parameter, a failed name parse, a failed lookup, or a lookup returning null
        // all give alternateValue.
        try {
            String value = parameters.get(key);
            ResourceLocation dimensionName = (value == null ? null : ResourceLocation.func_195828_a(value, ':'));
            DimensionType dimension = (dimensionName == null ? null : DimensionType.func_193417_a(dimensionName));
            return (dimension == null ? alternateValue : dimension);
        } catch (Throwable e) {
            return alternateValue;
        }
    }

    /**
     * 数値情報取得 指定パラメータが存在しない場合は引数alternateValueを返す
     */
    public int getInt(String key, int alternateValue) {
        try {
            String value = parameters.get(key);
            // A missing key or a non-numeric value such as "12a" gives alternateValue; a signed
            // value such as "-5" parses to -5.
            return (value == null ? alternateValue : Integer.parseInt(value));
        } catch (Throwable e) {
            return alternateValue;
        }
    }

    /** HTMLの特殊文字をエスケープする */
    private static String escapeHtml(String text) {
        // '&' is replaced first so that the entities added by the later replacements are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** テキストのオーバーライドを行う */
    public String override(String text) throws UnsupportedEncodingException {
        for (String key : parameters.keySet()) {
            String placeholder = "{" + key + "}";
            String value;

            // The exception text is HTML-escaped, with newlines turned into <br /> and tabs into
            // four non-breaking spaces, so a stack trace keeps its layout on the page.
            if (key.equals("exception")) {
                value = escapeHtml(parameters.get(key)).replace("\n", "<br />");
                value = value.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
                text = text.replace(placeholder, value);
            } else {
                // host and mod-version are HTML-escaped. Every other key is URL-encoded as UTF-8,
                // so "a b" becomes "a+b". A placeholder that is absent from the text leaves the
                // text unchanged.
                if (key.equals("host") || key.equals("mod-version")) {
                    text = text.replace(placeholder, escapeHtml(parameters.get(key)));
                } else if (text.contains(placeholder)) {
                    text = text.replace(placeholder, URLEncoder.encode(parameters.get(key), "UTF8"));
                }
            }
        }
        return text;
    }

    /** クエリを分解する */
    public void parseQuery() throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }

        // Pairs split on '&', then on '='. Only kv[1] is kept, so "a=b=c" stores a -> "b", and a
        // pair without a value, "a" or "a=", stores "". A repeated key keeps its last value.
        for (String keyValue : query.split("&")) {
            String[] kv = keyValue.split("=");
            String key = URLDecoder.decode(kv[0], "UTF8");
            String value = URLDecoder.decode(kv.length < 2 ? "" : kv[1], "UTF8");
            parameters.put(key, value);
        }
    }

    /** なければ登録 */
    public <T> void putIfAbsent(String key, T value) {
        if (!parameters.containsKey(key)) {
            // The value is stored as its "%s" text, so the int 64 becomes "64" and null becomes
            // "null".
            parameters.put(key, String.format("%s", value));
        }
    }

    /** Websocket初期化処理 */
    public WebSocketServerHandshaker upgrade(ChannelHandlerContext ctx) {
        // The WebSocket URL is rebuilt from the Host header and the URI. When the client's version
        // is unsupported, newHandshaker gives null; an unsupported-version response is then sent
        // and null is returned.
        final WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory("ws://" + headers.get("Host") + uri, null, true);
        WebSocketServerHandshaker handshaker = factory.newHandshaker(full);

        if (handshaker == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
        } else {
            handshaker.handshake(ctx.channel(), full);
        }
        return handshaker;
    }
}
