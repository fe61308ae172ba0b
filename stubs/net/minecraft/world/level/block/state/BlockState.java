// Stand-in for the game's block state: a block and its properties, printed in command syntax.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<String, String> properties;

    public BlockState(Block block, Map<String, String> properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return block;
    }

    public Map<String, String> properties() {
        return properties;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return Blocks.tagged(tag).contains(block);
    }

    public boolean canOcclude() {
        return block.kind == Block.Kind.SOLID;
    }

    public FluidState getFluidState() {
        // Water or a waterlogged state counts as fluid, whereas the game's state also carries
        // fluid type and amount.
        return new FluidState(block.kind != Block.Kind.WATER && !"true".equals(properties.get("waterlogged")));
    }

    /** Plants and carpets stand on a block that can occlude; hanging plants hang from one. */
    public boolean canSurvive(ServerLevel level, BlockPos pos) {
        // Every other kind survives here, whereas the game asks each block's own survival rule.
        return switch (block.kind) {
            case PLANT -> level.getBlockState(pos.below()).canOcclude();
            case HANGING -> level.getBlockState(pos.above()).canOcclude();
            default -> true;
        };
    }

    @Override
    public String toString() {
        return block + (properties.isEmpty() ? "" : properties.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}
