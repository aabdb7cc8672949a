/*
 * Routes each world tick that fires on the server's logical side to the Traveller kept for that
 * world's dimension type, and ignores client-side ticks.
 */
package com.zalratix.webmap.eventhandler;

import com.zalratix.webmap.WebMapMod;
import com.zalratix.webmap.map.Traveller;

import net.minecraft.world.dimension.DimensionType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * MinecraftForgeのイベントハンドラクラス
 */
@SuppressWarnings("unused")
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = WebMapMod.MODID)
public final class ForgeEventHandler {

    /**
     * ワールドのtickイベント
     *
     * @param event イベント
     */
    @SubscribeEvent
    public static void worldTickEvent(TickEvent.WorldTickEvent event) {
        if (event.side == LogicalSide.SERVER) {
            // The dimension type of the ticking world selects which Traveller receives the event,
            // so each dimension's Traveller sees only its own world's ticks.
            DimensionType type = event.world.field_73011_w.func_186058_p();
            Traveller.get(type).worldTickEvent(event);
        }
    }
}
