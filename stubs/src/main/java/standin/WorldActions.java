// Stands in for the game's world interactions: the example program's player and world actions, each firing the server's events in the server's order.
package standin;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.geysermc.floodgate.api.StandInFloodgateApi;

import java.util.stream.Collectors;

/**
 * The world actions of the example program (coordinates are block coordinates in the player's world):
 * <pre>
 * &lt;player&gt; hold &lt;material&gt; [amount]        puts a new stack in the held slot
 * &lt;player&gt; slot &lt;0-8&gt;                       PlayerItemHeldEvent, then the held hotbar slot changes
 * &lt;player&gt; place &lt;x&gt; &lt;y&gt; &lt;z&gt;               right click on the block below (PlayerInteractEvent), BlockPlaceEvent
 * &lt;player&gt; break &lt;x&gt; &lt;y&gt; &lt;z&gt;               left click (PlayerInteractEvent), BlockBreakEvent, drops the block
 * &lt;player&gt; click left|right &lt;x&gt; &lt;y&gt; &lt;z&gt;    PlayerInteractEvent on the block's top face (into the air at an air block);
 *                                          a right click let through then fires BlockFertilizeEvent (held bone meal on a crop)
 *                                          or PlayerHarvestBlockEvent (a sweet berry bush)
 * &lt;player&gt; step &lt;x&gt; &lt;y&gt; &lt;z&gt;                PlayerInteractEvent PHYSICAL (a pressure plate, a turret mine)
 * &lt;player&gt; click right entity &lt;id&gt;         PlayerInteractEntityEvent
 * &lt;player&gt; click left entity &lt;id&gt;          an attack of 1 (EntityDamageByEntityEvent)
 * &lt;player&gt; inv &lt;raw slot&gt; left|right|shift|shift-right|middle|drop   InventoryClickEvent on the open window, then the move
 * &lt;player&gt; close                          closes the open window (InventoryCloseEvent)
 * &lt;player&gt; drop                           drops one held item (PlayerDropItemEvent)
 * &lt;player&gt; walk &lt;x&gt; &lt;y&gt; &lt;z&gt;                PlayerMoveEvent from where the player stands; unless cancelled the player is there
 * &lt;player&gt; sneak                          PlayerToggleSneakEvent, then (unless cancelled) sneaking starts or stops
 * &lt;player&gt; gamemode &lt;mode&gt;                the game mode changes (survival, creative, adventure, spectator)
 * &lt;player&gt; craft                          the held stack in the player's crafting grid, a click on the result
 *                                          (CraftItemEvent); let through, one of it is used up (no game recipes: nothing is made)
 * &lt;player&gt; shoot                          a bow shot with the held item as the arrow (EntityShootBowEvent); let through,
 *                                          the arrow flies (see hit) and the consumable is used up if the event says so
 * &lt;player&gt; pickup                         picks up the nearest dropped item (PlayerPickupItemEvent, then EntityPickupItemEvent)
 * &lt;player or entity id&gt; damage &lt;player or entity id&gt; &lt;amount&gt;   EntityDamageByEntityEvent (an entity type name,
 *                                          such as ZOMBIE, stands for the first mob of that type)
 * hit &lt;projectile type&gt; &lt;player or entity id&gt;   the newest projectile of that type (such as ARROW) hits the target:
 *                                          ProjectileHitEvent, the damage by the projectile (EntityDamageByEntityEvent,
 *                                          cause PROJECTILE, 2 per block a tick of speed, rounded up), then the projectile is removed;
 *                                          prints the target's health and potion effects
 * spawn &lt;entity type&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; [world]  CreatureSpawnEvent (NATURAL); prints the new entity's id
 * wait &lt;n&gt;                               n ticks pass in real time (50 ms each), so async delays (counted in time) pass too
 * &lt;player&gt; form &lt;answer&gt;                  answers the Bedrock form last sent (a button number, or close)
 * &lt;player&gt; inventory                      prints the player's filled slots
 * </pre>
 * Each action prints its outcome as "[player] (world) ..." (or "[world name] ..." for spawn).
 */
