/*
 * Plain data holder that Gson writes as one dimension entry; from() copies a dimension type's
 * numeric id and registry name text into a new instance.
 */
package com.zalratix.webmap.gson;

import net.minecraft.world.dimension.DimensionType;

/**
 * ディメンション情報をJSON化するためのクラス
 */
public final class DimensionGSON {

    /** ディメンションID */
    public int id;
    /** ディメンション名 */
    public String name;

    public static DimensionGSON from(DimensionType dimension) {
        DimensionGSON gson = new DimensionGSON();
        gson.id = dimension.func_186068_a();
        gson.name = dimension.getRegistryName().toString();
        return gson;
    }
}
