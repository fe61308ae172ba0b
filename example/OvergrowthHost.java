/*
 * Command-line driver that constructs the mod's common and client entry points against a
 * ModContainer whose config folder is the relative path config, then takes one of two paths. With
 * the single argument config-screen, it asks the container for the registered IConfigScreenFactory
 * and prints the screen that factory builds. With a world file and a tick count, read replays the
 * file into a new ServerLevel. main then posts that many post-tick events on NeoForge.EVENT_BUS,
 * followed by an unload and a server-stopped event, and prints how many of each block state the
 * box held before and after. The static BOX is widened while the file is parsed and later bounds
 * both counts, so read must run before count.
 */
import com.melberel.endlessovergrowth.EndlessOvergrowth;
import com.melberel.endlessovergrowth.EndlessOvergrowthClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Plays the host's part on the stand-in in stubs/: loads the mod as a client does, then either
 * ticks a world read from a file and prints what changed, or prints the config screen.
 * Usage: {@code WORLD TICKS} or {@code config-screen}.
 */
public final class OvergrowthHost {
    /** The box that the world file filled, grown by one block on each side for plants. */
    private static final int[] BOX = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

    private OvergrowthHost() {
    }

    public static void main(String[] args) throws IOException {
        // The mod id is taken from the @Mod annotation on the entry class rather than written out.
        // The relative Path config is resolved against the working directory.
        ModContainer container = new ModContainer(EndlessOvergrowth.class.getAnnotation(Mod.class).value(), Path.of("config"));
        // A freshly built bus is handed over as the mod's own bus. The tick and lifecycle events
        // below go to NeoForge.EVENT_BUS instead.
        new EndlessOvergrowth(BusBuilder.builder().build(), container);
        new EndlessOvergrowthClient(container);

        if (args.length == 1 && args[0].equals("config-screen")) {
            // As the mod list's Config button does.
            System.out.println(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
            return;
        }
        // One argument other than config-screen, or any count other than one or two, ends here.
        if (args.length != 2) {
            throw new IllegalArgumentException("usage: WORLD TICKS | config-screen");
        }
        // Reading comes first because it is what widens BOX, which both counts walk.
        ServerLevel level = read(Path.of(args[0]));
        Map<String, Integer> before = count(level);
        // A non-numeric count makes parseInt throw NumberFormatException. Zero or a negative count
        // posts no ticks at all.
        for (int tick = Integer.parseInt(args[1]); tick > 0; tick--) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        // As the game does on leaving the world.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        Map<String, Integer> after = count(level);

        // The TreeMap sorts the report by the state's text. States seen before print their old
        // count and then the new count, or 0 if they are gone; putIfAbsent then adds states that
        // appeared only afterwards as 0 -> n. For example, before {dirt=16, grass=9} and after
        // {grass=25} print "dirt: 16 -> 0" and "grass: 9 -> 25".
        Map<String, String> lines = new TreeMap<>();
        before.forEach((state, n) -> lines.put(state, n + " -> " + after.getOrDefault(state, 0)));
        after.forEach((state, n) -> lines.putIfAbsent(state, "0 -> " + n));
        lines.forEach((state, line) -> System.out.println(state + ": " + line));
    }

    /** Reads the whole file first, since the level is made with its dimension and seed. */
    private static ServerLevel read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        List<Consumer<ServerLevel>> actions = new ArrayList<>();
        ResourceKey<Level> dimension = Level.OVERWORLD;
        long seed = 0;
        for (int n = 0; n < lines.size(); n++) {
            // Everything from # onwards is dropped, so a blank or comment-only line becomes empty
            // and takes the first case.
            String line = lines.get(n).replaceFirst("#.*", "").trim();
            String[] words = line.split("\\s+");
            try {
                // The key joins the command with its word count, so a command with too few or too
                // many words falls to default; "fill 0 0 0 4 0 4 minecraft:dirt" gives "fill 8".
                // The isEmpty test is needed because splitting an empty line still yields one
                // empty word.
                switch (line.isEmpty() ? "" : words[0] + " " + words.length) {
                    case "" -> { }
                    // A later dimension or seed line overrides an earlier one, since the level is
                    // built only after the loop ends.
                    case "dimension 2" -> dimension = new ResourceKey<>(Identifier.parse(words[1]));
                    case "seed 2" -> seed = Long.parseLong(words[1]);
                    case "player 4" -> {
                        int[] at = ints(words, 1, 4);
                        actions.add(level -> level.players().add(new ServerPlayer(new BlockPos(at[0], at[1], at[2]))));
                    }
                    case "fill 8" -> {
                        // The six ints are two opposite corners, x1 y1 z1 x2 y2 z2, given in
                        // either order. The block state is the last word.
                        int[] corners = ints(words, 1, 7);
                        BlockState state = parse(words[7]);
                        // BOX grows to hold this fill plus one block of margin on every side, so
                        // plants on top of the fill or hanging below it are counted. Starting from
                        // the initial MAX/MIN values, corners (-2,0,-2) and (2,0,2) give BOX =
                        // {-3,-1,-3,3,1,3}.
                        for (int i = 0; i < 3; i++) {
                            BOX[i] = Math.min(BOX[i], Math.min(corners[i], corners[i + 3]) - 1);
                            BOX[i + 3] = Math.max(BOX[i + 3], Math.max(corners[i], corners[i + 3]) + 1);
                        }
                        // Fills are queued and replayed in file order, so where two fills overlap
                        // the later one wins.
                        actions.add(level -> forEach(corners, pos -> level.setBlockAndUpdate(pos, state)));
                    }
                    default -> throw new IllegalArgumentException("unknown command or wrong number of words");
                }
            } catch (RuntimeException e) {
                // Any failure on a line, such as a bad number, an unknown block id from
                // Blocks.byId or a bad property, is rethrown with the file name, the 1-based line
                // number and the raw line.
                throw new IllegalArgumentException(file + " line " + (n + 1) + " '" + lines.get(n) + "': " + e.getMessage(), e);
            }
        }
        // Only here are dimension and seed settled. Queued players and fills then run in file
        // order on the new level.
        ServerLevel level = new ServerLevel(dimension, seed);
        actions.forEach(action -> action.accept(level));
        return level;
    }