public final class WorldActions {
    private WorldActions() {
    }

    /** Runs the action; false when the line is none of them (or its numbers do not parse). */
    public static boolean handle(StandInServer server, String line) {
        String[] w = line.trim().split(" +");
        try {
            if (w[0].equals("wait") && w.length == 2) return waitTicks(server, Integer.parseInt(w[1]));
            if (w[0].equals("spawn") && (w.length == 5 || w.length == 6)) return spawn(server, w);
            if (w.length >= 3 && w[1].equals("damage")) return damage(server, w);
            if (w[0].equals("hit") && w.length == 3) return hit(server, w);
            Player player = server.getPlayerExact(w[0]);
            if (player == null || w.length < 2) return false;
            switch (w[1]) {
                case "hold" -> {
                    if (w.length != 3 && w.length != 4) return false;
                    Material material = named(Material.class, w[2]);
                    if (material == null) return false;
                    player.getInventory().setItemInMainHand(new ItemStack(material, w.length == 4 ? Integer.parseInt(w[3]) : 1));
                }
                case "slot" -> {
                    if (w.length != 3) return false;
                    slot(player, Integer.parseInt(w[2]));
                }
                case "place" -> {
                    if (w.length != 5) return false;
                    place(server, player, block(player, w, 2));
                }
                case "break" -> {
                    if (w.length != 5) return false;
                    breakBlock(server, player, block(player, w, 2));
                }
                case "step" -> {
                    if (w.length != 5) return false;
                    Block block = block(player, w, 2);
                    PlayerInteractEvent event = new PlayerInteractEvent(player, Action.PHYSICAL, null, block, BlockFace.SELF, null);
                    call(event);
                    report(server, player, "stepped on " + block.getType() + (event.isCancelled() ? " (cancelled)" : ""));
                }
                case "click" -> {
                    if (w.length < 4 || !(w[2].equals("left") || w[2].equals("right"))) return false;
                    boolean left = w[2].equals("left");
                    if (w[3].equals("entity") && w.length == 5) clickEntity(server, player, left, Integer.parseInt(w[4]));
                    else if (w.length == 6) clickBlock(server, player, left, block(player, w, 3));
                    else return false;
                }
                case "inv" -> {
                    if (w.length != 4) return false;
                    ClickType click = switch (w[3]) {
                        case "left" -> ClickType.LEFT;
                        case "right" -> ClickType.RIGHT;
                        case "shift" -> ClickType.SHIFT_LEFT;
                        case "shift-right" -> ClickType.SHIFT_RIGHT;
                        case "middle" -> ClickType.MIDDLE;
                        case "drop" -> ClickType.DROP;
                        default -> null;
                    };
                    if (click == null) return false;
                    inventoryClick(server, player, Integer.parseInt(w[2]), click);
                }
                case "close" -> {
                    if (w.length != 2) return false;
                    close(player);
                }
                case "drop" -> {
                    if (w.length != 2) return false;
                    drop(server, player);
                }
                case "walk" -> {
                    if (w.length != 5) return false;
                    walk(server, player, new Location(player.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                }
                case "sneak" -> {
                    if (w.length != 2) return false;
                    PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(player, !player.isSneaking());
                    call(event);
                    if (!event.isCancelled()) player.setSneaking(event.isSneaking());
                    report(server, player, (player.isSneaking() ? "sneaking" : "not sneaking") + (event.isCancelled() ? " (cancelled)" : ""));
                }
                case "gamemode" -> {
                    GameMode mode = w.length == 3 ? named(GameMode.class, w[2]) : null;
                    if (mode == null) return false;
                    player.setGameMode(mode);
                    report(server, player, "game mode " + mode);
                }
                case "craft" -> {
                    if (w.length != 2) return false;
                    craft(server, player);
                }
                case "shoot" -> {
                    if (w.length != 2) return false;
                    shoot(server, player);
                }
                case "pickup" -> {
                    if (w.length != 2) return false;
                    pickup(server, player);
                }
                case "form" -> {
                    if (w.length < 3) return false;
                    String answer = line.trim().substring(line.trim().indexOf(" form ") + 6).trim();
                    if (!StandInFloodgateApi.get().answer(player, answer)) report(server, player, "no form is open");
                }
                case "inventory" -> {
                    if (w.length != 2) return false;
                    ((StandInPlayer) player).printInventory("held slot " + player.getInventory().getHeldItemSlot(), player.getInventory());
                }
                default -> {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Lets n ticks pass as a running server does: one tick every 50 ms of real time. */
    private static boolean waitTicks(StandInServer server, int n) {
        for (int i = 0; i < n; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return true;
            }
            server.tick(1);
        }
        return true;
    }

    /** The enum constant of that name (case ignored), or null. */
    private static <E extends Enum<E>> E named(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) if (constant.name().equalsIgnoreCase(name)) return constant;
        return null;
    }

    private static void call(Event event) {
        org.bukkit.Bukkit.getPluginManager().callEvent(event);
    }

    private static void report(StandInServer server, Player player, String text) {
        server.print(player.getName(), "(world) " + text);
    }

    private static Block block(Player player, String[] w, int from) {
        return player.getWorld().getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** The held item as events carry it: null for an empty hand. */
    private static ItemStack held(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item.getType().isAir() ? null : item;
    }

    private static void slot(Player player, int slot) {
        if (slot < 0 || slot > 8) throw new NumberFormatException("slot " + slot);
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot);
        call(event);
        if (!event.isCancelled()) player.getInventory().setHeldItemSlot(slot);
    }

    /** Right click on the top of the block below, then the placement, taken back if BlockPlaceEvent is cancelled. */
    private static void place(StandInServer server, Player player, Block block) {
        ItemStack item = held(player);
        if (item == null || !item.getType().isBlock()) {
            report(server, player, "nothing placeable in hand");
            return;
        }
        if (!block.getType().isAir()) {
            report(server, player, "cannot place at " + where(block) + ": " + block.getType() + " is there");
            return;
        }
        Block against = block.getRelative(BlockFace.DOWN);
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, against, BlockFace.UP, EquipmentSlot.HAND);
        call(interact);
        if (interact.useItemInHand() == Event.Result.DENY) {
            report(server, player, "place at " + where(block) + " cancelled");
            return;
        }
        BlockState replaced = block.getState();
        Material type = item.getType();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, against, item, player, true, EquipmentSlot.HAND);
        call(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
            report(server, player, "place at " + where(block) + " cancelled");
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand.getAmount() <= 1) player.getInventory().setItemInMainHand(null);
            else hand.setAmount(hand.getAmount() - 1);
        }
        report(server, player, "placed " + type + " at " + where(block));
    }

    /** Left click on the block, then BlockBreakEvent; unless cancelled the block becomes air and drops itself (not in creative). */
    private static void breakBlock(StandInServer server, Player player, Block block) {
        Material type = block.getType();
        if (type.isAir()) {
            report(server, player, "nothing to break at " + where(block));
            return;
        }
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, held(player), block, BlockFace.UP, EquipmentSlot.HAND);
        call(interact);
        if (interact.useInteractedBlock() == Event.Result.DENY) {
            report(server, player, "break at " + where(block) + " cancelled");
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        call(event);
        if (event.isCancelled()) {
            report(server, player, "break at " + where(block) + " cancelled");
            return;
        }
        block.setType(Material.AIR);
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE && type.isItem()) {
            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        report(server, player, "broke " + type + " at " + where(block));
    }

    /** A click at an air block is a click into the air (no block, no face). */
    private static void clickBlock(StandInServer server, Player player, boolean left, Block block) {
        boolean air = block.getType().isAir();
        Action action = air ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, held(player), air ? null : block, air ? null : BlockFace.UP, EquipmentSlot.HAND);
        call(event);
        report(server, player, (left ? "left" : "right") + " clicked " + block.getType() + " at " + where(block)
                + (event.isCancelled() ? " (cancelled)" : ""));
        if (left || air || event.isCancelled()) return;
        if (held(player) != null && held(player).getType() == Material.BONE_MEAL && java.util.EnumSet.of(Material.WHEAT, Material.CARROTS,
                Material.POTATOES, Material.BEETROOTS, Material.GRASS_BLOCK, Material.SWEET_BERRY_BUSH).contains(block.getType())) {
            org.bukkit.event.block.BlockFertilizeEvent grow = new org.bukkit.event.block.BlockFertilizeEvent(block, player, new java.util.ArrayList<>(java.util.List.of(block.getState())));
            call(grow);
            report(server, player, "bone meal on " + block.getType() + (grow.isCancelled() ? " (cancelled)" : ""));
        } else if (block.getType() == Material.SWEET_BERRY_BUSH) {
            org.bukkit.event.player.PlayerHarvestBlockEvent harvest = new org.bukkit.event.player.PlayerHarvestBlockEvent(player, block, EquipmentSlot.HAND, new java.util.ArrayList<>(java.util.List.of(new ItemStack(Material.SWEET_BERRIES))));
            call(harvest);
            report(server, player, "harvested " + block.getType() + (harvest.isCancelled() ? " (cancelled)" : ""));
        }
    }

