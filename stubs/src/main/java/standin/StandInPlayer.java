// Stands in for the game server's online player (org.bukkit.entity.Player): prints what it receives and is shown as "[<name>] ..".
package standin;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import standin.inventory.StandInCraftingInventory;
import standin.inventory.StandInInventoryView;
import standin.inventory.StandInPlayerInventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInPlayer extends StandInLivingEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final StandInPlayerInventory inventory;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Map<String, BlockData> blockChanges = new ConcurrentHashMap<>();
    private volatile String displayName;
    private volatile boolean online = true;
    private volatile boolean op;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean sneaking, flying, allowFlight;
    private volatile StandInInventoryView openView;
    private StandInInventoryView craftingView;

    StandInPlayer(StandInServer server, StandInWorld world, Location location, String name, UUID uuid) {
        super(world, location, EntityType.PLAYER, uuid);
        this.server = server;
        this.name = name;
        this.displayName = name;
        this.inventory = new StandInPlayerInventory(this);
    }

    // ---- what the player receives and sees

    /** Prints one line the player sees: "[name] (kind) text", or "[name] text" for chat messages (kind null). */
    void show(String kind, String text) {
        server.print(name, kind == null ? text : "(" + kind + ") " + StandInServer.stripColors(text));
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        String text = StandInServer.stripColors(message);
        messages.add(text);
        show(null, text);
    }

    /** Every message the player received, colour codes stripped, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // fadeIn, stay and fadeOut are ignored; the title is only printed, with the subtitle after
        // " / ".
        String t = title == null ? "" : title;
        show("title", subtitle == null || subtitle.isEmpty() ? t : t + " / " + subtitle);
    }

    @Override
    public void sendActionBar(String message) {
        show("actionbar", message);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        show("sound", sound.toLowerCase(Locale.ROOT));
    }

    /** Particles are not simulated. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    // ---- identity and state

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // Fires no PlayerGameModeChangeEvent and stores null, unlike CraftBukkit, which rejects a
        // null mode and fires that event, which can cancel the change; the flight flags follow the
        // mode as on the server.
        this.gameMode = mode;
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) allowFlight = true;
        else {
            allowFlight = false;
            flying = false;
        }
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = flying;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean allow) {
        if (!allow) flying = false;
        this.allowFlight = allow;
    }

    // ---- permissions

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    /** Sets a permission explicitly for this player (as a permissions plug-in would); null unsets it. */
    public void setPermission(String permission, Boolean value) {
        if (value == null) permissions.remove(permission.toLowerCase(Locale.ROOT));
        else permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name.toLowerCase(Locale.ROOT));
        return set != null ? set : server.getPluginManager().hasDefaultPermission(name, op);
    }

    // ---- moving

    /** Fires PlayerTeleportEvent; unless cancelled moves to its destination (PlayerChangedWorldEvent if the world changed). */
    @Override
    public boolean teleport(Location destination) {
        if (isDead() || !online) return false;
        Location from = getLocation();
        Location to = destination.clone();
        if (to.getWorld() == null) to.setWorld(world);
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        World before = world;
        moveTo(event.getTo());
        world.loadAround(location);
        if (world != before) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, before));
        return true;
    }

    @Override
    protected boolean ignoresDamage() {
        return super.ignoresDamage() || gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR;
    }

    /** Death: PlayerDeathEvent (its message goes to everyone), then the player respawns at the world spawn with full health. */
    @Override
    protected void die() {
        // The drop list is empty and the inventory is not cleared, so the player keeps every item,
        // where the server puts the inventory's items in the drops and empties it unless inventory
        // is kept.
        PlayerDeathEvent event = new PlayerDeathEvent(this, new ArrayList<>(), 0, name + " died");
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.broadcastMessage(event.getDeathMessage());
        closeInventory();
        // Respawns at once without a PlayerRespawnEvent; on the server the player stays dead until
        // the client asks to respawn, and that event may choose another location.
        moveTo(world.getSpawnLocation());
        setHealth(getMaxHealth());
    }

    // ---- inventories

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    /** The open window; with none open, the player's own inventory under its crafting grid (type CRAFTING, as in the game). */
    @Override
    public synchronized InventoryView getOpenInventory() {
        StandInInventoryView view = openView;
        if (view != null) return view;
        if (craftingView == null) craftingView = new StandInInventoryView(this, new StandInCraftingInventory(this));
        return craftingView;
    }

    /** Closes the open window (if any), opens this one and prints its title and filled slots. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, so no listener can cancel the opening, unlike
        // CraftBukkit's openInventory.
        closeInventory();
        StandInInventoryView view = new StandInInventoryView(this, inv);
        openView = view;
        printInventory(view.getTitle(), inv);
        return view;
    }

    /** Prints "(inventory) title" and one line per filled slot: name or material, amount, lore. */
    public void printInventory(String title, Inventory inv) {
        show("inventory", title == null ? "" : title);
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            StringBuilder line = new StringBuilder("  slot ").append(slot).append(": ");
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            line.append(meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name());
            line.append(" x").append(item.getAmount());
            if (meta != null && meta.hasLore() && !meta.getLore().isEmpty()) {
                line.append(" | ").append(String.join(" / ", meta.getLore()));
            }
            server.print(name, StandInServer.stripColors(line.toString()));
        }
    }

    /** Fires InventoryCloseEvent for the open window (if any) and closes it. */
    @Override
    public void closeInventory() {
        StandInInventoryView view = openView;
        if (view == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.detach();
        if (openView == view) openView = null;
    }

    /** Remembers the fake block; see getBlockChanges(). */
    @Override
    public void sendBlockChange(Location location, BlockData data) {
        // Nothing is sent to any client; a later change at the same block replaces the earlier
        // one, and a location without a world throws NullPointerException here.
        blockChanges.put(location.getWorld().getName() + " " + location.getBlockX() + " " + location.getBlockY() + " "
                + location.getBlockZ(), data.clone());
    }

    /** The fake blocks this player was shown, by "world x y z". */
    public Map<String, BlockData> getBlockChanges() {
        return new LinkedHashMap<>(blockChanges);
    }

    /** The client shows the server's state directly in the stand-in, so there is nothing to resend. */
    @Override
    public void updateInventory() {
    }

    // ---- acting

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }

    @Override
    public void kickPlayer(String message) {
        // No PlayerKickEvent is fired, so listeners can neither cancel the kick nor change its
        // message as they can on the server.
        show("kicked", message == null ? "" : message);
        server.quit(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer p && p.getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
