// Stand-in for the Google Mobile Ads banner view (no ad SDK here): a plain View a layout can hold; loading a banner shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private f0.d_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(f0.d_2 listener) {
        this.listener = listener;
    }

    // destroy
    public void a() {
    }

    // loadAd: no ad is ever available, so the listener hears that the load failed.
    public void b(f0.g_2 request) {
        if (listener != null) listener.f(new f0.l_2());
    }

    // pause
    public void c() {
    }

    // resume
    public void d() {
    }
}
