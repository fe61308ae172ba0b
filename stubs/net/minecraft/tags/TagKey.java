// Stand-in for the game's tag key; Blocks loads a block tag's members.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<T> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<T> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
