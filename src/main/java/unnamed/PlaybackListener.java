/*
 * Callback that AudioPlayer calls when its MediaPlayer finishes playing the file.
 */
package unnamed;

public interface PlaybackListener {
  void onPlaybackComplete();
}
