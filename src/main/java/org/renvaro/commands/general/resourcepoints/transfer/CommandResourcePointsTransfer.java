package org.renvaro.commands.general.resourcepoints.transfer;

import org.renvaro.commands.KingdomsParentCommand;

public class CommandResourcePointsTransfer extends KingdomsParentCommand {

    public CommandResourcePointsTransfer(KingdomsParentCommand parent) {
        super("transfer", parent);
        // Subcommands are registered only when this parent command is enabled.
        if (isDisabled()) return;

        new CommandResourcePointsTransferKingdom(this);
        new CommandResourcePointsTransferNation(this);
    }
}
