package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the ad library's banner: an empty view that shows and fetches no ad. */
public class AdView extends View {

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {}

  public void setAdSize(AdSize adSize) {}

  public void loadAd(AdRequest request) {}

  public void destroy() {}
}
