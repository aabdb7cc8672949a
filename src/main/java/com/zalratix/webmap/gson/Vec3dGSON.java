/*
 * Holds a position as three public doubles, set directly or copied in order from a Vec3d's three
 * fields, in a form JSON can carry.
 */
package com.zalratix.webmap.gson;

import net.minecraft.util.math.Vec3d;

/**
 * 座標をJSON化するためのクラス
 */
public final class Vec3dGSON {

    public double x;
    public double y;
    public double z;

    public Vec3dGSON(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3dGSON(Vec3d vec) {
        this(vec.field_72450_a, vec.field_72448_b, vec.field_72449_c);
    }
}
