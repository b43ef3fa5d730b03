package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/** Stand-in for the support library's AppCompatActivity (obfuscated names), on the platform's action bar. */
public class AppCompatActivity extends Activity {

  /** Sets the action bar. */
  public void a(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  /** Gets the action bar. */
  public ActionBar g() {
    return new ActionBar();
  }

  public class ActionBar {

    /** Shows the up button. */
    public void a(boolean showHomeAsUp) {
      getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
  }
}
