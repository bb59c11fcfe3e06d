package org.renvaro.managers;

import org.bukkit.entity.Entity;

/**
 * A player seated on a chair entity: the seat, what to do when the player stands up and the object
 * sat on (a turret, a siege cannon...).
 */
public class ChairSession<T> {
    private final Entity seat;
    private final Runnable onStandUp;
    private final T data;

    public ChairSession(Entity seat, Runnable onStandUp, T data) {
        this.seat = seat;
        this.onStandUp = onStandUp;
        this.data = data;
    }

    public Entity getSeat() {
        return seat;
    }

    public Runnable getOnStandUp() {
        return onStandUp;
    }

    public T getData() {
        return data;
    }
}
