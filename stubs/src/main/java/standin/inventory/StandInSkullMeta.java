// Stands in for the game server's skull meta implementation (the ItemMeta of player heads).
package standin.inventory;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** A player head's meta: its owner (a player or a name) or, set by the skull helper, a skin texture value. */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private String ownerName;
    private OfflinePlayer owningPlayer;
    private String texture;

    @Override
    public boolean hasOwner() {
        return ownerName != null || owningPlayer != null;
    }

    @Override
    public String getOwner() {
        return owningPlayer != null ? owningPlayer.getName() : ownerName;
    }

    @Override
    public boolean setOwner(String owner) {
        ownerName = owner;
        owningPlayer = null;
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        ownerName = null;
        return true;
    }

    /** The skin texture (base64 value or texture URL) the head shows, or null. */
    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    @Override
    protected boolean isEmpty() {
        return super.isEmpty() && !hasOwner() && texture == null;
    }

    @Override
    public StandInSkullMeta clone() {
        return (StandInSkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(getOwner(), ((StandInSkullMeta) obj).getOwner())
                && Objects.equals(texture, ((StandInSkullMeta) obj).texture);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(getOwner(), texture);
    }

    @Override
    public String toString() {
        String base = super.toString();
        String skull = (hasOwner() ? "owner=" + getOwner() : "") + (texture != null ? (hasOwner() ? " " : "") + "skin=" + texture : "");
        return skull.isEmpty() ? base : base.substring(0, base.length() - 1) + (base.equals("meta{}") ? "" : " ") + skull + '}';
    }
}
