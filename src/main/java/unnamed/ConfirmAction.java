/*
 * Single callback with no arguments, run by confirm dialogs and, on a background thread, by
 * TaskRunner.
 */
package unnamed;

public interface ConfirmAction {
  void perform();
}
