// Stand-in for a server level: blocks kept by position, air where none was set; a chunk column is
// loaded once any block in it has been set.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet chunks = new LongOpenHashSet();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = new RandomSource(seed);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public int getMinY() {
        return dimension.equals(NETHER) ? 0 : -64;
    }

    private int getMaxY() {
        return dimension.equals(NETHER) ? 255 : 319;
    }

    public boolean isInsideBuildHeight(int y) {
        return y >= getMinY() && y <= getMaxY();
    }

    private static long chunk(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunks.contains(chunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public boolean isAreaLoaded(BlockPos center, int radius) {
        for (int x = (center.getX() - radius) >> 4; x <= (center.getX() + radius) >> 4; x++) {
            for (int z = (center.getZ() - radius) >> 4; z <= (center.getZ() + radius) >> 4; z++) {
                if (!chunks.contains(chunk(x, z))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One above the highest block that can occlude or holds a fluid. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and every type follows this one rule, whereas the game
        // keeps a separate heightmap for each type.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState state = getBlockState(pos.set(x, y, z));
            if (state.canOcclude() || !state.getFluidState().isEmpty()) {
                return y + 1;
            }
        }
        return getMinY();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).is(Blocks.AIR);
    }

    /**
     * Always stores the state and returns true, with no neighbour updates. The game's
     * setBlockAndUpdate notifies neighbours and returns false outside the build height or when the
     * state is already there.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos.asLong(), state);
        chunks.add(chunk(pos.getX() >> 4, pos.getZ() >> 4));
        return true;
    }
}
