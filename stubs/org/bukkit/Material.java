// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

public enum Material {
    AIR, NOTE_BLOCK
}
