package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.SupportedLanguage;

/**
 * A command with subcommands. Each child adds itself when it is constructed with this parent. Its
 * own {@link #execute(CommandContext)} runs when no child matches the first argument: by default
 * it lists the children, or answers an unknown subcommand.
 */
public class KingdomsParentCommand extends KingdomsCommand {
    private final List<KingdomsCommand> children = new ArrayList<>();

    public KingdomsParentCommand(@NonNull String name, boolean everyone) {
        super(name, everyone);
    }

    public KingdomsParentCommand(@NonNull String name, @Nullable KingdomsParentCommand parent) {
        super(name, parent);
    }

    void addChild(KingdomsCommand command) {
        // A child constructed twice (a reload) replaces the old one.
        children.removeIf(old -> old.getName().equalsIgnoreCase(command.getName()));
        children.add(command);
    }

    void clearChildren() {
        children.clear();
    }

    /**
     * The children that are not disabled, in the order they were created.
     */
    public @NonNull Collection<KingdomsCommand> getChildren(SupportedLanguage language) {
        List<KingdomsCommand> list = new ArrayList<>(children.size());
        for (KingdomsCommand child : children) {
            if (!child.isDisabled()) list.add(child);
        }
        return list;
    }

    /**
     * Every child, disabled ones included.
     */
    public @NonNull List<KingdomsCommand> getAllChildren() {
        return children;
    }

    /**
     * The child answering to the typed name or alias in the language (or to its constructor
     * name), or null.
     */
    public @Nullable KingdomsCommand findChild(SupportedLanguage language, String typed) {
        for (KingdomsCommand child : children) {
            if (child.getNames(language).stream().anyMatch(typed::equalsIgnoreCase)) return child;
        }
        for (KingdomsCommand child : children) {
            if (child.matches(language, typed)) return child;
        }
        return null;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.args.length == 0) {
            KingdomsCommandHandler.sendHelp(context.getSender(), this);
        } else {
            KingdomsCommandHandler.unknownCommand(context.getSender(), this, context.arg(0));
        }
    }

    /**
     * Suggests the children for the first argument.
     */
    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (!context.isAtArg(0)) return emptyTab();
        return TabCompleteManager.getSubCommand(context.getSender(), this, context.args);
    }
}
