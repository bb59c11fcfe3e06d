package org.renvaro.constants.land.abstraction.data;

import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.KingdomItemType;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * What a kingdom item type builds an item from: the style, the block and who placed it (null when
 * loaded or placed by the plug-in).
 */
public class KingdomItemBuilder<I extends KingdomItem<?>, S extends KingdomItemStyle<I, S, T>, T extends KingdomItemType<I, S, T>> {
    private final S style;
    private final SimpleLocation location;
    private final KingdomPlayer placer;

    public KingdomItemBuilder(KingdomItemStyle<?, ?, ?> style, SimpleLocation location) {
        this(style, location, null);
    }

    /**
     * The style is taken as any style, so callers holding a raw style can build; it must be of the
     * type's style class.
     */
    @SuppressWarnings("unchecked")
    public KingdomItemBuilder(KingdomItemStyle<?, ?, ?> style, SimpleLocation location, KingdomPlayer placer) {
        this.style = (S) style;
        this.location = location;
        this.placer = placer;
    }

    public S getStyle() {
        return style;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    public KingdomPlayer getPlacer() {
        return placer;
    }
}
