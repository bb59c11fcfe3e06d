package org.renvaro.utils.cache;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A count that runs the action once when it reaches zero. The total counts every increase as
 * well as the starting count, so it tells how many tasks were ever expected.
 */
public final class RunnableCountDownLatch {
    private final AtomicInteger count;
    private final AtomicInteger total;
    private final Consumer<RunnableCountDownLatch> onZero;

    public RunnableCountDownLatch(int count, Consumer<RunnableCountDownLatch> onZero) {
        this.count = new AtomicInteger(count);
        this.total = new AtomicInteger(count);
        this.onZero = onZero;
    }

    public void increase() {
        count.incrementAndGet();
        total.incrementAndGet();
    }

    /**
     * Counting down past zero does nothing more; the action runs only on the step that reaches
     * zero.
     */
    public void countDown() {
        if (count.decrementAndGet() == 0) onZero.accept(this);
    }

    public AtomicInteger getTotal() {
        return total;
    }
}
