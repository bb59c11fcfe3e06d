/*
 * WarpPad is a structure that stores a fuel amount. The amount is saved in the item's NBT tags
 * under "Fuel" and restored from them, and serialize also writes it to the data provider under
 * "fuel". The capacity comes from the style's fuel capacity option at the current level, for the
 * owning kingdom, and message edits expose both values.
 */
package org.renvaro.constants.land.structures.objects;

import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.FuelContainer;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

public class WarpPad extends Structure implements FuelContainer {
    private double fuel;

    public WarpPad(StructureStyle style, SimpleLocation location) {
        super(style, location);
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 15;
        // The base hash is mixed with the fuel, so the hash changes whenever the fuel changes.
        result = prime * result + super.hashCode();
        return prime * result + Double.hashCode(fuel);
    }

    @Override
    public double getFuel() {
        return fuel;
    }

    @Override
    public void setFuel(double fuel) {
        // The value is stored as given, without checking it against getMaxFuel.
        this.fuel = fuel;
    }

    @Override
    public Pair<ItemStack, NBTTagCompound> getTags() {
        Pair<ItemStack, NBTTagCompound> pair;
        if ((pair = super.getTags()) == null) return null;
        NBTWrappers.NBTTagCompound tags = (NBTWrappers.NBTTagCompound) pair.getValue();
        NBTWrappers.NBTTagCompound kingdomTags = tags.getCompound("Kingdoms");
        // Written under the "Fuel" key that setDataFromNBT reads back.
        kingdomTags.set("Fuel", NBTType.DOUBLE, fuel);
        return pair;
    }

    @Override
    public void setDataFromNBT(NBTTagCompound compound) {
        super.setDataFromNBT(compound);
        Double fuel = compound.get("Fuel", NBTType.DOUBLE);
        // A missing tag leaves the pad empty, at 0.
        this.fuel = fuel == null ? 0 : fuel;
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        return super.getEdits(kingdom)
                .raw("fuel", fuel)
                .raw("max_fuel", eval(style.getOption("fuel", "capacity"), kingdom, level));
    }

    @Override
    public double getMaxFuel() {
        // Uses the kingdom of the land the pad stands on, where getEdits takes the kingdom as an
        // argument.
        return eval(style.getOption("fuel", "capacity"), getLand().getKingdom(), level);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setDouble("fuel", fuel);
    }
}
