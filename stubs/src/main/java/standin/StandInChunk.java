// Stands in for the game server's chunk (org.bukkit.Chunk): a 16x16 column of a world, loaded once touched, with plug-in tickets.
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x, z;
    private final Set<Plugin> tickets = ConcurrentHashMap.newKeySet();
    private volatile boolean loaded;
    private volatile boolean forceLoaded;

    StandInChunk(StandInWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt((x << 4) | (bx & 15), y, (z << 4) | (bz & 15));
    }

    @Override
    public boolean load(boolean generate) {
        // The generate flag is ignored and the result is always true. The server instead returns
        // false when the chunk was never generated and generate is false.
        loaded = true;
        return true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    void markLoaded() {
        loaded = true;
    }

    @Override
    public void setForceLoaded(boolean forced) {
        forceLoaded = forced;
        if (forced) loaded = true;
    }

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    @Override
    public boolean addPluginChunkTicket(Plugin plugin) {
        loaded = true;
        return tickets.add(plugin);
    }

    @Override
    public boolean removePluginChunkTicket(Plugin plugin) {
        return tickets.remove(plugin);
    }

    public Set<Plugin> getPluginChunkTickets() {
        return Set.copyOf(tickets);
    }

    @Override
    public String toString() {
        return "Chunk{" + world.getName() + " " + x + "," + z + "}";
    }
}
