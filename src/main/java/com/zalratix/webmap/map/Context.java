/*
 * Holds offsets bx, bz and sizes sx, sz. The constructor takes the sizes first.
 */
package com.zalratix.webmap.map;

final class Context {
    public final int bx, bz, sx, sz;

    protected Context(int sx, int sz, int bx, int bz) {
        this.bx = bx;
        this.bz = bz;
        this.sx = sx;
        this.sz = sz;
    }
}
