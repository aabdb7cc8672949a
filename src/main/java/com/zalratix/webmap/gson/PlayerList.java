/*
 * Produces a JSON array with one entry per player in WebMapMod's full player stream, in stream
 * order.
 */
package com.zalratix.webmap.gson;

import com.google.gson.Gson;
import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.util.Player;

import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.entity.player.ServerPlayerEntity;

/**
 * プレイヤー一覧情報をJSON化するためのクラス
 */
public final class PlayerList implements IJsonProvider {

    @Override
    public String getJSON() {
        Gson gson = new Gson();

        Stream<Player> all = WebMapMod.INSTANCE.getAllPlayers();
        HashMap<UUID, ServerPlayerEntity> online = new HashMap<>();
        // Online players are indexed by UUID so each stored player can be matched cheaply. A match
        // is serialized from live entity data, and a stored player with no match is reported
        // offline.
        for (ServerPlayerEntity player : WebMapMod.INSTANCE.getPlayers()) {
            online.put(player.func_110124_au(), player);
        }

        Object[] list = all.map(p -> {
            if (online.containsKey(p.getUniqueID())) {
                return PlayerGSON.from(online.get(p.getUniqueID()));
            } else {
                return PlayerGSON.from(p);
            }
        }).toArray();

        return gson.toJson(list);
    }
}
