/*
 * Starts the intent's screen with the given enter and exit animations, and finishes the current
 * screen when finish is true.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityNavigator {

  public static void navigate(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
    activity.startActivity(intent);
    activity.overridePendingTransition(enterAnim, exitAnim);
    if (finish) {
      activity.finish();
    }
  }
}
