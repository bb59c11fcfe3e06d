// Stands in for net.minecraft.server.MinecraftServer: only the recent ticks-per-second averages (1, 5, 15 minutes).
package net.minecraft.server;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final double[] WINDOW_TICKS = {60 * 20, 5 * 60 * 20, 15 * 60 * 20};

    /** Moving averages of the tick rate: a tick that takes longer than 50 ms lowers it below 20. */
    public final double[] recentTps = {20, 20, 20};

    public static MinecraftServer getServer() {
        return SERVER;
    }

    /** Called by the stand-in scheduler after each tick with the time the tick's tasks took. */
    public synchronized void tickTook(long nanos) {
        double tps = Math.min(20, 1e9 / Math.max(nanos, 1));
        for (int i = 0; i < recentTps.length; i++) {
            double alpha = 1 - Math.exp(-1 / WINDOW_TICKS[i]);
            recentTps[i] += alpha * (tps - recentTps[i]);
        }
    }
}
