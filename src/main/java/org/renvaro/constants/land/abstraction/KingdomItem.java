package org.renvaro.constants.land.abstraction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.common.base.Strings;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.internal.integer.IntHashMap;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;
import org.renvaro.utils.nms.HologramFactory;

/**
 * One structure or turret placed at a block of a land. Its numbers come from its style's options,
 * evaluated for a kingdom and a level. On an item, its data is kept in the "Kingdoms" compound
 * ("Structure" or "Turret" = style name, "Level").
 */
public abstract class KingdomItem<S extends KingdomItemStyle<?, ?, ?>> {
    /**
     * "Structure" or "Turret": the key of the style name in the item's "Kingdoms" compound.
     */
    private final String metadataName;
    protected S style;
    protected SimpleLocation location;
    protected int level = 1;

    /**
     * Hologram lines shown to each viewer, keyed by the viewer's entity id. The lines are one set
     * of armour stands shared by every viewer; they are removed when the last viewer goes.
     */
    private final IntHashMap<List<ArmorStand>> holograms = new IntHashMap<>();
    private List<ArmorStand> hologramLines;
    /**
     * Ids of hologram stands saved with the item, which are left in the world by an earlier run
     * and removed with the other holograms.
     */
    private Set<UUID> savedHolograms = new HashSet<>();

    public KingdomItem(String metadataName, S style, SimpleLocation location) {
        this.metadataName = metadataName;
        this.style = style;
        this.location = location;
    }

