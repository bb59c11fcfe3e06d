// Stands in for org.bukkit.block.Sign: the state of a sign block with its four lines of text.
package org.bukkit.block;

public interface Sign extends BlockState {
    String getLine(int index);

    void setLine(int index, String line);

    /** Writes the lines to the world. */
    default boolean update() {
        return update(false);
    }
}
