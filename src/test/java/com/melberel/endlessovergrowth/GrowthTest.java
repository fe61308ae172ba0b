/*
 * JUnit tests that load the mod once for the whole class into a temporary config folder, then
 * build small worlds and drive them by posting post-tick events on NeoForge.EVENT_BUS, checking
 * which blocks change. Before each test, the shared Config values are set so that spreading is
 * certain and plants are off. After each test a server-stopped event is posted, and tests that
 * loop over cases post it themselves between cases, so that what the mod kept for one world does
 * not carry into the next. Most worlds are a 3x3 spreader patch at y = 0 inside a 5x5 ring, with
 * one player above the origin, and the helpers count blocks over the 7x7 square around it.
 */
package com.melberel.endlessovergrowth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod as the host joins it: constructed once, ticked through the game bus. */
class GrowthTest {
    @TempDir
    static Path configDir;
    /**
     * The single container made in loadMod; the screen-factory test reads its registered
     * extension.
     */
    static ModContainer container;

    @BeforeAll
    static void loadMod() {
        // NeoForge.EVENT_BUS is static, so a second construction would register every listener twice.
        container = new ModContainer(EndlessOvergrowth.MODID, configDir);
        new EndlessOvergrowth(BusBuilder.builder().build(), container);
        new EndlessOvergrowthClient(container);
    }

    /** Settings that make discovery and spreading certain in the small worlds below. */
    @BeforeEach
    void certainGrowth() {
        // Config values are static, so without this reset one test's settings would carry into the
        // next.
        Config.ENABLED.set(true);
        Config.SPREAD_CHANCE.set(1.0);
        // 4096 growths per tick and 1024 discovery attempts are large enough that the five-tick
        // runs below cover the whole 5x5 patch.
        Config.MAX_GROWTHS_PER_TICK.set(4096);
        Config.DISCOVERY_ATTEMPTS.set(1024);
        Config.SEARCH_RADIUS_CHUNKS.set(1);
        Config.MOSSIFY_BUILDINGS.set(true);
        Config.DEVOUR_BUILDINGS.set(true);
        Config.SPREAD_THROUGH_SOLID_GROUND.set(false);
        // Plants stay off here so that the layers at y = 1 and y = -1 are untouched;
        // plantsSproutOnTopAndHangBelowMoss turns them on.
        Config.PLANT_CHANCE.set(0.0);
    }

    @AfterEach
    void stopServer() {
        // unloadAndStopForgetTheFrontier shows that after this event, growth no longer continues
        // from what the mod remembered.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    private static ServerLevel level(ResourceKey<Level> dimension) {
        // Seed 1 fixes the random rolls. The player at (0, 1, 0) stands over the patch centre, and
        // without any player nothing grows.
        ServerLevel level = new ServerLevel(dimension, 1);
        level.players().add(new ServerPlayer(new BlockPos(0, 1, 0)));
        return level;
    }

