/*
 * A mine turret with a durability count, which is kept in three places: an int "durability" in the
 * data provider, a LONG "Durability" tag in the "Kingdoms" compound of the turret item's NBT, and
 * a "durability" GUI edit. setDataFromNBT reads the tag back after the base turret data. getTags
 * adds it to the tags the base turret builds. beepBeep runs a short sound countdown on a Bukkit
 * timer before an action.
 */
package org.renvaro.constants.land.turrets.objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * A pressure-plate mine: it goes off when stepped on and is used up after "durability" (an
 * expression of the level) activations.
 */
public class MineTurret extends Turret {
    /**
     * Beeps before a mine goes off, 5 ticks apart.
     */
    private static final int BEEPS = 3;
    /**
     * Stays 0 until it is set, loaded from NBT, or restored.
     */
    private int durability;

    public MineTurret(TurretStyle style, SimpleLocation location) {
        super(style, location);
    }

    public int getDurability() {
        return durability;
    }

    public void setDurability(int durability) {
        this.durability = durability;
    }

    /**
     * Plays the sound a few times, then runs the action on the main thread.
     */
    public void beepBeep(XSound.Record sound, Runnable then) {
        // The timer starts at once and repeats every 5 ticks. It plays the sound at ticks 0, 5 and
        // 10, and at tick 15 it stops and runs the action, about 0.75 seconds at 20 ticks per
        // second.
        new BukkitRunnable() {
            private int beeps = 0;

            @Override
            public void run() {
                if (beeps++ < BEEPS) {
                    sound.play();
                    return;
                }
                // The task is cancelled before the action runs, so the timer cannot fire again
                // even if the action throws.
                cancel();
                then.run();
            }
        }.runTaskTimer(Kingdoms.get(), 0L, 5L);
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        return super.getEdits(kingdom).raw("durability", durability);
    }

    @Override
    public void setDataFromNBT(NBTTagCompound compound) {
        super.setDataFromNBT(compound);
        // With no compound the values from the base turret stay as they are.
        if (compound == null) return;
        Long durability = compound.get("Durability", NBTType.LONG);
        // The long is cut down to an int, so a value outside the int range wraps around.
        if (durability != null) this.durability = durability.intValue();
    }

    @Override
    public Pair<ItemStack, NBTTagCompound> getTags() {
        Pair<ItemStack, NBTTagCompound> pair = super.getTags();
        // With no base tags there is nothing to add the durability to.
        if (pair == null) return null;
        ((NBTWrappers.NBTTagCompound) pair.getValue()).getCompound("Kingdoms").set("Durability", NBTType.LONG, (long) durability);
        return pair;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setInt("durability", durability);
    }
}
