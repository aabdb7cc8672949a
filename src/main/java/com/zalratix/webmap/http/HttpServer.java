/*
 * Runs the web map's HTTP server on Netty; start and stop share the two thread groups and the
 * bound channel. start blocks until the configured port is bound, and each accepted connection
 * gets a pipeline that decodes requests, gathers each into one full message of at most 65536
 * content bytes and passes it to its own handler. stop needs an earlier start, which alone sets
 * those fields.
 */
package com.zalratix.webmap.http;

import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.config.WebMapModConfig;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * Webmapシステム用HTTPサーバー
 */
public final class HttpServer {

    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private Channel channel;

    /** Binds WebMapModConfig.listenPort; each connection gets a new HttpServerHandler. */
    public void start() {
        // One thread accepts connections, while the worker group, sized by Netty's default, does
        // the reads and writes of every accepted channel.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        channel = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536), new HttpServerHandler());
                    }
                })
                .bind(WebMapModConfig.listenPort).syncUninterruptibly().channel();
        WebMapMod.info("listening on port %d", WebMapModConfig.listenPort);
    }

    /** Closes the port and its threads, so that start can bind again. */
    public void stop() {
        channel.close().syncUninterruptibly();
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}
