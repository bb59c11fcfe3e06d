/*
 * Builds an ItemStack from a config section through XItemStack, then, if the section has an "nbt"
 * child, reads each of that child's subsections as one typed tag and writes it into the item's NBT
 * compound. deserializeTag picks the tag wrapper from each subsection's "type" name and reads its
 * "value" to match, recursing for compounds.
 */
package org.renvaro.utils

import org.bukkit.inventory.ItemStack
import org.renvaro.libs.xseries.XItemStack
import org.renvaro.utils.NBTTagType.*
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.nbt.ItemNBT
import org.renvaro.utils.nbt.NBTWrappers.NBTBase
import org.renvaro.utils.nbt.NBTWrappers.NBTTagByte
import org.renvaro.utils.nbt.NBTWrappers.NBTTagByteArray
import org.renvaro.utils.nbt.NBTWrappers.NBTTagCompound
import org.renvaro.utils.nbt.NBTWrappers.NBTTagDouble
import org.renvaro.utils.nbt.NBTWrappers.NBTTagFloat
import org.renvaro.utils.nbt.NBTWrappers.NBTTagInt
import org.renvaro.utils.nbt.NBTWrappers.NBTTagIntArray
import org.renvaro.utils.nbt.NBTWrappers.NBTTagLong
import org.renvaro.utils.nbt.NBTWrappers.NBTTagShort
import org.renvaro.utils.nbt.NBTWrappers.NBTTagString

object NBTItemDeserializer {
    fun deserialize(section: ConfigSection): ItemStack {
        val stack = XItemStack.deserialize(section.toBukkitConfigurationSection())
        // Without an "nbt" section the XItemStack result is returned as is, and the item's tag is
        // never read or written.
        val nbtSection = section.getSection("nbt") ?: return stack
        val nbt: NBTTagCompound = ItemNBT.getTag(stack)

        // Each subsection key becomes the tag name in the compound taken from the item.
        nbtSection.getSections().forEach { (key, section) ->
            nbt[key] = deserializeTag(section)
        }

        // The item returned is the one from setTag, not the stack built above.
        return ItemNBT.setTag(stack, nbt)!!
    }

    private fun deserializeTag(section: ConfigSection): NBTBase<*> {
        // A missing "type" key, or a name that fromName maps to null, throws a
        // NullPointerException here.
        return when (NBTTagType.fromName(section.getString("type")!!)!!) {
            STRING -> NBTTagString(section.getString("value"))
            // Byte and short values are read as Int and narrowed, which keeps only the low bits,
            // so 300 given as BYTE becomes 44.
            BYTE -> NBTTagByte(section.getInt("value").toByte())
            SHORT -> NBTTagShort(section.getInt("value").toShort())
            INT -> NBTTagInt(section.getInt("value"))
            FLOAT -> NBTTagFloat(section.getFloat("value"))
            LONG -> NBTTagLong(section.getLong("value"))
            DOUBLE -> NBTTagDouble(section.getDouble("value"))
            // Each list entry is narrowed to a byte in the same way as BYTE.
            BYTE_ARRAY -> NBTTagByteArray(section.getIntegerList("value").map { it.toByte() }.toByteArray())
            INT_ARRAY -> NBTTagIntArray(section.getIntegerList("value").toIntArray())
            // VOID reads no "value" and yields a short tag of zero.
            VOID -> NBTTagShort(0.toShort())
            // Each child section of the nested "value" section becomes one tag of the compound,
            // read with its own "type" and "value".
            COMPOUND -> NBTTagCompound().also { compound ->
                section.getSection("value")!!.getSections().forEach { (key, child) -> compound[key] = deserializeTag(child) }
            }
        }
    }
}
