// Stand-in for NeoForge's generated config screen; its text form lists the container's config entries.
package net.neoforged.neoforge.client.gui;

import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.container = container;
    }

    @Override
    public String toString() {
        return container.getConfigs().stream().flatMap(spec -> spec.values().stream())
                .map(Object::toString).collect(Collectors.joining("\n"));
    }
}
