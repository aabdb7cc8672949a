/*
 * Builds a fresh JSON array on each getJSON() call, with one id/name object for each dimension
 * type returned by DimensionType.func_212681_b(), in that order.
 */
package com.zalratix.webmap.gson;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.minecraft.world.dimension.DimensionType;

/**
 * ディメンション一覧情報をJSON化するためのクラス
 */
public final class DimensionList implements IJsonProvider {

    @Override
    public String getJSON() {
        Gson gson = new Gson();
        ArrayList<DimensionGSON> dimensions = new ArrayList<>();

        for (DimensionType dimension : DimensionType.func_212681_b()) {
            dimensions.add(DimensionGSON.from(dimension));
        }

        return gson.toJson(dimensions.toArray());
    }
}
