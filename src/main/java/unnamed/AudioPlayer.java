/*
 * MediaPlayer bound to one file path. prepare sets that path as the data source and prepares
 * synchronously, printing any failure instead of throwing. setPlaybackListener forwards completion
 * to a PlaybackListener.
 */
package unnamed;

import android.media.MediaPlayer;

/** A MediaPlayer for one file. */
public class AudioPlayer extends MediaPlayer {
  private final String path;

  public AudioPlayer(String path) {
    this.path = path;
  }

  @Override
  public void prepare() {
    try {
      setDataSource(path);
      super.prepare();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPlaybackListener(final PlaybackListener listener) {
    setOnCompletionListener(new OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        listener.onPlaybackComplete();
      }
    });
  }
}
