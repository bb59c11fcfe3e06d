package org.renvaro.managers.abstraction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;

/**
 * An action (a teleport countdown...) that reacts to its entity moving to another block. The move
 * checks are run by the manager holding the action (see
 * {@link org.renvaro.managers.teleportation.TpManager}); a check returning true stops the action.
 */
public abstract class MoveSensitiveAction {
    private final List<Predicate<Entity>> moveChecks = new ArrayList<>(1);

    /**
     * @param check given the moved entity; true to stop the action
     */
    public void onAnyMove(Predicate<Entity> check) {
        moveChecks.add(check);
    }

    /**
     * @return whether any check asks to stop the action
     */
    public boolean handleMove(Entity moved) {
        boolean stop = false;
        for (Predicate<Entity> check : moveChecks) {
            if (check.test(moved)) stop = true;
        }
        return stop;
    }
}