    private static void clickEntity(StandInServer server, Player player, boolean left, int id) {
        Entity target = entity(server, id);
        if (target == null) {
            report(server, player, "no entity " + id);
            return;
        }
        if (left) {
            attack(server, player, target, 1);
            return;
        }
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND);
        call(event);
        report(server, player, "right clicked " + target.getType() + " " + id + (event.isCancelled() ? " (cancelled)" : ""));
    }

    /** damager and target are player names or entity ids. */
    private static boolean damage(StandInServer server, String[] w) {
        if (w.length != 4) return false;
        Entity damager = server.getPlayerExact(w[0]) != null ? server.getPlayerExact(w[0]) : entity(server, w[0]);
        Entity target = server.getPlayerExact(w[2]) != null ? server.getPlayerExact(w[2]) : entity(server, w[2]);
        if (damager == null || target == null) {
            server.print(w[0], "(world) no such " + (damager == null ? "damager " + w[0] : "target " + w[2]));
            return true;
        }
        attack(server, damager, target, Double.parseDouble(w[3]));
        return true;
    }

    /** The newest projectile of the type hits the target, as the server's projectile hit does. */
    private static boolean hit(StandInServer server, String[] w) {
        Projectile projectile = null;
        for (World world : server.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e instanceof Projectile p && e.getType().name().equalsIgnoreCase(w[1]) && (projectile == null || e.getEntityId() > projectile.getEntityId())) projectile = p;
            }
        }
        Entity target = server.getPlayerExact(w[2]) != null ? server.getPlayerExact(w[2]) : entity(server, w[2]);
        if (projectile == null || target == null) {
            server.print("world", "no such " + (projectile == null ? "projectile " + w[1] : "target " + w[2]));
            return true;
        }
        call(new ProjectileHitEvent(projectile, target, null));
        String name = target instanceof Player p ? p.getName() : target.getType() + " " + target.getEntityId();
        if (projectile.isValid() && target instanceof StandInLivingEntity living) {
            double amount = Math.ceil(projectile.getVelocity().length() * 2);
            living.damage(new EntityDamageByEntityEvent(projectile, target, EntityDamageEvent.DamageCause.PROJECTILE, amount), projectile);
            server.print("world", projectile.getType() + " hit " + name + (living.isDead() ? ": died" : ": health " + living.getHealth())
                    + living.getActivePotionEffects().stream().map(e -> ", effect " + e.getType().getName()).collect(Collectors.joining()));
        } else server.print("world", projectile.getType() + " hit " + name);
        projectile.remove();
        return true;
    }

    /** A living target takes the damage through its own damage(amount, source), which fires the event and applies it. */
    private static void attack(StandInServer server, Entity damager, Entity target, double amount) {
        String who = damager instanceof Player p ? p.getName() : String.valueOf(damager.getEntityId());
        String name = target instanceof Player p ? p.getName() : target.getType() + " " + target.getEntityId();
        if (target instanceof LivingEntity living) {
            living.damage(amount, damager);
            server.print(who, "(world) hit " + name + (living.isDead() ? ": died" : ": health " + living.getHealth()));
        } else {
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
            call(event);
            server.print(who, "(world) hit " + name + (event.isCancelled() ? " (cancelled)" : ""));
        }
    }

    /** The world fires CreatureSpawnEvent (reason NATURAL) before the mob is added; a cancelled spawn leaves it removed. */
    private static boolean spawn(StandInServer server, String[] w) {
        EntityType type = named(EntityType.class, w[1]);
        StandInWorld world = server.getWorld(w.length == 6 ? w[5] : "world");
        if (type == null || world == null) return false;
        Location at = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        Entity entity = world.spawnEntity(at, type, CreatureSpawnEvent.SpawnReason.NATURAL);
        if (!entity.isValid()) server.print(world.getName(), "spawn of " + type + " cancelled");
        else server.print(world.getName(), "spawned " + type + " as entity " + entity.getEntityId());
        return true;
    }

    /** An entity id, or an entity type name for the first living non-player entity of that type. */
    private static Entity entity(StandInServer server, String idOrType) {
        if (idOrType.chars().allMatch(Character::isDigit)) return entity(server, Integer.parseInt(idOrType));
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof Player) && entity instanceof LivingEntity && entity.getType().name().equalsIgnoreCase(idOrType)) return entity;
            }
        }
        return null;
    }

    private static Entity entity(StandInServer server, int id) {
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) if (entity.getEntityId() == id) return entity;
        }
        return null;
    }

    /** InventoryClickEvent with the action the click means; unless cancelled the items move as that action moves them. */
    private static void inventoryClick(StandInServer server, Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        Inventory inv = view.getInventory(rawSlot);
        if (inv == null) {
            report(server, player, "no slot " + rawSlot + " in the open window");
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        if (current != null && current.getType().isAir()) current = null;
        ItemStack cursor = view.getCursor();
        InventoryAction action = action(click, current, cursor, current == null ? 0 : max(inv, current), player.getGameMode() == GameMode.CREATIVE);
        InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click, action);
        call(event);
        if (event.isCancelled()) {
            report(server, player, "click " + click + " on slot " + rawSlot + " cancelled");
            return;
        }
        current = inv.getItem(slot);
        switch (action) {
            case PICKUP_ALL -> {
                view.setCursor(current);
                inv.setItem(slot, null);
            }
            case PICKUP_HALF -> {
                int half = (current.getAmount() + 1) / 2;
                ItemStack taken = current.clone();
                taken.setAmount(half);
                view.setCursor(taken);
                if (current.getAmount() == half) inv.setItem(slot, null);
                else current.setAmount(current.getAmount() - half);
            }
            case PLACE_ALL, PLACE_SOME -> {
                if (current == null) {
                    inv.setItem(slot, cursor);
                    view.setCursor(null);
                } else {
                    int moved = Math.min(cursor.getAmount(), max(inv, current) - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    if (moved == cursor.getAmount()) view.setCursor(null);
                    else cursor.setAmount(cursor.getAmount() - moved);
                }
            }
            case PLACE_ONE -> {
                if (current == null) {
                    ItemStack one = cursor.clone();
                    one.setAmount(1);
                    inv.setItem(slot, one);
                } else {
                    current.setAmount(current.getAmount() + 1);
                }
                if (cursor.getAmount() == 1) view.setCursor(null);
                else cursor.setAmount(cursor.getAmount() - 1);
            }
            case SWAP_WITH_CURSOR -> {
                inv.setItem(slot, cursor);
                view.setCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> moveToOther(view, inv, slot, current);
            case CLONE_STACK -> {
                ItemStack copy = current.clone();
                copy.setAmount(copy.getMaxStackSize());
                view.setCursor(copy);
            }
            case DROP_ONE_SLOT -> {
                ItemStack one = current.clone();
                one.setAmount(1);
                if (current.getAmount() == 1) inv.setItem(slot, null);
                else current.setAmount(current.getAmount() - 1);
                if (!dropped(server, player, one)) inv.addItem(one);
            }
            default -> {
            }
        }
        ItemStack now = view.getCursor();
        report(server, player, "click " + click + " on slot " + rawSlot + ": " + action
                + (now != null ? ", cursor " + now.getType() + " x" + now.getAmount() : ""));
    }

    private static int max(Inventory inv, ItemStack item) {
        return Math.min(inv.getMaxStackSize(), item.getMaxStackSize());
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor, int max, boolean creative) {
        switch (click) {
            case LEFT, RIGHT -> {
                boolean right = click == ClickType.RIGHT;
                if (cursor == null) return current == null ? InventoryAction.NOTHING : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
                if (current == null) return right ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
                if (!current.isSimilar(cursor)) return InventoryAction.SWAP_WITH_CURSOR;
                int room = max - current.getAmount();
                if (room <= 0) return InventoryAction.NOTHING;
                if (right) return InventoryAction.PLACE_ONE;
                return cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
            case MIDDLE -> {
                return creative && current != null && cursor == null ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
            }
            case DROP -> {
                return current == null || cursor != null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            }
            default -> {
                return InventoryAction.NOTHING;
            }
        }
    }

    /**
     * Shift click: a stack moves between the window and the player's inventory; in the player's own
     * window, from the hotbar to the main storage and back (armour and off hand to the storage first).
     * What does not fit stays in the slot.
     */
    private static void moveToOther(InventoryView view, Inventory from, int slot, ItemStack item) {
        Inventory top = view.getTopInventory();
        PlayerInventory own = view.getPlayer().getInventory();
        ItemStack rest;
        if (from == own && (top == own || top.getType() == InventoryType.CRAFTING)) {
            rest = slot >= 9 && slot < 36 ? addInRange(own, item, 0, 9) : addInRange(own, item, 9, 36);
            if (rest != null && slot >= 36) rest = addInRange(own, rest, 0, 9);
        } else {
            rest = (from == own ? top : own).addItem(item.clone()).get(0);
        }
        from.setItem(slot, rest);
    }

    private static ItemStack addInRange(Inventory inv, ItemStack item, int start, int end) {
        int left = item.getAmount();
        int max = max(inv, item);
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = start; i < end && left > 0; i++) {
                ItemStack present = inv.getItem(i);
                if (pass == 0 && present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(left, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && present == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, max));
                    inv.setItem(i, put);
                    left -= put.getAmount();
                }
            }
        }
        if (left == 0) return null;
        ItemStack rest = item.clone();
        rest.setAmount(left);
        return rest;
    }

    /** Closing gives the cursor stack back to the inventory (dropping what does not fit) after the close event. */
    private static void close(Player player) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        view.setCursor(null);
        player.closeInventory();
        if (cursor == null) return;
        for (ItemStack rest : player.getInventory().addItem(cursor).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    /** Drops one of the held items (the Q key). */
    private static void drop(StandInServer server, Player player) {
        ItemStack hand = held(player);
        if (hand == null) {
            report(server, player, "nothing in hand to drop");
            return;
        }
        ItemStack one = hand.clone();
        one.setAmount(1);
        if (hand.getAmount() == 1) player.getInventory().setItemInMainHand(null);
        else hand.setAmount(hand.getAmount() - 1);
        if (dropped(server, player, one)) return;
        ItemStack now = held(player);
        if (now == null) player.getInventory().setItemInMainHand(one);
        else if (now.isSimilar(one)) now.setAmount(now.getAmount() + 1);
        else player.getInventory().addItem(one);
    }

    /** A walk to the place (the player keeps facing the same way); a cancelled move leaves the player where he was. */
    private static void walk(StandInServer server, Player player, Location to) {
        Location from = player.getLocation();
        to.setYaw(from.getYaw());
        to.setPitch(from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        call(event);
        if (event.isCancelled()) {
            report(server, player, "move to " + to.getX() + " " + to.getY() + " " + to.getZ() + " cancelled");
            return;
        }
        StandInPlayer moved = (StandInPlayer) player;
        moved.moveTo(event.getTo());
        ((StandInWorld) moved.getWorld()).loadAround(moved.getLocation());
        report(server, player, "walked to " + event.getTo().getX() + " " + event.getTo().getY() + " " + event.getTo().getZ());
    }

    /** The held stack goes into the player's own crafting grid and the result slot is clicked; the rest comes back to the hand. */
    private static void craft(StandInServer server, Player player) {
        ItemStack item = held(player);
        InventoryView view = player.getOpenInventory();
        if (item == null || !(view.getTopInventory() instanceof CraftingInventory grid)) {
            report(server, player, item == null ? "nothing in hand to craft with" : "close the open window to craft");
            return;
        }
        player.getInventory().setItemInMainHand(null);
        grid.setItem(1, item);
        CraftItemEvent event = new CraftItemEvent(null, view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        call(event);
        grid.setItem(1, null);
        if (!event.isCancelled()) item.setAmount(item.getAmount() - 1);
        if (item.getAmount() > 0) player.getInventory().setItemInMainHand(item);
        report(server, player, "craft with " + item.getType() + (event.isCancelled() ? " cancelled" : ": one used up"));
    }

    /** A bow shot (force 1) from the eyes with the held stack as the arrow. */
    private static void shoot(StandInServer server, Player player) {
        ItemStack item = held(player);
        if (item == null) {
            report(server, player, "nothing in hand to shoot");
            return;
        }
        Location eye = player.getEyeLocation();
        Arrow arrow = (Arrow) player.getWorld().spawnEntity(eye, EntityType.ARROW);
        arrow.setShooter(player);
        arrow.setVelocity(eye.getDirection().multiply(3));
        EntityShootBowEvent event = new EntityShootBowEvent(player, new ItemStack(Material.BOW), item, arrow, EquipmentSlot.HAND, 1, true);
        call(event);
        if (event.isCancelled()) {
            arrow.remove();
            report(server, player, "shot cancelled");
            return;
        }
        ItemStack used = event.getConsumable();
        if (event.shouldConsumeItem() && player.getGameMode() != GameMode.CREATIVE) used.setAmount(used.getAmount() - 1);
        if (item.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
        report(server, player, "shot " + used.getType() + " as entity " + arrow.getEntityId());
    }

    /** The nearest dropped item in the player's world goes into the inventory unless the pickup is cancelled. */
    private static void pickup(StandInServer server, Player player) {
        Item item = null;
        for (Entity e : player.getWorld().getEntities()) {
            if (e instanceof Item i && (item == null || distance(player, i) < distance(player, item))) item = i;
        }
        if (item == null) {
            report(server, player, "no dropped item to pick up");
            return;
        }
        ItemStack stack = item.getItemStack();
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item, 0);
        call(event);
        EntityPickupItemEvent entityEvent = new EntityPickupItemEvent(player, item, 0);
        entityEvent.setCancelled(event.isCancelled());
        call(entityEvent);
        if (entityEvent.isCancelled()) {
            report(server, player, "pickup of " + stack.getType() + " cancelled");
            return;
        }
        item.remove();
        player.getInventory().addItem(stack);
        report(server, player, "picked up " + stack.getType() + " x" + stack.getAmount());
    }

    private static double distance(Player player, Entity entity) {
        return player.getLocation().distanceSquared(entity.getLocation());
    }

    /** Spawns the item at the player's eyes and fires PlayerDropItemEvent; false (item removed again) when cancelled. */
    private static boolean dropped(StandInServer server, Player player, ItemStack stack) {
        Item item = player.getWorld().dropItem(player.getEyeLocation(), stack);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        call(event);
        if (event.isCancelled()) {
            item.remove();
            report(server, player, "drop of " + stack.getType() + " cancelled");
            return false;
        }
        report(server, player, "dropped " + stack.getType() + " x" + stack.getAmount() + " as entity " + item.getEntityId()
                + (item.getCustomName() == null ? "" : " named " + item.getCustomName()));
        return true;
    }

    private static String where(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ();
    }
}
