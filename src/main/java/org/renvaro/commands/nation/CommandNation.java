/*
 * Builds the parent "nation" command and creates its subcommands. Each child constructor is handed
 * this parent and the instance is not kept here, so the child is linked only through that
 * reference. The relation subcommands are attached through one static register call instead.
 */
package org.renvaro.commands.nation;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.nation.invitations.CommandNationAccept;
import org.renvaro.commands.nation.invitations.CommandNationDecline;
import org.renvaro.commands.nation.invitations.CommandNationInvite;
import org.renvaro.commands.nation.invitations.CommandNationJoin;
import org.renvaro.commands.nation.nexus.CommandNationNexus;
import org.renvaro.commands.nation.ranking.CommandNationCapital;
import org.renvaro.commands.nation.ranking.CommandNationDemote;
import org.renvaro.commands.nation.ranking.CommandNationPromote;
import org.renvaro.commands.nation.relations.CommandNationRevoke;
import org.renvaro.commands.nation.relations.HandlerNationRel;
import org.renvaro.commands.nation.spawn.CommandNationSetSpawn;
import org.renvaro.commands.nation.spawn.CommandNationSpawn;
import org.renvaro.commands.nation.spawn.CommandNationUnsetspawn;

public class CommandNation extends KingdomsParentCommand {

    public CommandNation() {
        super("nation", true);

        // When the parent reports itself disabled, the method returns before creating any child,
        // so none of the nation subcommands are created.
        if (isDisabled()) return;

        new CommandNationCreate(this);
        new CommandNationRename(this);

        new CommandNationTag(this);
        new CommandNationDisband(this);
        new CommandNationLeave(this);
        new CommandNationShow(this);

        new CommandNationBroadcast(this);
        new CommandNationKick(this);
        new CommandNationNexus(this);
        new CommandNationTop(this);
        new CommandNationBank(this);

        new CommandNationSpawn(this);
        new CommandNationSetSpawn(this);
        new CommandNationUnsetspawn(this);

        new CommandNationJoin(this);
        new CommandNationAccept(this);
        new CommandNationDecline(this);
        new CommandNationInvite(this);

        new CommandNationCapital(this);
        new CommandNationPromote(this);
        new CommandNationDemote(this);

        new CommandNationRevoke(this);
        // The relation subcommands come from a static call rather than from one constructor per
        // class.
        HandlerNationRel.register(this);
    }

}