    public S getStyle() {
        return style;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    /**
     * The land at the item's chunk, or null when it is not loaded.
     */
    public Land getLand() {
        return Land.getLand(location);
    }

    public Block getBlock() {
        return location.getBlock();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the new level and refreshes the block and the holograms for it.
     */
    public void upgrade(int newLevel) {
        this.level = newLevel;
        XMaterial material = style.getBlockMaterial(newLevel);
        Material block = material.parseMaterial();
        if (block != null && getBlock().getType() != block) getBlock().setType(block);
        playSound("upgrade");
        Land land = getLand();
        updateHolograms(land == null ? null : land.getKingdom());
    }

    public int getMaxLevel(Kingdom kingdom) {
        return (int) eval("max-level", kingdom, level);
    }

    public int getUpgradeCost(Kingdom kingdom) {
        return (int) eval("upgrade-cost", kingdom, level);
    }

    /**
     * Fires the place event and, unless it is cancelled, sets the block, plays the sound, shows the
     * holograms and takes one item from the placer's hand. The land and kingdom of the context are
     * set first. A modifier that cancels the event keeps it from being fired and the item from
     * being placed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public KingdomItemPlaceEvent place(KingdomItemPlaceContext context) {
        Land land = getLand();
        if (land != null) {
            context.setLand(land);
            if (land.getKingdom() != null) context.setKingdom(land.getKingdom());
        }

        KingdomItemPlaceEvent event = new KingdomItemPlaceEvent(this, context);
        if (context.getModifier() != null) {
            context.getModifier().accept(event);
            if (event.isCancelled()) return event;
        }
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        if (context.replaceBlock()) {
            Material block = style.getBlockMaterial(level).parseMaterial();
            if (block != null) getBlock().setType(block);
        }
        if (context.playSound()) playSound("place");
        if (context.holograms()) updateHolograms(land == null ? null : land.getKingdom());

        ItemStack from = context.getFromItem();
        Player player = context.getPlayer() == null ? null : context.getPlayer().getPlayer();
        if (from != null && player != null && player.getGameMode() != GameMode.CREATIVE) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand != null && hand.isSimilar(from)) {
                if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
                else player.getInventory().setItemInMainHand(null);
            }
        }
        return event;
    }

    /**
     * Fires the break event and, unless it is cancelled, removes the holograms, the data and the
     * block, and drops the item when the context asks for it.
     */
    public KingdomItemBreakEvent<?> remove(KingdomItemRemoveContext context) {
        KingdomItemBreakEvent<?> event = new KingdomItemBreakEvent<>(this, context);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return event;

        Land land = getLand();
        Kingdom kingdom = land == null ? null : land.getKingdom();
        removeHolograms();
        if (land != null) removeData();
        getBlock().setType(Material.AIR);

        if (context.dropsItem() && style.hasItem()) {
            ItemStack item = getItem(kingdom);
            if (item != null) location.getBukkitWorld().dropItemNaturally(location.toBukkitLocation().add(0.5, 0.5, 0.5), item);
        }
        return event;
    }

    /**
     * Takes this item out of its land's data.
     */
    protected abstract void removeData();

    public MessageBuilder getEdits(Kingdom kingdom) {
        MessageBuilder edits = new MessageBuilder();
        if (kingdom != null) edits.withContext(kingdom);
        edits.raws(
                "level", level,
                "next_level", level + 1,
                "style", style.getDisplayName(),
                "world", location.getWorld(),
                "x", location.getX(),
                "y", location.getY(),
                "z", location.getZ()
        );
        if (kingdom != null && style.getOption("max-level").isSet()) {
            edits.raw("max_level", getMaxLevel(kingdom));
            if (style.getOption("upgrade-cost").isSet()) edits.raw("upgrade_cost", getUpgradeCost(kingdom));
        }
        return edits;
    }

    /**
     * The edits for the kingdom of the item's land.
     */
    public MessageBuilder getEdits() {
        Land land = getLand();
        return getEdits(land == null ? null : land.getKingdom());
    }

    public double eval(String option, Kingdom kingdom, int level) {
        return eval(style.getOption(option), kingdom, level);
    }

    /**
     * Evaluates the option's expression with "level" (and "lvl") set. An option that is a section
     * of level keys uses the entry of the closest level.
     */
    public double eval(KeyedConfigAccessor option, Kingdom kingdom, int level) {
        return KingdomItemStyle.evaluate(option, kingdom, level);
    }

    /**
     * Rounded to two decimals, for messages.
     */
    public double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public KeyedConfigAccessor ofSection(String option) {
        return style.getOption(option);
    }

    public KeyedConfigAccessor ofSection(String option, int level) {
        return ofSection(option, level, true);
    }

    /**
     * The option, or its entry for the closest level when it is a section of level keys. When the
     * option is absent, it is returned as is if {@code orAbsent}, else null.
     */
    public KeyedConfigAccessor ofSection(String option, int level, boolean orAbsent) {
        KeyedConfigAccessor accessor = style.getOption(option);
        if (!accessor.isSet()) return orAbsent ? accessor : null;
        ConfigAccessor section = accessor.getSection();
        if (section == null) return accessor;
        return accessor.withProperty(String.valueOf(KingdomsConfig.getClosestLevelSection(section, level)));
    }

    /**
     * Placeholders for time options: the kingdom of the land and the item's level.
     */
    public PlaceholderContextProvider getContext() {
        return getEdits();
    }

    /**
     * Plays the sound set at "sounds.&lt;key&gt;" at the item's block; nothing when unset.
     */
    public void playSound(String key) {
        String sound = style.getOption("sounds", key).getString();
        if (Strings.isNullOrEmpty(sound)) return;
        XSound.play(location.toBukkitLocation().add(0.5, 0.5, 0.5), sound);
    }

    public void displayParticle(String key) {
        displayParticle(location.toBukkitLocation().add(0.5, 0.5, 0.5), key);
    }

    /**
     * Shows the particles set at "particles.&lt;key&gt;" at the location; nothing when unset.
     */
    public void displayParticle(Location location, String key) {
        ConfigAccessor section = style.getOption("particles", key).getSection();
        if (section == null) return;
        ParticleDisplay display = ParticleDisplay.fromConfig(section.toBukkitConfigurationSection());
        if (display != null) display.spawn(location);
    }

    /**
     * The item of this style for the kingdom, carrying this item's data; null when the style has
     * no item.
     */
    public ItemStack getItem(Kingdom kingdom) {
        Pair<ItemStack, NBTTagCompound> tags = getTags();
        if (tags == null) return null;
        ItemStack item = style.buildItem(kingdom);
        if (item == null) return null;
        return ItemNBT.setTag(item, (NBTWrappers.NBTTagCompound) tags.getValue());
    }

    /**
     * Reads the item's data from its "Kingdoms" compound.
     */
    public void setDataFromNBT(NBTTagCompound compound) {
        if (compound == null) return;
        Long level = compound.get("Level", NBTType.LONG);
        if (level != null) this.level = level.intValue();
    }

    /**
     * The style's item for the land's kingdom and the tags it is to carry (a compound holding the
     * "Kingdoms" compound with this item's data); null when the style has no item.
     */
    public Pair<ItemStack, NBTTagCompound> getTags() {
        if (!style.hasItem()) return null;
        Land land = getLand();
        ItemStack item = style.buildItem(land == null ? null : land.getKingdom());
        if (item == null) return null;
        NBTWrappers.NBTTagCompound tags = ItemNBT.getTag(item);
        NBTWrappers.NBTTagCompound kingdoms = tags.getCompound(ItemNBT.KINGDOMS_TAG);
        if (kingdoms == null) {
            kingdoms = new NBTWrappers.NBTTagCompound();
            tags.set(ItemNBT.KINGDOMS_TAG, kingdoms);
        }
        kingdoms.set(metadataName, NBTType.STRING, style.getName());
        kingdoms.set("Level", NBTType.LONG, (long) level);
        return Pair.of(item, tags);
    }

    public void serialize(SerializationContext<SectionableDataSetter> context) {
        SectionableDataSetter data = context.getDataProvider();
        data.setInt("level", level);
        Set<UUID> ids = new HashSet<>(savedHolograms);
        if (hologramLines != null) for (ArmorStand stand : hologramLines) ids.add(stand.getUniqueId());
        data.get("holograms").setCollection(ids, (setter, id) -> setter.setUUID(id));
    }

    public void setHolograms(Set<UUID> holograms) {
        this.savedHolograms = holograms == null ? new HashSet<>() : holograms;
    }

    public IntHashMap<List<ArmorStand>> getHolograms() {
        return holograms;
    }

    /**
     * Shows the lines again with fresh values to everyone who sees them now, or to the players
     * near the item when nobody does.
     */
    public void updateHolograms(Kingdom kingdom) {
        Collection<Player> viewers = new ArrayList<>();
        World world = location.getBukkitWorld();
        if (world == null) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (holograms.containsKey(player.getEntityId()) ||
                    (player.getWorld().getName().equals(world.getName())
                            && player.getLocation().distanceSquared(location.toBukkitLocation()) <= 64 * 64)) {
                viewers.add(player);
            }
        }
        removeHolograms();
        spawnHolograms(kingdom, viewers);
    }

    /**
     * Removes every hologram line, including the ones saved by an earlier run.
     */
    public void removeHolograms() {
        holograms.clear();
        List<ArmorStand> lines = hologramLines;
        hologramLines = null;
        Set<UUID> saved = savedHolograms;
        savedHolograms = new HashSet<>();
        runSync(() -> {
            if (lines != null) lines.forEach(Entity::remove);
            removeEntities(saved);
        });
    }

    private void removeEntities(Set<UUID> ids) {
        World world = location.getBukkitWorld();
        if (ids.isEmpty() || world == null) return;
        for (Entity entity : world.getEntities()) {
            if (ids.contains(entity.getUniqueId())) entity.remove();
        }
    }

    /**
     * Stops showing the lines to the players; the lines go when nobody sees them anymore.
     *
     * @param temporary whether only temporary holograms (of styles that hide them) are removed
     */
    public void removeHolograms(List<Player> players, boolean temporary) {
        if (temporary && !style.hideHolograms()) return;
        for (Player player : players) holograms.remove(player.getEntityId());
        if (holograms.isEmpty() && hologramLines != null) {
            List<ArmorStand> lines = hologramLines;
            hologramLines = null;
            runSync(() -> lines.forEach(Entity::remove));
        }
    }

    /**
     * Shows the style's "holograms" lines (placeholders of the item's edits) above the block to
     * the players.
     */
    public void spawnHolograms(Kingdom kingdom, Collection<? extends Player> players) {
        if (players.isEmpty()) return;
        List<String> lines = style.getOption("holograms").getStringList();
        if (lines == null || lines.isEmpty()) return;

        List<Player> viewers = new ArrayList<>(players);
        runSync(() -> {
            if (hologramLines == null) {
                // Lines saved by an earlier run are replaced by the new ones.
                if (!savedHolograms.isEmpty()) {
                    Set<UUID> saved = savedHolograms;
                    savedHolograms = new HashSet<>();
                    removeEntities(saved);
                }
                MessageBuilder edits = getEdits(kingdom);
                List<ArmorStand> stands = new ArrayList<>(lines.size());
                Location top = location.toBukkitLocation().add(0, 0.5 + 0.3 * lines.size(), 0);
                for (String line : lines) {
                    String text = MessageCompiler.compile(line).build(edits);
                    stands.add(HologramFactory.spawnUpwards(top, text));
                    top.add(0, -0.3, 0);
                }
                hologramLines = Collections.unmodifiableList(stands);
            }
            for (Player viewer : viewers) holograms.put(viewer.getEntityId(), hologramLines);
        });
    }

    private static void runSync(Runnable runnable) {
        if (Bukkit.isPrimaryThread()) runnable.run();
        else Bukkit.getScheduler().runTask(Kingdoms.get(), runnable);
    }
}
