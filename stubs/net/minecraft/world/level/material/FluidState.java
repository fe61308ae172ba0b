// Stand-in for the game's fluid state: only whether there is a fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
