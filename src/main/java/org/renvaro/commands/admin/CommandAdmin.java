/*
 * Builds the admin subtree: a parent command whose permission defaults to operators, with each
 * admin command below attaching itself as a child when it is constructed.
 */
package org.renvaro.commands.admin;

import org.renvaro.commands.CommandAdminMigrate;
import org.renvaro.commands.CommandAdminTimings;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.admin.claim.CommandAdminClaim;
import org.renvaro.commands.admin.claim.CommandAdminUnclaim;
import org.renvaro.commands.admin.debugging.CommandAdminBenchmark;
import org.renvaro.commands.admin.debugging.CommandAdminHologram;
import org.renvaro.commands.admin.item.CommandAdminItem;

/**
 * /k admin: the administration commands, for operators by default.
 */
public class CommandAdmin extends KingdomsParentCommand {
    public CommandAdmin() {
        super("admin", false);

        // Children that pass no default of their own inherit this parent's operator default, and
        // their creation order sets the help order and which child wins a name clash.
        new CommandAdminClaim(this);
        new CommandAdminUnclaim(this);
        new CommandAdminItem(this);
        new CommandAdminHologram(this);
        new CommandAdminBenchmark(this);
        new CommandAdminFSCK(this);
        new CommandAdminFiles(this);
        new CommandAdminConfigDifference(this);
        new CommandAdminTimings(this);
        new CommandAdminAddons(this);
        new CommandAdminLanguagePack(this);
        new CommandAdminMigrate(this);
        new CommandAdminMasswar(this);
    }
}
