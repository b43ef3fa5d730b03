package com.tormevio.funnyvoiceconverter;

import android.content.Context;

import unnamed.SoundEffectPlayer;

/** Loads the click sound off the UI thread, so that the first tap sounds at once. */
public class StartupTask extends Thread {
  private final Context context;

  public StartupTask(Context context) {
    // Application context, so the loading thread does not hold the activity.
    this.context = context.getApplicationContext();
  }

  @Override
  public void run() {
    SoundEffectPlayer.getInstance().load(context, R.raw.click);
  }
}
