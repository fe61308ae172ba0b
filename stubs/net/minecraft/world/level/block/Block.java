// Stand-in for the game's block: its id and the kind of space it fills.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** The few kinds of block that the stand-in tells apart. */
    public enum Kind {SOLID, AIR, WATER, PLANT, HANGING}

    private final Identifier id;
    public final Kind kind;
    private final BlockState defaultState = new BlockState(this, Map.of());

    public Block(Identifier id, Kind kind) {
        this.id = id;
        this.kind = kind;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState withPropertiesOf(BlockState state) {
        return new BlockState(this, state.properties());
    }

    /** Connection shapes are the renderer's business; the state is kept as it is. */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
        return state;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
