package org.renvaro.constants.group.model.relationships;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvaro.constants.namespace.Namespace;

/**
 * The plug-in's own relation attributes and the attributes a new group grants for each relation.
 */
public final class StandardRelationAttribute extends RelationAttribute {
    /** When the other side drops its relation to neutral, this side drops it too. */
    public static final StandardRelationAttribute AUTO_REVOKE = new StandardRelationAttribute("AUTO_REVOKE");
    public static final StandardRelationAttribute BUILD = new StandardRelationAttribute("BUILD");
    /** The members do not hurt each other. */
    public static final StandardRelationAttribute CEASEFIRE = new StandardRelationAttribute("CEASEFIRE");
    public static final StandardRelationAttribute INTERACT = new StandardRelationAttribute("INTERACT");
    public static final StandardRelationAttribute INVADE = new StandardRelationAttribute("INVADE");
    public static final StandardRelationAttribute MANAGE_STRUCTURES = new StandardRelationAttribute("MANAGE_STRUCTURES");
    public static final StandardRelationAttribute MANAGE_TURRETS = new StandardRelationAttribute("MANAGE_TURRETS");
    public static final StandardRelationAttribute SHOW_HOLOGRAMS = new StandardRelationAttribute("SHOW_HOLOGRAMS");
    /** Turrets do not shoot the members. */
    public static final StandardRelationAttribute TURRET_CEASEFIRE = new StandardRelationAttribute("TURRET_CEASEFIRE");
    public static final StandardRelationAttribute USE = new StandardRelationAttribute("USE");

    public static final List<StandardRelationAttribute> VALUES = Collections.unmodifiableList(Arrays.asList(
            AUTO_REVOKE, BUILD, CEASEFIRE, INTERACT, INVADE, MANAGE_STRUCTURES, MANAGE_TURRETS, SHOW_HOLOGRAMS, TURRET_CEASEFIRE, USE));

    private StandardRelationAttribute(String key) {
        super(Namespace.kingdoms(key));
    }

    /**
     * The attributes a new group grants: allies and nation members may use, interact and are at
     * peace; truces are at peace; enemies may invade; a neutral or enemy side dropping its relation
     * drops it on this side too.
     */
    public static Map<KingdomRelation, Set<RelationAttribute>> getDefaults() {
        Map<KingdomRelation, Set<RelationAttribute>> defaults = new EnumMap<>(KingdomRelation.class);
        defaults.put(KingdomRelation.NATION, set(CEASEFIRE, TURRET_CEASEFIRE, INTERACT, USE, SHOW_HOLOGRAMS));
        defaults.put(KingdomRelation.ALLY, set(CEASEFIRE, TURRET_CEASEFIRE, INTERACT, USE, SHOW_HOLOGRAMS));
        defaults.put(KingdomRelation.TRUCE, set(CEASEFIRE, TURRET_CEASEFIRE));
        defaults.put(KingdomRelation.NEUTRAL, set(AUTO_REVOKE));
        defaults.put(KingdomRelation.ENEMY, set(INVADE, AUTO_REVOKE));
        return defaults;
    }

    private static Set<RelationAttribute> set(RelationAttribute... attributes) {
        return new HashSet<>(Arrays.asList(attributes));
    }
}
