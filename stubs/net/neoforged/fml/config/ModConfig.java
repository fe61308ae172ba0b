// Stand-in for NeoForge's config types, as in the 21.11 line (no LOCAL).
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {COMMON, CLIENT, SERVER, STARTUP}
}
