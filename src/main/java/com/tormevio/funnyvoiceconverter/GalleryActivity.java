/*
 * Lists the voice recordings saved as .mp3 or .wav files in the voice_changer folder on external
 * storage, newest first, and lets the user play them or open a per-file options menu. loadVoices
 * fills voiceFiles on a background task; the adapter, the playback methods and the delete handler
 * all share that list, and each item's playing flag drives its row, refreshed by
 * notifyDataSetChanged. Row taps go through onVoiceSelected, which keeps one AudioPlayer at a time
 * via startPlayback. The BASS audio library is set up in onCreate and freed in onDestroy.
 */
package com.tormevio.funnyvoiceconverter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;
import com.ypyproductions.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unnamed.VoiceListAdapter;
import unnamed.AudioPlayer;
import unnamed.PlaybackListener;
import unnamed.VoiceFile;
import unnamed.SoundEffectPlayer;
import unnamed.LoadVoicesTask;
import unnamed.ConfirmAction;
import unnamed.LoadCallbacks;
import unnamed.DeviceUtils;
import unnamed.TaskRunner;
import unnamed.ActivityNavigator;
import unnamed.StringUtils;

public class GalleryActivity extends DBFragmentActivity
    implements View.OnClickListener, VoiceListAdapter.VoiceItemListener {
  // constants
  public static final String TAG = GalleryActivity.class.getSimpleName();

  // layout
  private AdView adView;
  //fonts
  private Typeface lightFont;
  private Typeface regularFont;
  
  // widgets
  private Toolbar toolbar;
  private TextView emptyText;
  private ListView listView;

  // bass
  private boolean bassInitialized;

  // others
  private VoiceFile selectedVoice;
  /**
   * At most one player exists; startPlayback releases the old one before creating the next.
   */
  private AudioPlayer audioPlayer;
  /**
   * Stays null until loadVoices finds at least one file in the folder, and is cleared and nulled
   * in onDestroy.
   */
  private ArrayList<VoiceFile> voiceFiles;
  private VoiceListAdapter voiceAdapter;

  /**
   * Does nothing when the path is empty, so the previous player is kept. The caller must call
   * start, because this only prepares the player.
   */
  private void startPlayback(VoiceFile voice) {
    if (!StringUtils.isEmpty(voice.getPath())) {

      // Releasing first keeps a single native player alive when the user jumps between rows.
      if (audioPlayer != null) {
        audioPlayer.release();
        audioPlayer = null;
      }

      audioPlayer = new AudioPlayer(voice.getPath());
      audioPlayer.prepare();
      audioPlayer.setLooping(false);
      // When a clip ends, every playing flag is cleared so no row keeps showing a playing state.
      audioPlayer.setPlaybackListener(new PlaybackListener() {
        @Override
        public void onPlaybackComplete() {
          for (VoiceFile vf : voiceFiles) {
            vf.setPlaying(false);
          }

          voiceAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * Builds a list dialog whose positions match the order of R.array.list_gallery_menu.
   */
  private void showOptionsDialog(final VoiceFile voice) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.backgroundColor(getResources().getColor(R.color.white));
    builder.title(R.string.title_options);
    builder.titleColor(getResources().getColor(R.color.black_text));
    builder.items(R.array.list_gallery_menu);
    builder.contentColor(getResources().getColor(R.color.black_text));
    builder.negativeColor(getResources().getColor(R.color.pink));
    builder.dividerColor(getResources().getColor(R.color.black_secondary_text));
    
    builder.negativeText(R.string.title_cancel);

    builder.cancelable(true);
    builder.typeface(titleTypeface, lightFont);
    builder.itemsCallback(new MaterialDialog.ListCallback() {

      @Override
      public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

        // 0 shares, 1 sets the ringtone, 2 sets the notification sound and 3 asks before deleting;
        // any other index is ignored.
        if (which == 0) {
          shareVoice(voice);
        } else if (which == 1) {
          setAsRingtone(voice);
        } else if (which == 2) {
          setAsNotification(voice);
        } else if (which == 3) {
          confirmDelete(voice);
        }

      }
    });
    builder.build().show();
  }

  /**
   * Looks up the MediaStore row whose DATA column equals the absolute path and returns its _ID as
   * a string, or null when there is no match, no cursor or any exception.
   */
  private String findAudioId(String path) {

    if (path == null) {
      return null;
    }

    try {
      String[] projection = new String[] {MediaStore.Audio.Media._ID};
      String[] args = new String[] {path};
      Cursor c =
          getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
              MediaStore.Audio.Media.DATA + " = ?", args, null);
      String id = null;

      if (c != null && c.moveToFirst()) {
        id = c.getString(c.getColumnIndex(projection[0]));
      }

      // The cursor is closed whether or not a row matched; an exception before this point skips
      // the close and returns null.
      if (c != null) {
        c.close();
      }

      return id;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private void shareVoice(VoiceFile voice) {
    File f = new File(voice.getPath());

    if (!f.exists() || !f.isFile()) {
      return;
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);

    if (voice.getPath().endsWith(".mp3")) {
      shareIntent.setType("audio/mp3");
    } else {
      shareIntent.setType("audio/*");
    }

    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
    startActivity(Intent.createChooser(shareIntent, "Share Via"));
  }

  /**
   * Registers the file in MediaStore flagged as a ringtone and makes it the default ringtone.
   */
  private void setAsRingtone(VoiceFile voice) {
    File f = new File(voice.getPath());
    if (f == null || !f.isFile()) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
    values.put(MediaStore.Audio.Media.TITLE, voice.getName());
    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

    // An existing row is updated instead of inserting a second row for the same path.
    String id = findAudioId(f.getAbsolutePath());
    Uri newUri;

    if (StringUtils.isEmpty(id)) {
      newUri =
          this.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath()),
              values);
    } else {
      getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
          MediaStore.MediaColumns._ID + " = ?", new String[] {id});
      newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
    }

    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
    showToast(R.string.info_set_ringtone_successfully);
  }

  /**
   * Same steps as setAsRingtone, but flags the row IS_NOTIFICATION and sets the default
   * notification sound.
   */
  private void setAsNotification(VoiceFile voice) {
    File f = new File(voice.getPath());
    if (f == null || !f.isFile()) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
    values.put(MediaStore.Audio.Media.TITLE, voice.getName());
    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

    String id = findAudioId(f.getAbsolutePath());
    Uri newUri;

    if (StringUtils.isEmpty(id)) {
      newUri =
          this.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath()),
              values);
    } else {
      getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
          MediaStore.MediaColumns._ID + " = ?", new String[] {id});
      newUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
    }

    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
    showToast(R.string.info_set_notification_successfully);
  }

  /**
   * After the user confirms, the file is deleted on a TaskRunner thread. The list change and the
   * view refresh are posted back to the UI thread.
   */
  private void confirmDelete(final VoiceFile voice) {

    showConfirmDialog(R.string.title_confirm, R.string.info_delete_sound, R.string.title_ok, R.string.title_cancel,
        new ConfirmAction() {
          @Override
          public void perform() {
            // delete voice
            if (!StringUtils.isEmpty(voice.getPath())) {
              TaskRunner.getInstance().execute(new ConfirmAction() {
                @Override
                public void perform() {
                  File voiceFile = new File(voice.getPath());

                  if (voiceFile.exists() && voiceFile.isFile()) {
                    voiceFile.delete();
                  }

                  // The list and the adapter are changed back on the UI thread because views may
                  // only be touched there.
                  runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                      if (voiceFiles != null) {
                        voiceFiles.remove(voice);
                      }
                      // The empty message appears once the last item has been removed; the list
                      // view itself is left visible.
                      emptyText.setVisibility((voiceFiles != null && voiceFiles.size() != 0) ? View.GONE
                          : View.VISIBLE);

                      if (voiceAdapter != null) {
                        voiceAdapter.notifyDataSetChanged();
                      }
                    }
                  });
                }
              });
            }
          }
        });
  }

  /**
   * Without external storage the empty message is shown at once and no task runs.
   */
  private void loadVoices() {

    if (!DeviceUtils.hasExternalStorage()) {
      emptyText.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      return;
    }

    new LoadVoicesTask(new LoadCallbacks() {
      @Override
      public void onPreExecute() {
        showProgressDialog();
      }

      @Override
      public void doInBackground() {

        File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");

        // The folder is created on first use so that later listings find it.
        if (!folder.exists()) {
          folder.mkdirs();
        }

        File[] fs = folder.listFiles();

        // An empty or unreadable folder leaves voiceFiles untouched, so on first load it stays
        // null and onPostExecute shows the empty message.
        if (fs != null && fs.length > 0) {
          voiceFiles = new ArrayList<VoiceFile>();

          for (File f : fs) {
            String filename = f.getName();

            if (StringUtils.isEmpty(filename)) {
              continue;
            }

            if (filename.endsWith(".mp3") || filename.endsWith(".wav")) {
              // The display name drops the last extension, for example robot.v2.mp3 gives
              // robot.v2.
              String name = filename.substring(0, filename.lastIndexOf('.'));
              Date createdAt = new Date(f.lastModified());
              String path = f.getAbsolutePath();

              VoiceFile vf = new VoiceFile(name, createdAt, path);
              voiceFiles.add(vf);
            }
          }

          // newest first
          Collections.sort(voiceFiles, new Comparator<VoiceFile>() {
            @Override
            public int compare(VoiceFile lhs, VoiceFile rhs) {
              // rhs is compared to lhs, which reverses the natural order so a later modification
              // date sorts first.
              return rhs.getDate().compareTo(lhs.getDate());

            }
          });
        }
      }

      @Override
      public void onPostExecute() {
        dismissProgressDialog();
        // A folder holding only other file types produces an empty list, which is treated the same
        // as null.
        if (voiceFiles == null || voiceFiles.size() == 0) {
          emptyText.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
        } else {
        	
          emptyText.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
          
          voiceAdapter = new VoiceListAdapter(GalleryActivity.this, voiceFiles, textTypeface);
          
          voiceAdapter.setVoiceItemListener(GalleryActivity.this);
          listView.setAdapter(voiceAdapter);
          
        }
      }

    }).execute();

  } // loadVoices

  /**
   * Adds a smart banner only when the device is online; otherwise the ad area is removed from the
   * layout with GONE.
   */
  private void setupAd() {
    RelativeLayout layoutAd = findViewById(R.id.layout_ad);

    if (DeviceUtils.isOnline(this)) {
      adView = new AdView(this);
      adView.setAdUnitId("YOUR_AD_UNIT_ID");
      adView.setAdSize(AdSize.SMART_BANNER);
      layoutAd.addView(adView);

      adView.loadAd(new AdRequest.Builder().build());
    } else {
      layoutAd.setVisibility(View.GONE);
    }
  }

  private void returnToMain() {
    ActivityNavigator.navigate(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
        new Intent(this, MainActivity.class));
  }

  /**
   * Clears every playing flag before stopping so rows stop showing a playing state even if the
   * player has already finished.
   */
  private void stopPlayback() {
    for (VoiceFile vf : voiceFiles) {
      vf.setPlaying(false);
    }

    if (voiceAdapter != null) {
      voiceAdapter.notifyDataSetChanged();
    }

    if (audioPlayer != null) {
      if (audioPlayer.isPlaying()) {
        audioPlayer.stop();
      }
    }
  }

  @Override
  public void onVoiceSelected(VoiceFile voice) {

    if (selectedVoice == null || !selectedVoice.equals(voice)) {
      selectedVoice = voice;

      for (VoiceFile vf : voiceFiles) {
        vf.setPlaying(false);
      }

      voice.setPlaying(true);

      startPlayback(voice);

      // startPlayback always creates a fresh player, so seekTo(0) only matters if that player
      // already reports playing.
      if (audioPlayer != null) {
        if (audioPlayer.isPlaying()) {
          audioPlayer.seekTo(0);
        }

        audioPlayer.start();
      }

      voiceAdapter.notifyDataSetChanged();
      return;
    }

    // Stopping leaves the player allocated; the next start goes through startPlayback, which
    // releases it.
    if (voice.isPlaying()) {
      voice.setPlaying(false);

      if (audioPlayer != null) {
        audioPlayer.stop();
      }
    } else {
      for (VoiceFile vf : voiceFiles) {
        vf.setPlaying(false);
      }

      voice.setPlaying(true);

      startPlayback(voice);

      if (audioPlayer != null) {
        if (audioPlayer.isPlaying()) {
          audioPlayer.seekTo(0);
        }

        audioPlayer.start();
      }
    }

    voiceAdapter.notifyDataSetChanged();
  }

  @Override
  public void onVoiceOptions(VoiceFile voice) {
    // Playback is stopped before the dialog opens so that a shared, deleted or re-registered file
    // is not still playing.
    SoundEffectPlayer.getInstance().play(this, R.raw.click);
    stopPlayback();
    showOptionsDialog(voice);
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    toolbar = findViewById(R.id.toolbar_gallery);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // setup UI
    listView = findViewById(R.id.list_voices);
    emptyText = findViewById(R.id.tv_no_result);
    // regularFont is loaded but not used here; lightFont styles the options dialog items.
    regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    emptyText.setTypeface(textTypeface);
    
    
    // The toolbar up arrow opens RecordActivity, while the hardware back key goes to MainActivity.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	soundPlayer.play(getApplicationContext(), R.raw.click);
            ActivityNavigator.navigate(GalleryActivity.this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
                new Intent(GalleryActivity.this, RecordActivity.class));
        }
    });

    setupAd();
    initBass();
    loadVoices();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    }
  }

  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }

    if (audioPlayer != null) {
      audioPlayer.release();
    }

    if (voiceFiles != null) {
      voiceFiles.clear();
      voiceFiles = null;
    }

    // Handle 0 frees every loaded BASS plugin, then BASS_Free releases the output device set up in
    // initBass.
    BASS.BASS_PluginFree(0);
    BASS.BASS_Free();

    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed so that leaving always goes through the slide animation to MainActivity.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      returnToMain();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // stopPlayback is only worth running when a player exists.
    if (audioPlayer != null) {
      stopPlayback();
    }
  }

  public void initBass() {
    if (bassInitialized) {
      return;
    }

    // The flag is set before the attempt and reset on failure, so a later call can retry.
    bassInitialized = true;

    // Initialize default output device
    if (!BASS.BASS_Init(-1, 44100, 0)) {
      new Exception(TAG + " Can't initialize device").printStackTrace();
      bassInitialized = false;
    }
    // initialization ok, load plugin
    else {
      // The effects plugin is loaded from the app's native library directory only after the device
      // has initialized.
      BASS.BASS_PluginLoad(getApplicationInfo().nativeLibraryDir + "/libbass_fx.so", 0);
    }
  }
}
