/*
 * Adds the acting player to each audit log entry that extends it. Only the player's UUID is
 * stored, and it is resolved to a KingdomPlayer each time getPlayer is called. Every serialize,
 * deserialize and addEdits override here calls the parent first, so "time" is handled before
 * "player". Subclasses chain on in the same way.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.Objects;
import java.util.UUID;

import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An audit log entry made by a player.
 */
public abstract class LogPlayerOperator extends AuditLog implements PlayerOperator {
    /**
     * Null on blank entries until deserialize fills it; the public-facing constructor rejects null
     * with a message.
     */
    private UUID player;

    protected LogPlayerOperator() {
    }

    protected LogPlayerOperator(UUID player) {
        this.player = Objects.requireNonNull(player, "Log player cannot be null");
    }

    @Override
    public @NonNull KingdomPlayer getPlayer() {
        // Looked up on every call rather than cached, so the result is whatever
        // KingdomPlayer.getKingdomPlayer returns at that moment.
        return KingdomPlayer.getKingdomPlayer(player);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        this.player = context.getDataProvider().get("player").asUUID();
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setUUID("player", player);
    }

    /**
     * Adds the player's name as "player".
     */
    @Override
    public void addEdits(MessageBuilder builder) {
        super.addEdits(builder);
        // Builds the "player" placeholder from the offline player's name, which means a lookup
        // through getPlayer every time a message is built.
        builder.raw("player", getPlayer().getOfflinePlayer().getName());
    }
}
