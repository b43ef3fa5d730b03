/*
 * Process-wide singleton that lazily creates one SoundPool, caches the pool's sound ID for each
 * raw resource, and plays effects. A play request for a sound that is still loading is remembered
 * and then played by the load-complete listener. play, load, release and that listener all
 * synchronise on the instance. release drops the pool and both maps, so the next load builds a
 * fresh pool.
 */
package unnamed;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/** Plays short raw sounds, such as the button click, through one shared SoundPool. */
public class SoundEffectPlayer {
  private static final SoundEffectPlayer instance = new SoundEffectPlayer();

  private SoundPool soundPool;
  private final SparseIntArray soundIds = new SparseIntArray();
  private final SparseBooleanArray waiting = new SparseBooleanArray();

  public static SoundEffectPlayer getInstance() {
    return instance;
  }

  /** A sound still loading (play answers 0) plays once loaded. */
  public synchronized void play(Context context, int rawId) {
    int soundId = load(context, rawId);
    if (soundPool.play(soundId, 1, 1, 1, 0, 1) == 0) {
      waiting.put(soundId, true);
    }
  }

  public synchronized int load(Context context, int rawId) {
    if (soundPool == null) {
      soundPool = new SoundPool.Builder().build();
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool pool, int soundId, int status) {
          synchronized (SoundEffectPlayer.this) {
            // The pool check ignores callbacks from a pool that release has since replaced; a
            // status of 0 means the sound loaded.
            if (pool == soundPool && status == 0 && waiting.get(soundId)) {
              waiting.delete(soundId);
              pool.play(soundId, 1, 1, 1, 0, 1);
            }
          }
        }
      });
    }
    // SoundPool sound IDs are nonzero, so the 0 that SparseIntArray returns for a missing key
    // means the resource was never loaded into this pool.
    if (soundIds.get(rawId) == 0) {
      soundIds.put(rawId, soundPool.load(context, rawId, 1));
    }
    return soundIds.get(rawId);
  }

  public synchronized void release() {
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
      soundIds.clear();
      waiting.clear();
    }
  }
}
