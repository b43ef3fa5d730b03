/*
 * Screen with one toggle button that records mono 16-bit PCM at 44100 Hz from the microphone into
 * a timestamped .wav file. startRecording opens an AudioRecord and starts a worker thread that
 * streams samples after a 44-byte gap, then writes the WAV header once the length is known. The
 * volatile recording flag is the only signal between the UI thread and that worker. stopRecording
 * clears the flag, waits for the worker to finish the file, then opens the gallery and finishes
 * this screen.
 */
package com.tormevio.funnyvoiceconverter;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ActivityNavigator;
import unnamed.DeviceUtils;

/** Records the microphone into a new .wav file in "voice_changer" on external storage. */
public class RecordActivity extends DBFragmentActivity implements View.OnClickListener {
  private static final int RATE = 44100;

  private Button recordButton;
  private Thread recordThread;
  /**
   * The UI thread writes this flag and the worker polls it; volatile makes the worker's loop see
   * the change.
   */
  private volatile boolean recording;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record);
    recordButton = findViewById(R.id.btn_record);
    recordButton.setOnClickListener(this);

    // Without mounted storage the button is disabled, so startRecording never runs and no folder
    // is created.
    if (!DeviceUtils.hasExternalStorage()) {
      ((TextView) findViewById(R.id.tv_status)).setText(R.string.info_no_storage);
      recordButton.setEnabled(false);
    }
  }

  @Override
  public void onClick(View v) {
    soundPlayer.play(this, R.raw.click);
    if (recording) {
      stopRecording();
    } else {
      startRecording();
    }
  }

  private void startRecording() {
    File folder = new File(Environment.getExternalStorageDirectory(), "voice_changer");
    folder.mkdirs();
    // The millisecond timestamp in the name keeps two recordings made in a row from sharing a
    // file.
    final File wav = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".wav");
    // The minimum buffer size also serves as the chunk size for each read in the loop below.
    final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
    audioRecord.startRecording();
    recording = true;

    recordThread = new Thread() {
      @Override
      public void run() {
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
          // the 44-byte header comes last, once the size is known
          out.seek(44);
          byte[] buffer = new byte[size];
          while (recording) {
            int read = audioRecord.read(buffer, 0, size);
            if (read > 0) {
              out.write(buffer, 0, read);
            }
          }
          // If the worker wrote 10584 sample bytes, the file is 10628 bytes long, so data is 10584
          // and the RIFF size field is 36 + 10584 = 10620, the file length minus 8.
          int data = (int) out.length() - 44;
          ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
          header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16);
          // Format 1 is PCM, with one channel; the byte rate is RATE times 2 bytes per mono 16-bit
          // frame, which is 88200.
          header.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2);
          // A block align of 2 and 16 bits per sample match the mono 16-bit input.
          header.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
          out.seek(0);
          out.write(header.array());
        } catch (IOException e) {
          e.printStackTrace();
        }
        // These run after the try block, so the microphone is released even when opening or
        // writing the file failed.
        audioRecord.stop();
        audioRecord.release();
      }
    };
    recordThread.start();
    recordButton.setText(R.string.title_stop);
    ((TextView) findViewById(R.id.tv_status)).setText(R.string.info_recording);
  }

  private void stopRecording() {
    recording = false;
    try {
      // Joining blocks the UI thread until the header is written, so the gallery opened next sees
      // a complete file.
      recordThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    showToast(R.string.info_saved);
    ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
        new Intent(this, GalleryActivity.class));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ActivityNavigator.navigate(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
          new Intent(this, MainActivity.class));
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void releaseResources() {
    super.releaseResources();
    // Clearing the flag lets a running worker finish its file and release the microphone when the
    // screen is destroyed before Stop is pressed.
    recording = false;
  }
}