    /**
     * Parses words[from] up to but not including words[to]; ints(words, 1, 4) gives the three
     * coordinates after player.
     */
    private static int[] ints(String[] words, int from, int to) {
        return Arrays.stream(words, from, to).mapToInt(Integer::parseInt).toArray();
    }

    /** Reads a block state in the game's command syntax, e.g. {@code minecraft:stone_brick_slab[waterlogged=true]}. */
    private static BlockState parse(String text) {
        // Splitting on both brackets separates the id from the property list, so
        // "minecraft:stone_brick_slab[waterlogged=true]" yields "minecraft:stone_brick_slab" and
        // "waterlogged=true". Text without brackets yields the id alone.
        String[] parts = text.split("[\\[\\]]");
        Map<String, String> properties = new LinkedHashMap<>();
        if (parts.length > 1) {
            for (String pair : parts[1].split(",")) {
                // A pair without exactly one '=' is rejected. A repeated key keeps its last value,
                // and the LinkedHashMap keeps the written order.
                String[] keyValue = pair.split("=");
                if (keyValue.length != 2) {
                    throw new IllegalArgumentException("bad property '" + pair + "'");
                }
                properties.put(keyValue[0], keyValue[1]);
            }
        }
        return new BlockState(Blocks.byId(Identifier.parse(parts[0])), properties);
    }

    /**
     * Visits every position of the inclusive box, taking the min and max per axis so corners may
     * come in any order. The layout is x1 y1 z1 x2 y2 z2, as in BOX.
     */
    private static void forEach(int[] box, Consumer<BlockPos> action) {
        for (int x = Math.min(box[0], box[3]); x <= Math.max(box[0], box[3]); x++) {
            for (int y = Math.min(box[1], box[4]); y <= Math.max(box[1], box[4]); y++) {
                for (int z = Math.min(box[2], box[5]); z <= Math.max(box[2], box[5]); z++) {
                    action.accept(new BlockPos(x, y, z));
                }
            }
        }
    }

    private static Map<String, Integer> count(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        // BOX[0] stays Integer.MAX_VALUE until a fill line widens it, so a file without fills
        // counts nothing and both maps stay empty.
        if (BOX[0] <= BOX[3]) {
            forEach(BOX, pos -> counts.merge(level.getBlockState(pos).toString(), 1, Integer::sum));
        }
        return counts;
    }
}
