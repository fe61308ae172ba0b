// Stand-in for the game's screen base class; nothing is drawn here.
package net.minecraft.client.gui.screens;

public class Screen {
}
