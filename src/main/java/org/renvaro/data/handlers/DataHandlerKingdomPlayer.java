/*
 * Turns each KingdomPlayer into a record stored under its UUID and builds it back. save writes one
 * named field per piece of player state. load reads the same names back in the KingdomPlayer
 * constructor's parameter order. Claims and muted channels go through setCollection and
 * asCollection, and load gathers them into HashSets, so their saved order is not kept. The record
 * does not hold the id itself: getKey supplies it on save, and load receives it as a separate
 * argument.
 */
package org.renvaro.data.handlers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;

/**
 * Stores players. The default chat channel and language are written as none, so the player keeps
 * following the defaults.
 */
public final class DataHandlerKingdomPlayer extends KeyedDataHandler<UUID, KingdomPlayer> {
    public DataHandlerKingdomPlayer() {
        super(IdDataTypeHandler.UUID, new SQLDataHandlerProperties(36));
    }

    @Override
    public UUID getKey(KingdomPlayer player) {
        return player.getId();
    }

    @Override
    public void save(SectionableDataSetter s, KingdomPlayer kp) {
        s.setUUID("kingdom", kp.getKingdomId());
        s.setString("rank", kp.getRankNode());
        s.setString("nationRank", kp.getNationRankNode());
        s.setLong("joinedAt", kp.getJoinedAt());
        s.get("claims").setCollection(kp.getClaims(), (setter, claim) -> setter.setSimpleChunkLocation(claim));
        KingdomsChatChannel channel = kp.getChatChannel();
        // The check uses ==, so only the very object that getDefaultChannel returns is written as
        // null. Any other channel is written by its id, and load passes that string on unchanged.
        s.setString("chatChannel", channel == KingdomsChatChannel.getDefaultChannel() ? null : channel.getId());
        s.get("mutedChannels").setCollection(kp.getMutedChannels(), (setter, muted) -> setter.setString(muted));
        SupportedLanguage language = kp.getLanguage();
        // name() writes the enum constant name, which load turns back with
        // SupportedLanguage.valueOf. A saved name that matches no constant makes valueOf throw
        // IllegalArgumentException, and the load fails.
        s.setString("language", language == LanguageManager.getDefaultLanguage() ? null : language.name());
        s.get("jailCell").setSimpleLocation(kp.getJailCell());
        s.setDouble("power", kp.getPower());
        s.setLong("totalDonations", kp.getTotalDonations());
        s.setLong("lastDonationTime", kp.getLastDonationTime());
        s.setBoolean("usingMarkers", kp.isUsingMarkers());
        s.setBoolean("sneakMode", kp.isInSneakMode());
        s.setBoolean("pvp", kp.isPvp());
        s.setBoolean("spy", kp.isSpy());
        s.setBoolean("admin", kp.isAdmin());
        s.setBoolean("autoMap", kp.isAutoMap());
    }

    @Override
    public KingdomPlayer load(SectionableDataGetter g, UUID id) {
        Set<SimpleChunkLocation> claims = g.get("claims").asCollection(new HashSet<>(), (set, getter) -> set.add(getter.asSimpleChunkLocation()));
        Set<String> muted = g.get("mutedChannels").asCollection(new HashSet<>(), (set, getter) -> set.add(getter.asString()));
        String language = g.getString("language");
        // Every key read here must match the one save writes. The arguments follow the
        // constructor's parameter order, not the order of save, so swapping two values of the same
        // type, such as rank and nationRank or two of the booleans, still compiles.
        return new KingdomPlayer(id, g.get("kingdom").asUUID(), g.getString("rank"), g.getString("nationRank"), g.getLong("joinedAt"),
                claims, g.getString("chatChannel"), muted, language == null ? null : SupportedLanguage.valueOf(language),
                g.get("jailCell").asSimpleLocation(), g.getDouble("power"), g.getLong("totalDonations"), g.getLong("lastDonationTime"),
                g.getBoolean("usingMarkers"), g.getBoolean("sneakMode"), g.getBoolean("pvp"), g.getBoolean("spy"),
                g.getBoolean("admin"), g.getBoolean("autoMap"));
    }
}
