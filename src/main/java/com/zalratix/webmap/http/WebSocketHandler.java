package com.zalratix.webmap.http;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Websocketの処理を行う
 *
 */
public final class WebSocketHandler extends ChannelInboundHandlerAdapter {

    /** 追加されたクラスのインスタンスをいれるリスト */
    private static final List<WebSocketHandler> INSTANCES = new CopyOnWriteArrayList<>();

    /** このインスタンスと対応したコンテキスト */
    private final ChannelHandlerContext ctx;

    /**
     * The bytes are wrapped, not copied, into a binary frame for each registered connection, since
     * a written frame is released, so the array must not change while sending.
     */
    public static void sendToAllClient(byte[] bytes) {
        for (WebSocketHandler handler : INSTANCES) {
            handler.ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes)));
        }
    }

    /**
     * Registration happens on construction, which occurs during the HTTP upgrade before the
     * handshake.
     */
    public WebSocketHandler(ChannelHandlerContext ctx) {
        INSTANCES.add(this);
        this.ctx = ctx;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Deregistering on close stops broadcasts to the dead channel.
        INSTANCES.remove(this);
    }
}
