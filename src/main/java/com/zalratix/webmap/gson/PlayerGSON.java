/*
 * Gives one JSON shape for a player from either of two sources: a live ServerPlayerEntity or a
 * stored Player record. Both overloads fill the same fields, so clients read one format whichever
 * source was used. Waypoints come from BookmarkUtil for a live player and from the record's
 * bookmark otherwise, and both go through WaypointGSON.convert.
 */
package com.zalratix.webmap.gson;

import com.zalratix.webmap.util.BookmarkUtil;
import com.zalratix.webmap.util.Player;

import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;

/**
 * プレイヤー情報をJSON化するためのクラス
 */
public final class PlayerGSON {

    /** プレイヤーが居るディメンション名 */
    public String dimension;
    /** プレイヤー名 */
    public String name;
    /** オンラインかどうか */
    public boolean online;
    /** 座標 */
    public Vec3dGSON pos;
    /** uuid */
    public String uuid;
    /** ウェイポイント一覧 */
    public List<WaypointGSON> waypoints;

    public static PlayerGSON from(ServerPlayerEntity player) {
        PlayerGSON gson = new PlayerGSON();
        gson.dimension = player.field_71093_bK.getRegistryName().toString();
        gson.name = player.func_145748_c_().getString();
        // online is set by which overload runs, not read from the player: the live-entity path
        // always reports true.
        gson.online = true;
        gson.pos = new Vec3dGSON(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        gson.uuid = player.func_110124_au().toString();
        gson.waypoints = WaypointGSON.convert(BookmarkUtil.get(player));
        return gson;
    }

    public static PlayerGSON from(Player player) {
        PlayerGSON gson = new PlayerGSON();
        gson.dimension = player.getDimension().getRegistryName().toString();
        gson.name = player.getName();
        // The stored-record path always reports false, whatever the record holds.
        gson.online = false;
        gson.pos = new Vec3dGSON(player.getPos());
        gson.uuid = player.getUniqueID().toString();
        gson.waypoints = WaypointGSON.convert(player.getBookmark());
        return gson;
    }
}
