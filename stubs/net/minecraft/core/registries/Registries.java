// Stand-in for the game's registry keys.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public final class Registries {
    /**
     * Typed ResourceKey<Block> here, whereas the game's key is a ResourceKey<Registry<Block>>.
     */
    public static final ResourceKey<Block> BLOCK = new ResourceKey<>(Identifier.parse("block"));

    private Registries() {
    }
}
