// Stand-in for a player on the server: only where it stands.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerPlayer {
    private final BlockPos pos;

    public ServerPlayer(BlockPos pos) {
        this.pos = pos;
    }

    public int getBlockX() {
        return pos.getX();
    }

    public int getBlockZ() {
        return pos.getZ();
    }
}
