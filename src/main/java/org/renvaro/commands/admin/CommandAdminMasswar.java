/*
 * Registers the masswar admin command and its two subcommands, which drive the Masswar singleton.
 * Start reads one time argument and passes it to Masswar as a Duration, and Stop ends the war with
 * no arguments. Each subcommand attaches itself to this parent from its own constructor, so
 * creating it is enough.
 */
package org.renvaro.commands.admin;

import java.time.Duration;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.managers.Masswar;
import org.renvaro.utils.time.TimeUtils;

/**
 * /k admin masswar start &lt;time&gt; starts a mass war for the time (seconds when unitless), /k admin masswar stop
 * ends it.
 */
public class CommandAdminMasswar extends KingdomsParentCommand {
    public CommandAdminMasswar(KingdomsParentCommand parent) {
        super("masswar", parent);

        // Constructing the subcommand registers it under this parent, so the result is not kept.
        new Start(this);
        new Stop(this);
    }

    static final class Start extends KingdomsCommand {
        Start(KingdomsParentCommand parent) {
            super("start", parent);
        }

        @Override
        public void execute(CommandContext context) {
            if (context.requireArgs(1)) return;
            // The parsed value is used as milliseconds. Null means the text could not be read, so
            // the usage is shown and no war starts.
            Long time = TimeUtils.parseTime(context.arg(0));
            if (time == null) context.wrongUsage();
            else Masswar.getInstance().start(Duration.ofMillis(time));
        }
    }

    static final class Stop extends KingdomsCommand {
        Stop(KingdomsParentCommand parent) {
            super("stop", parent);
        }

        @Override
        public void execute(CommandContext context) {
            Masswar.getInstance().stop();
        }
    }
}
