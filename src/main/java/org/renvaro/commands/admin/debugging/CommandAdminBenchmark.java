/*
 * Reads three whole numbers (turrets per chunk, radius in chunks and zombies per turret) and hands
 * a TurretBenchmark built from them to afterLoad. Each getInt result is checked for null and the
 * command stops there, so a benchmark is only built when all three parse.
 */
package org.renvaro.commands.admin.debugging;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.managers.turrets.TurretBenchmark;

/*
 * Starts the turret stress test (TurretBenchmark) around the first kingdom with a nexus or home.
 */
public class CommandAdminBenchmark extends KingdomsCommand {

    public CommandAdminBenchmark(KingdomsParentCommand parent) {
        super("benchmark", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.requireArgs(3)) return;

        Integer turretsPerChunk = context.getInt(0);
        if (turretsPerChunk == null) return;
        Integer radiusInChunks = context.getInt(1);
        if (radiusInChunks == null) return;
        Integer zombiesPerTurret = context.getInt(2);
        if (zombiesPerTurret == null) return;

        // The benchmark is built inside the supplier, so construction happens when afterLoad runs
        // it, not at this line.
        TurretBenchmark.afterLoad(() -> new TurretBenchmark(turretsPerChunk, radiusInChunks, zombiesPerTurret));
    }
}
