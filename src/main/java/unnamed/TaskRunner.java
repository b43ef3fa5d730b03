/*
 * Singleton that runs each ConfirmAction on its own new thread, with no queue and no result, so
 * the action must post any UI change itself.
 */
package unnamed;

public class TaskRunner {
  private static final TaskRunner instance = new TaskRunner();

  public static TaskRunner getInstance() {
    return instance;
  }

  /** Runs the action on a background thread. */
  public void execute(final ConfirmAction action) {
    new Thread() {
      @Override
      public void run() {
        action.perform();
      }
    }.start();
  }
}
