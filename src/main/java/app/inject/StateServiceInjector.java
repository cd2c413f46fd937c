/*
 * Assigns dependencies into fields of a `StateForegroundService`. The two assignments are
 * independent and can be called in any order.
 */
package app.inject;

import de.solvaren.tracker.internal.services.state.StateForegroundService;
import notification.NotificationServiceManager;
import time.TimeController;

public final class StateServiceInjector {
  public static void injectPrimary(StateForegroundService instance,
      NotificationServiceManager notificationServiceManager) {
    instance.notificationServiceManager = notificationServiceManager;
  }

  public static void injectSecondary(StateForegroundService instance, TimeController timeController) {
    instance.timeController = timeController;
  }
}
