package org.renvaro.events.general.ranks;

import java.util.function.Consumer;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * How {@link KingdomPlayer#changeRank(PlayerRankChangeContext)} changes a rank: in which group,
 * to which rank, by whom, whether the permission checks apply and what to do with the event
 * before it is fired (an event the modifier cancels is not fired).
 */
public class PlayerRankChangeContext {
    private Group group;
    private RankIdentifier newRank;
    private KingdomPlayer byPlayer;
    private boolean ignoreChecks;
    private Consumer<PlayerRankChangeEvent> eventModifier;

    public PlayerRankChangeContext(Group group, RankIdentifier newRank) {
        this.group = group;
        this.newRank = newRank;
    }

    public PlayerRankChangeContext byPlayer(KingdomPlayer byPlayer) {
        this.byPlayer = byPlayer;
        return this;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public RankIdentifier getNewRank() {
        return newRank;
    }

    public void setNewRank(RankIdentifier newRank) {
        this.newRank = newRank;
    }

    public KingdomPlayer getByPlayer() {
        return byPlayer;
    }

    public void setByPlayer(KingdomPlayer byPlayer) {
        this.byPlayer = byPlayer;
    }

    public boolean isIgnoreChecks() {
        return ignoreChecks;
    }

    public void setIgnoreChecks(boolean ignoreChecks) {
        this.ignoreChecks = ignoreChecks;
    }

    public Consumer<PlayerRankChangeEvent> getEventModifier() {
        return eventModifier;
    }

    public void setEventModifier(Consumer<PlayerRankChangeEvent> eventModifier) {
        this.eventModifier = eventModifier;
    }
}
