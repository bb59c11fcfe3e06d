/*
 * Reads an entity's NBT data through reflection. A static initializer resolves method handles
 * once, when the class loads. getEntityTag then uses them to unwrap a Bukkit entity to its server
 * object, pass that object a fresh compound, and read the compound back.
 */
package org.renvaro.utils.nbt;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.entity.Entity;
import org.renvaro.libs.xseries.ReflectionUtils;

public final class EntityNBT {
    public static final MethodHandle ENTITY_HANDLE, ENTITY_GET_TAG, ENTITY_SET_TAG;

    static {
        final MethodHandles.Lookup handles = MethodHandles.lookup();
        final Class<?> craftClass = ReflectionUtils.getCraftClass("entity.CraftEntity");
        final Class<?> nmsClass = ReflectionUtils.getNMSClass("Entity");
        final Class<?> nbtClass = ReflectionUtils.getNMSClass("NBTTagCompound");
        // If either lookup fails, the error is printed and the handle stays null; getEntityTag
        // then throws inside its try and returns null.
        MethodHandle getHandle = null, getTag = null;

        try {
            getHandle = handles.findVirtual(craftClass, "getHandle", MethodType.methodType(nmsClass));
            getTag = handles.findVirtual(nmsClass, "c", MethodType.methodType(boolean.class, nbtClass));
        } catch (NoSuchMethodException | IllegalAccessException ex) {
            ex.printStackTrace();
        }

        ENTITY_HANDLE = getHandle;
        ENTITY_GET_TAG = getTag;
        ENTITY_SET_TAG = null;
    }

    public static NBTWrappers.NBTTagCompound getEntityTag(Entity entity) {
        try {
            final Object nmsEntity = ENTITY_HANDLE.invoke(entity);
            final NBTWrappers.NBTTagCompound tag = new NBTWrappers.NBTTagCompound();
            final Object nbt = tag.toNBT();
            // The entity method is called only for its effect on nbt; its boolean result is
            // ignored.
            ENTITY_GET_TAG.invoke(nmsEntity, nbt);
            return NBTWrappers.NBTTagCompound.fromNBT(nbt);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

    }
}
