package org.renvaro.managers.teleportation;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class TeleportTask$1 extends BukkitRunnable {
   private int remainingTicks;
   private int totalTicks;
   private Runnable onFinish;
   private Player player;
   private Consumer tickCallback;

   TeleportTask$1(int totalTicks, Runnable onFinish, Player player, Consumer tickCallback) {
      this.totalTicks = totalTicks;
      this.onFinish = onFinish;
      this.player = player;
      this.tickCallback = tickCallback;
      this.remainingTicks = this.totalTicks;
   }

   /**
    * The callback runs totalTicks times and the finish comes on the next run. With 3, callbacks
    * run at 0, 1 and 2 seconds and the finish at 3 seconds. With 0 or less, it finishes on the
    * first run.
    */
   public final void run() {
      if (this.remainingTicks <= 0) {
         this.onFinish.run();
         TpManager.end(this.player);
         this.cancel();
      } else {
         this.tickCallback.accept(this);
         --this.remainingTicks;
      }
   }
}
