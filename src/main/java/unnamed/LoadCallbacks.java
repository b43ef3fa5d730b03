/*
 * The three steps a LoadVoicesTask calls in order; the first and last run on the UI thread and the
 * middle one off it.
 */
package unnamed;

public interface LoadCallbacks {
  void onPreExecute();

  void doInBackground();

  void onPostExecute();
}
