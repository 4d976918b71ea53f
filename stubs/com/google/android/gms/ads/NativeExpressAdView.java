// Stand-in for Google Mobile Ads' NativeExpressAdView: the ad service is not served here, so this is a plain view that takes the request, logs it and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("NativeExpressAdView", "ad requested: " + request);
    }
}
