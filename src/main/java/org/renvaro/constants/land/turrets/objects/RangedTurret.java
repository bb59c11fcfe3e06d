/*
 * A turret that holds ammo, a manual flag and the player operating it. Ammo and the manual flag
 * are saved to the data provider. Ammo also goes into the "Kingdoms" compound of the item's NBT
 * when it is above zero. The operator is not written by serialize or getTags. Max ammo is not
 * stored: it is evaluated from the style's "max-ammo" at the current level each time it is needed.
 */
package org.renvaro.constants.land.turrets.objects;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * A turret that acts on targets in its "range" on each turret update, using one ammo per
 * activation when its style needs ammo. In manual mode it only fires while a player operates it.
 */
public class RangedTurret extends Turret {
    private int ammo;
    private boolean manual;
    /**
     * Transient and never written out, so it is null again after a reload.
     */
    private transient Player operator;

    public RangedTurret(TurretStyle style, SimpleLocation location) {
        super(style, location);
    }

    public int getMaxAmmo(Kingdom kingdom) {
        // The cast drops the fraction: 12.9 becomes 12.
        return (int) eval("max-ammo", kingdom, level);
    }

    public int getAmmo() {
        return ammo;
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
    }

    public void addAmmo(int amount) {
        // Ammo never drops below zero: 3 plus -5 gives 0.
        this.ammo = Math.max(0, ammo + amount);
    }

    public boolean isOutOfAmmo() {
        // A style that needs no ammo never counts as out, whatever the count.
        return style.needsAmmo() && ammo <= 0;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /**
     * The player operating the turret in manual mode, or null.
     */
    public Player getOperator() {
        return operator;
    }

    public void setOperator(Player operator) {
        this.operator = operator;
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        MessageBuilder edits = super.getEdits(kingdom).raws("ammo", ammo, "manual", manual);
        // "max_ammo" needs a kingdom to evaluate, so it is left out when the kingdom is null.
        // "ammo" and "manual" are always set.
        if (kingdom != null) edits.raw("max_ammo", getMaxAmmo(kingdom));
        return edits;
    }

    @Override
    public void setDataFromNBT(NBTTagCompound compound) {
        super.setDataFromNBT(compound);
        // With no compound the values from the base turret stay as they are.
        if (compound == null) return;
        Long ammo = compound.get("Ammo", NBTType.LONG);
        if (ammo != null) this.ammo = ammo.intValue();
    }

    @Override
    public Pair<ItemStack, NBTTagCompound> getTags() {
        Pair<ItemStack, NBTTagCompound> pair = super.getTags();
        if (pair == null) return null;
        NBTWrappers.NBTTagCompound kingdomTags = ((NBTWrappers.NBTTagCompound) pair.getValue()).getCompound("Kingdoms");
        // An empty turret's item gets no "Ammo" tag, so reading that item back leaves ammo at
        // whatever it already was. The manual flag is never tagged.
        if (ammo > 0) kingdomTags.set("Ammo", NBTType.LONG, (long) ammo);
        return pair;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter data = context.getDataProvider();
        data.setInt("ammo", ammo);
        data.setBoolean("manual", manual);
    }
}
