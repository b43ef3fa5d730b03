/*
 * Base activity for the app's screens: on create it loads two Roboto typefaces from assets, and it
 * offers helpers for a short toast, one progress dialog and a confirm dialog whose positive button
 * runs a ConfirmAction. onDestroy calls releaseResources, which subclasses override to stop their
 * own work. Overrides must call super so that the progress dialog is still dismissed.
 */
package com.tormevio.funnyvoiceconverter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import unnamed.ConfirmAction;
import unnamed.SoundEffectPlayer;

/** Base of every screen. */
public class DBFragmentActivity extends AppCompatActivity {

  public Typeface titleTypeface;
  public Typeface textTypeface;
  /**
   * Both fields point to the same process-wide SoundEffectPlayer, so a sound loaded through either
   * one is shared by every screen.
   */
  public SoundEffectPlayer soundPlayer = SoundEffectPlayer.getInstance();
  public SoundEffectPlayer soundManager = soundPlayer;

  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    textTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
  }

  public void showToast(int resId) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
  }

  public void showProgressDialog() {
    // Each call replaces the reference, so dismissProgressDialog can close only the most recently
    // shown dialog.
    progressDialog = new ProgressDialog(this);
    progressDialog.show();
  }

  public void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * The cancel button has no listener, so it only closes the dialog; the action runs on the UI
   * thread when the positive button is tapped.
   */
  public void showConfirmDialog(int title, int message, int ok, int cancel, final ConfirmAction action) {
    new AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            action.perform();
          }
        }).setNegativeButton(cancel, null).show();
  }

  public void releaseResources() {
    dismissProgressDialog();
  }

  @Override
  protected void onDestroy() {
    releaseResources();
    super.onDestroy();
  }
}
