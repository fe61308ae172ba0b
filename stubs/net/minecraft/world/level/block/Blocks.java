// Stand-in for the game's block registry, with the block tags read from data/<namespace>/tags/block/ on the class path.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class Blocks {
    private static final Map<Identifier, Block> REGISTRY = new HashMap<>();
    private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

    public static final Block AIR = register("air", Block.Kind.AIR);
    public static final Block WATER = register("water", Block.Kind.WATER);
    public static final Block STONE = register("stone");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block DIRT = register("dirt");
    public static final Block COARSE_DIRT = register("coarse_dirt");
    public static final Block ROOTED_DIRT = register("rooted_dirt");
    public static final Block SAND = register("sand");
    public static final Block GRAVEL = register("gravel");
    public static final Block SNOW = register("snow");
    public static final Block BEDROCK = register("bedrock");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block NETHERRACK = register("netherrack");
    public static final Block SOUL_SOIL = register("soul_soil");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block BRICKS = register("bricks");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block MYCELIUM = register("mycelium");
    public static final Block MOSS_BLOCK = register("moss_block");
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block");
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium");
    public static final Block WARPED_NYLIUM = register("warped_nylium");
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block");
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs");
    public static final Block MOSSY_COBBLESTONE_STAIRS = register("mossy_cobblestone_stairs");
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab");
    public static final Block MOSSY_COBBLESTONE_SLAB = register("mossy_cobblestone_slab");
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall");
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall");
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks");
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs");
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs");
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab");
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab");
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall");
    public static final Block MOSSY_STONE_BRICK_WALL = register("mossy_stone_brick_wall");
    public static final Block SHORT_GRASS = register("short_grass", Block.Kind.PLANT);
    public static final Block FERN = register("fern", Block.Kind.PLANT);
    public static final Block DANDELION = register("dandelion", Block.Kind.PLANT);
    public static final Block POPPY = register("poppy", Block.Kind.PLANT);
    public static final Block CORNFLOWER = register("cornflower", Block.Kind.PLANT);
    public static final Block OXEYE_DAISY = register("oxeye_daisy", Block.Kind.PLANT);
    public static final Block AZURE_BLUET = register("azure_bluet", Block.Kind.PLANT);
    public static final Block MOSS_CARPET = register("moss_carpet", Block.Kind.PLANT);
    public static final Block PALE_MOSS_CARPET = register("pale_moss_carpet", Block.Kind.PLANT);
    public static final Block AZALEA = register("azalea", Block.Kind.PLANT);
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", Block.Kind.PLANT);
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", Block.Kind.PLANT);
    public static final Block RED_MUSHROOM = register("red_mushroom", Block.Kind.PLANT);
    public static final Block CRIMSON_ROOTS = register("crimson_roots", Block.Kind.PLANT);
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", Block.Kind.PLANT);
    public static final Block WARPED_ROOTS = register("warped_roots", Block.Kind.PLANT);
    public static final Block WARPED_FUNGUS = register("warped_fungus", Block.Kind.PLANT);
    public static final Block NETHER_SPROUTS = register("nether_sprouts", Block.Kind.PLANT);
    public static final Block CAVE_VINES = register("cave_vines", Block.Kind.HANGING);
    public static final Block WEEPING_VINES = register("weeping_vines", Block.Kind.HANGING);
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", Block.Kind.HANGING);

    private Blocks() {
    }

    private static Block register(String path) {
        return register(path, Block.Kind.SOLID);
    }

    private static Block register(String path, Block.Kind kind) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        Block block = new Block(id, kind);
        REGISTRY.put(id, block);
        return block;
    }

    public static Block byId(Identifier id) {
        Block block = REGISTRY.get(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        return block;
    }

    /** Every copy of the tag's file on the class path adds its members, as data packs do. */
    public static Set<Block> tagged(TagKey<Block> tag) {
        // Each tag is read once and cached in TAGS for the life of the class, whereas the game
        // rebuilds its tags on every data-pack reload.
        return TAGS.computeIfAbsent(tag, key -> {
            String file = "data/" + key.location().namespace() + "/tags/block/" + key.location().path() + ".json";
            Set<Block> members = new HashSet<>();
            try {
                for (URL url : Collections.list(Blocks.class.getClassLoader().getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        // Only plain block ids are read here. The game also accepts
                        // "#namespace:tag" references to other tags and object entries with "id"
                        // and "required", and a file with "replace": true drops entries from packs
                        // loaded before it, which this stub ignores.
                        for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                            members.add(byId(Identifier.parse(value.getAsString())));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return members;
        });
    }
}
