/*
 * Turns a name-to-Waypoint bookmark map into a list of JSON-ready entries, each holding the
 * bookmark name, the waypoint's dimension registry name and its position.
 */
package com.zalratix.webmap.gson;

import com.zalratix.waypoints.util.Waypoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ブックマーク情報をJSON化するためのクラス
 */
public final class WaypointGSON {

    /** ディメンション名 */
    public String dimension;
    /** ブックマーク名 */
    public String name;
    /** 座標 */
    public Vec3dGSON pos;

    public static List<WaypointGSON> convert(HashMap<String, Waypoint> bookmark) {
        ArrayList<WaypointGSON> list = new ArrayList<>();

        // Output order follows the HashMap's key iteration, so it is unspecified. An empty map
        // yields an empty list.
        for (String name : bookmark.keySet()) {
            Waypoint waypoint = bookmark.get(name);

            WaypointGSON gson = new WaypointGSON();
            gson.dimension = waypoint.dimension.getRegistryName().toString();
            gson.name = name;
            gson.pos = new Vec3dGSON(waypoint.pos);
            list.add(gson);
        }

        return list;
    }
}
