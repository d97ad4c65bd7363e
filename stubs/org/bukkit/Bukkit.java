// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

public final class Bukkit {

    static Server server;

    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
