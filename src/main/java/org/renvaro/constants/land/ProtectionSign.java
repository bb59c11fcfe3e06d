package org.renvaro.constants.land;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.inventory.InventoryHolder;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.utils.string.StringUtils;

/**
 * A sign that protects a block (often a container) for its owner. The players and kingdoms maps
 * list exceptions to the protection type: true lets them in, false keeps them out. Signs are kept
 * by the land of the protected block, keyed by that block's location.
 */
public class ProtectionSign {
    private final UUID owner;
    private final SimpleLocation location;
    private final SimpleLocation protectedBlock;
    private ProtectionType protectionType;
    /** SHA-256 of the password, in hex, or null without a password. */
    private String passwordHash;
    private final Map<UUID, Boolean> players;
    private final Map<UUID, Boolean> kingdoms;

    /**
     * @param location       the sign's location
     * @param protectedBlock the location of the block it protects
     * @param passwordHash   as given by {@link #getPasswordHash()}, or null
     */
    public ProtectionSign(UUID owner, SimpleLocation location, SimpleLocation protectedBlock, ProtectionType protectionType,
                          String passwordHash, Map<UUID, Boolean> players, Map<UUID, Boolean> kingdoms) {
        this.owner = Objects.requireNonNull(owner);
        this.location = Objects.requireNonNull(location);
        this.protectedBlock = Objects.requireNonNull(protectedBlock);
        this.protectionType = Objects.requireNonNull(protectionType);
        this.passwordHash = passwordHash;
        this.players = players;
        this.kingdoms = kingdoms;
    }

    /**
     * @return the sign protecting the block, if any
     */
    public static Optional<ProtectionSign> getProtection(Block block) {
        Land land = Land.getLand(block);
        if (land == null) return Optional.empty();
        return Optional.ofNullable(land.getProtectedBlocks().get(SimpleLocation.of(block)));
    }

    public static boolean isProtected(Block block) {
        return getProtection(block).isPresent();
    }

    /**
     * The sign's own location.
     */
    public SimpleLocation getLocation() {
        return location;
    }

    public SimpleLocation getProtectedBlock() {
        return protectedBlock;
    }

    public boolean isContainer() {
        return protectedBlock.getBlock().getState() instanceof InventoryHolder;
    }

    public UUID getOwner() {
        return owner;
    }

    public OfflinePlayer getOwnerPlayer() {
        return Bukkit.getOfflinePlayer(owner);
    }

    public Map<UUID, Boolean> getPlayers() {
        return players;
    }

    public Map<UUID, Boolean> getKingdoms() {
        return kingdoms;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = Objects.requireNonNull(protectionType);
    }

    public boolean hasPassword() {
        return passwordHash != null;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    /**
     * @param password the new password, or null to remove it
     */
    public void changePassword(String password) {
        this.passwordHash = password == null ? null : hash(password);
    }

    public boolean checkPassword(String password) {
        return passwordHash != null && passwordHash.equals(hash(password));
    }

    private static String hash(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("SHA-256 is not available", ex);
        }
    }

    /**
     * Rewrites the sign: a "[Protected]" header, the owner's name and the protection type.
     */
    public void updateSign() {
        BlockState state = location.getBlock().getState();
        if (!(state instanceof Sign)) return;
        Sign sign = (Sign) state;
        sign.setLine(0, "[Protected]");
        sign.setLine(1, String.valueOf(getOwnerPlayer().getName()));
        sign.setLine(2, protectionType.getDisplayname());
        sign.setLine(3, "");
        sign.update();
    }

    /**
     * Who may use the protected block, besides the listed exceptions.
     */
    public enum ProtectionType {
        /** Only the owner. */
        PRIVATE,
        /** The owner's kingdom. */
        KINGDOM,
        /** The owner's kingdom and its allies. */
        ALLIES,
        /** Everyone; only the excluded players and kingdoms are kept out. */
        EVERYONE;

        public String getDisplayname() {
            return StringUtils.capitalize(name());
        }
    }
}