    /**
     * Both corners are inclusive, and the first must be the lower one on each axis, or the loops
     * run zero times.
     */
    private static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
                }
            }
        }
    }

    /** A 3x3 spreader patch at y = 0, with the given block in a ring around it. */
    private static ServerLevel patch(ResourceKey<Level> dimension, Block spreader, Block ring) {
        ServerLevel level = level(dimension);
        // The ring block fills the whole 5x5 first, and the centre 3x3 is then overwritten,
        // leaving 16 ring blocks around 9 spreaders.
        fill(level, -2, 0, -2, 2, 0, 2, ring);
        fill(level, -1, 0, -1, 1, 0, 1, spreader);
        return level;
    }

    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each post stands for one game tick; the listener the mod registered in loadMod does
            // its work on this event.
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    private static Block at(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    /**
     * Checks the 49 positions from -3 to 3 on one layer, one block wider than the ring, so
     * anything set just outside it is counted too.
     */
    private static int count(ServerLevel level, int y, Block block) {
        int n = 0;
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                n += at(level, x, y, z) == block ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void loadingWritesConfigAndGrassTakesDirt() throws IOException {
        String file = Files.readString(configDir.resolve("endlessovergrowth-common.toml"));
        // The pattern matches only "key = value" entry lines, not comment lines.
        assertEquals(10, file.lines().filter(line -> line.matches("\\w+ = .+")).count(), "job 1: ten entries");
        assertTrue(file.contains("#Master switch."), "job 1: comments");

        ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        tick(level, 5);
        // 25 = the 9 starting grass blocks plus all 16 dirt blocks of the ring, each turned within
        // five ticks.
        assertEquals(25, count(level, 0, Blocks.GRASS_BLOCK), "jobs 4-6: the ring of dirt is grass");
    }

    @Test
    void configFileWithEnabledFalseFreezesTheWorld(@TempDir Path dir) throws IOException {
        Files.writeString(dir.resolve("endlessovergrowth-common.toml"), "enabled = false\nspreadChance = 1\ndiscoveryAttemptsPerPlayer = 1024\nsearchRadiusChunks = 1\n");
        // Registering the spec on a second container reads this file into the shared Config
        // values, so enabled = false overrides the true set in certainGrowth, and all 16 dirt
        // blocks stay dirt.
        new ModContainer(EndlessOvergrowth.MODID, dir).registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        tick(level, 20);
        assertEquals(16, count(level, 0, Blocks.DIRT), "job 2");
    }

    @Test
    void screenFactoryMakesConfigurationScreen() {
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, null), "job 3");
    }

    @Test
    void nyliumTakesNetherrackInTheOpenAndWartUnderCover() {
        ServerLevel level = patch(Level.NETHER, Blocks.CRIMSON_NYLIUM, Blocks.NETHERRACK);
        // Bedrock along x = 2 at y = 1 covers the east side of the ring, so (2, 0, 0) lies under a
        // block while (-2, 0, 0) has open sky.
        fill(level, 2, 1, -2, 2, 1, 2, Blocks.BEDROCK);
        tick(level, 5);
        assertEquals(Blocks.CRIMSON_NYLIUM, at(level, -2, 0, 0), "job 7: open");
        assertEquals(Blocks.NETHER_WART_BLOCK, at(level, 2, 0, 0), "job 7: covered");
    }

    @Test
    void stairsMossifyKeepingFacingUnlessSwitchedOff() {
        BlockState stairs = new BlockState(Blocks.COBBLESTONE_STAIRS, Map.of("facing", "east"));
        for (boolean mossify : new boolean[] {true, false}) {
            Config.MOSSIFY_BUILDINGS.set(mossify);
            // Grass in both patch and ring leaves the ground with nothing to take, so the test
            // looks only at the stairs at (0, 1, 0).
            ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.GRASS_BLOCK);
            level.setBlockAndUpdate(new BlockPos(0, 1, 0), stairs);
            tick(level, 5);
            assertEquals(mossify ? "minecraft:mossy_cobblestone_stairs[facing=east]" : stairs.toString(),
                    level.getBlockState(new BlockPos(0, 1, 0)).toString(), "job 8");
            stopServer();
        }
    }

    @Test
    void grassDevoursPlanksUnlessSwitchedOff() {
        for (boolean devour : new boolean[] {true, false}) {
            Config.DEVOUR_BUILDINGS.set(devour);
            ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.OAK_PLANKS);
            tick(level, 5);
            // With devouring on, none of the 16 ring planks remain; with it off, all 16 stay.
            assertEquals(devour ? 0 : 16, count(level, 0, Blocks.OAK_PLANKS), "job 9");
            stopServer();
        }
    }

    @Test
    void immuneBlockFromAnotherDataPackNeverChanges() {
        // The test data pack makes coarse dirt immune, though the mod's own tag makes it overgrowable.
        ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT);
        // One dirt block replaces the coarse dirt at (2, 0, 0), leaving 15 immune blocks and
        // showing that spreading still works right beside them.
        level.setBlockAndUpdate(new BlockPos(2, 0, 0), Blocks.DIRT.defaultBlockState());
        tick(level, 10);
        assertEquals(15, count(level, 0, Blocks.COARSE_DIRT), "job 10");
        assertEquals(Blocks.GRASS_BLOCK, at(level, 2, 0, 0), "dirt beside it is taken");
    }

    @Test
    void buriedDirtIsTakenOnlyThroughSolidGround() {
        for (boolean through : new boolean[] {false, true}) {
            Config.SPREAD_THROUGH_SOLID_GROUND.set(through);
            ServerLevel level = level(Level.OVERWORLD);
            // Bedrock fills y = -1 to 1 over the 5x5, then dirt at y = 0 and grass at y = 1
            // replace the centre 3x3, sealing the dirt under the grass.
            fill(level, -2, -1, -2, 2, 1, 2, Blocks.BEDROCK);
            fill(level, -1, 0, -1, 1, 0, 1, Blocks.DIRT);
            fill(level, -1, 1, -1, 1, 1, 1, Blocks.GRASS_BLOCK);
            tick(level, 5);
            // With spreading through solid ground off, all 9 buried dirt blocks stay; with it on,
            // all 9 are taken.
            assertEquals(through ? 0 : 9, count(level, 0, Blocks.DIRT), "job 11");
            stopServer();
        }
    }

    @Test
    void plantsSproutOnTopAndHangBelowMoss() {
        Config.PLANT_CHANCE.set(1.0);
        ServerLevel grass = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        tick(grass, 5);
        // 49 minus the air at y = 1 counts whatever stands on the layer above the ground: one
        // plant on each of the 16 ring blocks turned to grass, and none on the 9 starting grass
        // blocks.
        assertEquals(16, 49 - count(grass, 1, Blocks.AIR), "job 12: a plant on each new grass block");

        // Short grass on the dirt leaves no room on top of the new moss, and air lies below.
        ServerLevel moss = patch(Level.OVERWORLD, Blocks.MOSS_BLOCK, Blocks.DIRT);
        fill(moss, -2, 1, -2, 2, 1, 2, Blocks.SHORT_GRASS);
        fill(moss, -1, 1, -1, 1, 1, 1, Blocks.AIR);
        tick(moss, 5);
        assertEquals(16, count(moss, -1, Blocks.CAVE_VINES), "job 12: cave vines under each new moss block");
    }

    @Test
    void unloadAndStopForgetTheFrontier() {
        // One growth per tick makes progress countable: while the frontier is kept, each tick
        // takes exactly one dirt block.
        Config.MAX_GROWTHS_PER_TICK.set(1);
        // 0: the level goes on, 1: it unloads, 2: the server stops.
        for (int end = 0; end < 3; end++) {
            Config.DISCOVERY_ATTEMPTS.set(1024);
            ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
            tick(level, 1);
            // The first tick, with full discovery, fills the frontier. Discovery then drops to 0,
            // so any later growth can only come from what the mod kept.
            Config.DISCOVERY_ATTEMPTS.set(0);
            if (end == 1) {
                NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            } else if (end == 2) {
                stopServer();
            }
            int dirt = count(level, 0, Blocks.DIRT);
            tick(level, 3);
            // Case 0 loses one dirt block per tick, 3 in all. After an unload or a stop, nothing
            // more changes.
            assertEquals(end > 0 ? dirt : dirt - 3, count(level, 0, Blocks.DIRT), "job 13, case " + end);
            stopServer();
        }
    }

    @Test
    void openSkyOrSnowGivesGrassWhileWaterOrBlockAboveGivesMoss() {
        ServerLevel level = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        level.setBlockAndUpdate(new BlockPos(-2, 1, 0), Blocks.SNOW.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 1, 0), Blocks.WATER.defaultBlockState());
        // Snow, water and bedrock each sit over one ring block, and the corner (2, 0, 2) keeps
        // open sky for comparison.
        level.setBlockAndUpdate(new BlockPos(0, 1, 2), Blocks.BEDROCK.defaultBlockState());
        tick(level, 5);
        assertEquals(Blocks.GRASS_BLOCK, at(level, -2, 0, 0), "snow above");
        assertEquals(Blocks.MOSS_BLOCK, at(level, 2, 0, 0), "water above");
        assertEquals(Blocks.MOSS_BLOCK, at(level, 0, 0, 2), "a block above");
        assertEquals(Blocks.GRASS_BLOCK, at(level, 2, 0, 2), "open sky");
    }

    @Test
    void nothingGrowsWithoutPlayersOrBudgetOrLoadedChunks() {
        ServerLevel empty = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        // One tick with a player fills the frontier, so removing the player afterwards must stop
        // growth even though grass is waiting to spread.
        tick(empty, 1);
        empty.players().clear();
        int dirt = count(empty, 0, Blocks.DIRT);
        tick(empty, 5);
        assertEquals(dirt, count(empty, 0, Blocks.DIRT), "no players, though the frontier holds grass");

        Config.MAX_GROWTHS_PER_TICK.set(0);
        ServerLevel capped = patch(Level.OVERWORLD, Blocks.GRASS_BLOCK, Blocks.DIRT);
        tick(capped, 5);
        assertEquals(16, count(capped, 0, Blocks.DIRT), "maxGrowthsPerTick = 0");
        // Restored before the edge case, so that only the unloaded chunk can hold growth back
        // there.
        Config.MAX_GROWTHS_PER_TICK.set(4096);

        // The patch lies within two blocks of chunk x = 1, where nothing was ever set.
        ServerLevel edge = level(Level.OVERWORLD);
        // Dirt covers x = 12 to 15, with grass at x = 14 and 15, so (13, 0, 0) touches grass at
        // (14, 0, 0) yet must stay dirt.
        fill(edge, 12, 0, -2, 15, 0, 2, Blocks.DIRT);
        fill(edge, 14, 0, -1, 15, 0, 1, Blocks.GRASS_BLOCK);
        tick(edge, 5);
        assertEquals(Blocks.DIRT, at(edge, 13, 0, 0), "unloaded chunk nearby");
    }
}
