/*
 * AsyncTask that hands each of its three phases to a LoadCallbacks: onPreExecute and onPostExecute
 * on the UI thread, doInBackground on the executor's thread. No progress or result passes between
 * them.
 */
package unnamed;

import android.os.AsyncTask;

public class LoadVoicesTask extends AsyncTask<Void, Void, Void> {
  private final LoadCallbacks callbacks;

  public LoadVoicesTask(LoadCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  @Override
  protected void onPreExecute() {
    callbacks.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... params) {
    callbacks.doInBackground();
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    callbacks.onPostExecute();
  }
}
