/* Stand-in for the host (Minecraft 1.14 and Forge): only what the mod calls. */
package net.minecraftforge.event;

import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
	public final LogicalSide side;

	public TickEvent(LogicalSide side) {
		this.side = side;
	}

	/** posted each server tick for each world */
	public static class WorldTickEvent extends TickEvent {
		public final World world;

		public WorldTickEvent(LogicalSide side, World world) {
			super(side);
			this.world = world;
		}
	}
}
