/*
 * Robolectric tests that drive the screens through clicks and check which screens start, which
 * sounds play, and the dialogs, share intents, content inserts and files that result. Helpers
 * build each next screen from the intent the previous one started, asserting that the previous
 * screen finished. record creates empty files in the recordings folder and registers them with
 * ShadowMediaPlayer as one-second clips. setUp resets the static sound pool and BASS state and
 * makes AsyncTasks run inline.
 */
package com.tormevio.funnyvoiceconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore.Audio.Media;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * The same folder RecordActivity writes to.
   */
  File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");

  @Before
  public void setUp() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Runs each AsyncTask's background step at once on the calling thread, so loading done through
    // AsyncTask finishes inside setup().
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The player and BASS keep static state, so resetting them stops one test's pool or
    // initialisation from leaking into the next.
    SoundEffectPlayer.getInstance().release();
    BASS.BASS_Free();
  }

  static MainActivity main() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
    from.findViewById(buttonId).performClick();
    return started(from, screen);
  }

  /**
   * Asserts that the last screen asked to start this class and finished itself, then builds the
   * new screen from that same intent so its extras carry over.
   */
  static <T extends Activity> T started(Activity from, Class<T> screen) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    assertTrue(from.isFinishing());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /**
   * Registers the path as a 1000 ms clip with no preparation delay.
   */
  static void playable(File file) {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /**
   * Creates an empty file with a set modification time, for example old.mp3 at 1000000 ms and
   * new.wav at 2000000 ms, so that ordering tests have distinct times.
   */
  void record(String name, long modified) throws Exception {
    File file = new File(folder, name);
    folder.mkdirs();
    file.createNewFile();
    file.setLastModified(modified);
    playable(file);
  }

  /**
   * Creates two playable recordings, old.mp3 older than new.wav, then opens the gallery from the
   * start screen's button.
   */
  GalleryActivity gallery() throws Exception {
    record("old.mp3", 1000000);
    record("new.wav", 2000000);
    return open(main(), R.id.btn_gallery, GalleryActivity.class);
  }

  static Object field(Object owner, String name) {
    return ReflectionHelpers.getField(owner, name);
  }

  /**
   * Reads the player's private pool by reflection and asks its shadow whether the click resource
   * was played.
   */
  static boolean clicked() {
    return shadowOf((SoundPool) field(SoundEffectPlayer.getInstance(), "soundPool")).wasResourcePlayed(R.raw.click);
  }

  /**
   * Polls up to 500 times, 10 ms apart (about 5 s in total), idling the main looper between checks
   * so posted UI work runs, then asserts the condition.
   */
  static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.call());
  }

  static int visibility(Activity screen, int viewId) {
    return screen.findViewById(viewId).getVisibility();
  }

  /**
   * The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent does.
   */
  static Intent shared(Activity from) {
    return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
  }

  static ListView list(Activity gallery) {
    return gallery.findViewById(R.id.list_voices);
  }

  static VoiceFile voice(Activity gallery, int position) {
    return (VoiceFile) list(gallery).getItemAtPosition(position);
  }

  static void tap(Activity gallery, int position) {
    // Clicks the row view at that position, which assumes the row is laid out.
    list(gallery).getChildAt(position).performClick();
  }

  /**
   * True only when both the item's flag and the gallery's private audioPlayer report playing.
   */
  static boolean playing(Activity gallery, int position) {
    return voice(gallery, position).isPlaying() && ((AudioPlayer) field(gallery, "audioPlayer")).isPlaying();
  }

  static ShadowAlertDialog options(Activity gallery, int position) {
    list(gallery).getChildAt(position).findViewById(R.id.btn_options).performClick();
    // The dialog opened by the options button is the latest AlertDialog.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
  }

  /**
   * Checks the start screen's buttons, font and running record-button animation, then checks that
   * destroying it after the gallery click releases the sound pool. The gallery then shows its
   * empty-list text, and the toolbar's first touchable plays the click and opens the recorder.
   */
  @Test
  public void startScreenOpensAndItsDestroyReleasesSounds() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    assertTrue(main.findViewById(R.id.btn_share).isShown() && main.findViewById(R.id.btn_gallery).isShown());
    assertSame(field(main, "starJediFont"), ((TextView) main.findViewById(R.id.tv_help)).getTypeface());
    assertTrue(main.findViewById(R.id.btn_record).getAnimation().getStartTime() > 0);
    // The pool may be created off the UI thread, so the test polls until it exists before
    // destroying the screen.
    await(() -> field(SoundEffectPlayer.getInstance(), "soundPool") != null);
    main.findViewById(R.id.btn_gallery).performClick();
    controller.pause().stop().destroy();
    assertNull(field(SoundEffectPlayer.getInstance(), "soundPool"));
    GalleryActivity gallery = started(main, GalleryActivity.class);
    assertEquals(View.VISIBLE, visibility(gallery, R.id.tv_no_result));
    gallery.findViewById(R.id.toolbar_gallery).getTouchables().get(0).performClick();
    // The click still plays after the release, because play builds a new pool through load.
    assertTrue(clicked());
    started(gallery, RecordActivity.class);
  }

  /**
   * While online, both screens add an AdView as the banner area's first child; with no active
   * network, the start screen hides that area as INVISIBLE and the gallery hides it as GONE.
   */
  @Test
  public void bannersShowOnlineOnly() throws Exception {
    assertTrue(((ViewGroup) main().findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
    assertTrue(((ViewGroup) gallery().findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
    // A null active network is what DeviceUtils.isOnline reports as offline.
    shadowOf((ConnectivityManager) main().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals(View.INVISIBLE, visibility(main(), R.id.layout_ad));
    assertEquals(View.GONE, visibility(gallery(), R.id.layout_ad));
  }

  /**
   * The share button plays the click and starts a plain-text share whose subject is texto_share
   * and whose text starts with the store prefix; the record button then plays the click and slides
   * in from the right.
   */
  @Test
  public void shareAndRecordButtons() throws Exception {
    MainActivity main = main();
    main.findViewById(R.id.btn_share).performClick();
    Intent send = shared(main);
    assertTrue(clicked() && send.getType().equals("text/plain"));
    assertEquals(main.getString(R.string.texto_share), send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/"));
    // Releasing first proves that the record button's click loads and plays the sound afresh.
    SoundEffectPlayer.getInstance().release();
    open(main, R.id.btn_record, RecordActivity.class);
    assertTrue(clicked());
    assertEquals(R.anim.slide_in_from_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
  }


  @Test
  public void galleryListsRecordingsNewestFirst() throws Exception {
    List<Runnable> background = new ArrayList<>();
    // Collects AsyncTask bodies instead of running them, so the test can see the progress dialog
    // before the load and see it gone afterwards.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
    // A non-audio file with the newest time; a count of 2 shows it is left out of the list.
    record("notes.txt", 3000000);
    GalleryActivity gallery = gallery();
    assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
    background.get(0).run();
    // Idling runs onPostExecute, which the paused looper has held until now.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    // Expects the count, then the first and second names, giving 2 new old: newest first, with
    // extensions dropped.
    assertEquals("2 new old", list(gallery).getCount() + " " + voice(gallery, 0).getName() + " " + voice(gallery, 1).getName());
    // With storage unmounted, the gallery shows the empty text and hides the list.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    gallery = open(main(), R.id.btn_gallery, GalleryActivity.class);
    assertEquals(View.VISIBLE, visibility(gallery, R.id.tv_no_result));
    assertEquals(View.GONE, visibility(gallery, R.id.list_voices));
  }

  /**
   * Tapping a row plays it, tapping it again stops it, and tapping another row switches to that
   * row; after two seconds of looper time the 1000 ms clip has ended and its flag is clear.
   */
  @Test
  public void tapPlaysStopsAndSwitches() throws Exception {
    GalleryActivity gallery = gallery();
    tap(gallery, 0);
    assertTrue(playing(gallery, 0));
    tap(gallery, 0);
    assertFalse(voice(gallery, 0).isPlaying() || playing(gallery, 0));
    tap(gallery, 0);
    tap(gallery, 1);
    assertTrue(!voice(gallery, 0).isPlaying() && playing(gallery, 1));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(voice(gallery, 1).isPlaying());
  }

  @Test
  public void optionsStopPlaybackAndShareTheFile() throws Exception {
    GalleryActivity gallery = gallery();
    tap(gallery, 0);
    ShadowAlertDialog dialog = options(gallery, 0);
    assertTrue(clicked() && !playing(gallery, 0));
    // The item order matters: the other tests click index 0 to share, 1 and 2 to set a sound, and
    // 3 to delete.
    assertEquals("[Share, Set as ringtone, Set as notification, Delete]", Arrays.toString(dialog.getItems()));
    String[] types = {"audio/*", "audio/mp3"};
    for (int position = 0; position < 2; position++) {
      options(gallery, position).clickOnItem(0);
      Intent send = shared(gallery);
      assertEquals(types[position], send.getType());
      assertEquals(Uri.fromFile(new File(voice(gallery, position).getPath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
  }

  @Test
  public void setsRingtoneAndNotificationSound() throws Exception {
    GalleryActivity gallery = gallery();
    String[] flags = {Media.IS_RINGTONE, Media.IS_NOTIFICATION};
    int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION};
    for (int i = 0; i < 2; i++) {
      options(gallery, 0).clickOnItem(i + 1);
      // The i-th insert belongs to the i-th click, because the resolver records inserts in order.
      ShadowContentResolver.InsertStatement insert = shadowOf(gallery.getContentResolver()).getInsertStatements().get(i);
      assertTrue(insert.getContentValues().getAsBoolean(flags[i]));
      assertEquals(voice(gallery, 0).getPath(), insert.getContentValues().getAsString(Media.DATA));
      Uri sound = RingtoneManager.getActualDefaultRingtoneUri(gallery, types[i]);
      assertEquals(insert.getUri() + "/" + sound.getLastPathSegment(), sound.toString());
      assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Set as"));
    }
  }

  @Test
  public void deleteRemovesTheFileAfterConfirmation() throws Exception {
    GalleryActivity gallery = gallery();
    for (int left = 1; left >= 0; left--) {
      File file = new File(voice(gallery, 0).getPath());
      options(gallery, 0).clickOnItem(3);
      shadowOf(Looper.getMainLooper()).idle();
      if (left == 0) {
        // onDestroy is invoked directly, so the activity object and its views stay reachable for
        // the checks below.
        ReflectionHelpers.callInstanceMethod(gallery, "onDestroy");
      }
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // Runs one queued main-looper task, the dialog's posted click handling.
      shadowOf(Looper.getMainLooper()).runOneTask();
      Thread.sleep(100);
      // changed on the UI thread only; onDestroy empties it
      assertEquals(2 * left, list(gallery).getAdapter().getCount());
      int count = left;
      // Then waits until the list shows the remaining count and the file is gone.
      await(() -> list(gallery).getCount() == count && !file.exists());
    }
    assertEquals(View.VISIBLE, visibility(gallery, R.id.tv_no_result));
  }

  @Test
  public void backKeyOpensMain() throws Exception {
    GalleryActivity gallery = open(main(), R.id.btn_gallery, GalleryActivity.class);
    gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    started(gallery, MainActivity.class);
  }

  @Test
  public void galleryHoldsBassAndLeavingStopsPlayback() throws Exception {
    record("old.mp3", 1000000);
    ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
    assertFalse(BASS.BASS_Init(-1, 44100, 0));
    tap(gallery.get(), 0);
    gallery.pause();
    assertFalse(voice(gallery.get(), 0).isPlaying() || playing(gallery.get(), 0));
    gallery.stop().destroy();
    assertTrue(BASS.BASS_Init(-1, 44100, 0));
  }

  @Test
  public void recordsAWavThatTheGalleryListsFirstAndPlays() throws Exception {
    int[] reads = {0};
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
        Arrays.fill(buffer, offset, offset + size, (byte) ++reads[0]);
        return reads[0] <= 3 ? size : 0;
      }
    });
    RecordActivity recorder = open(main(), R.id.btn_record, RecordActivity.class);
    TextView button = recorder.findViewById(R.id.btn_record);
    button.performClick();
    assertTrue(clicked() && button.getText().equals("Stop"));
    // Waits for the fourth read, by which time all three chunks have been written, before pressing
    // Stop.
    await(() -> reads[0] > 3);
    button.performClick();

    File wav = folder.listFiles()[0];
    AudioInputStream in = AudioSystem.getAudioInputStream(wav);
    // Java Sound must read the header as exactly this format.
    assertEquals("PCM_SIGNED 44100.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian", in.getFormat().toString());
    ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    // With three chunks of n bytes the file is 3n + 44 long, so the RIFF size is 3n + 36, the byte
    // rate is 88200 (44100 Hz times 2 bytes), and the data size is 3n.
    assertEquals(wav.length() - 8 + " 88200 " + (wav.length() - 44), header.getInt(4) + " " + header.getInt(28) + " " + header.getInt(40));
    byte[] samples = in.readAllBytes();
    for (int i = 0; i < samples.length; i++) {
      // Each byte should be 1, 2 or 3, depending on which third of the data it falls in; for
      // example, with 300 bytes, byte 150 gives 1 + 450 / 300 = 2.
      assertEquals(1 + 3 * i / samples.length, samples[i]);
    }
    // Registered so the shadow player can play the new file in the gallery.
    playable(wav);
    GalleryActivity gallery = started(recorder, GalleryActivity.class);
    // The gallery lists the new recording first, shown without its .wav extension.
    assertEquals(wav.getName(), voice(gallery, 0).getName() + ".wav");
    tap(gallery, 0);
    assertTrue(playing(gallery, 0));
  }

  @Test
  public void recordsNothingWithoutStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    RecordActivity recorder = open(main(), R.id.btn_record, RecordActivity.class);
    assertEquals(recorder.getString(R.string.info_no_storage), ((TextView) recorder.findViewById(R.id.tv_status)).getText());
    assertFalse(recorder.findViewById(R.id.btn_record).isEnabled() || folder.exists());
  }
}
