/*
 * Ten colored bars inflated from custom_view_strength_indicator show a signal level against the
 * range minSignal to maxSignal. setSignalLevel only stores the level and the bars change only when
 * updateBars runs, so callers need both, in that order.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

// Custom signal strength indicator support view.
public class CustomStrengthIndicator extends LinearLayout {

    /**
     * Starts below minSignal, so every bar stays dim until a level is set.
     */
    int signalLevel = -200;
    /**
     * With maxSignal this gives an integer step of (-20 - -120) / 10 = 10, so bar k's threshold is
     * -120 + 10k: -110 for bar 1 up to -20 for bar 10.
     */
    int minSignal = -120;
    int maxSignal = -20;

    // FF then color.
    int colorRed = 0xFFFF0000;
    int colorOrangeRed = 0xFFFF2000;
    int colorOrange = 0xFFFF4000;
    int colorYellowOrange = 0xFFFF8000;
    int colorYellow = 0xFFFFBF00;
    int colorYellowGreen = 0xFFFFFF00;
    int colorLimeGreen = 0xFFBFFF00;
    int colorLightGreen = 0xFF80FF00;
    int colorGreen = 0xFF40FF00;
    int colorBrightGreen = 0xFF00FF00;

    /**
     * Same RGB as the bright colors but with alpha 0x22, so an unlit bar keeps a faint tint of its
     * own color.
     */
    int dimRed = 0x22FF0000;
    int dimOrangeRed = 0x22FF2000;
    int dimOrange = 0x22FF4000;
    int dimYellowOrange = 0x22FF8000;
    int dimYellow = 0x22FFBF00;
    int dimYellowGreen = 0x22FFFF00;
    int dimLimeGreen = 0x22BFFF00;
    int dimLightGreen = 0x2280FF00;
    int dimGreen = 0x2240FF00;
    int dimBrightGreen = 0x2200FF00;

    // Lights each bar whose tenth of the signal range the current level exceeds.
    void updateBars()
    {
        // Bars are looked up on every call, so the inflated layout must hold signalBar1 to
        // signalBar10; any error ends the update silently.
        try {

            TextView signalBar1 = (TextView) findViewById(R.id.signalBar1);
            TextView signalBar2 = (TextView) findViewById(R.id.signalBar2);
            TextView signalBar3 = (TextView) findViewById(R.id.signalBar3);
            TextView signalBar4 = (TextView) findViewById(R.id.signalBar4);
            TextView signalBar5 = (TextView) findViewById(R.id.signalBar5);
            TextView signalBar6 = (TextView) findViewById(R.id.signalBar6);
            TextView signalBar7 = (TextView) findViewById(R.id.signalBar7);
            TextView signalBar8 = (TextView) findViewById(R.id.signalBar8);
            TextView signalBar9 = (TextView) findViewById(R.id.signalBar9);
            TextView signalBar10 = (TextView) findViewById(R.id.signalBar10);

            // Bar 1 uses >= and the rest use >, so -110 lights bar 1 while -100 leaves bar 2 dim;
            // -75 lights bars 1 to 4, passing -80 but not -70.
            signalBar1.setBackgroundColor((signalLevel >= (minSignal + (((maxSignal - minSignal) / 10) * 1))  && signalLevel != -1 ? colorRed : dimRed));
            signalBar2.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 2))  && signalLevel != -1 ? colorOrangeRed : dimOrangeRed));
            signalBar3.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 3))  && signalLevel != -1 ? colorOrange : dimOrange));
            signalBar4.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 4))  && signalLevel != -1 ? colorYellowOrange : dimYellowOrange));
            signalBar5.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 5))  && signalLevel != -1 ? colorYellow : dimYellow));
            signalBar6.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 6)) && signalLevel != -1 ? colorYellowGreen : dimYellowGreen));
            signalBar7.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 7)) && signalLevel != -1 ? colorLimeGreen : dimLimeGreen));
            signalBar8.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 8)) && signalLevel != -1 ? colorLightGreen : dimLightGreen));
            signalBar9.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 9)) && signalLevel != -1 ? colorGreen : dimGreen));
            // Bar 10's threshold equals maxSignal, so it lights only above -20; a level of exactly
            // -1 dims every bar even though it passes all thresholds.
            signalBar10.setBackgroundColor((signalLevel > (minSignal + (((maxSignal - minSignal) / 10) * 10)) && signalLevel != -1 ? colorBrightGreen : dimBrightGreen));

        } catch (Exception e) {
        }
    }

    void setSignalLevel(int sl)
    {
        signalLevel = sl;
    }

    public CustomStrengthIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // get reference to inflator and inflate the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated bars directly under this LinearLayout, which is why
        // updateBars finds them with findViewById.
        inflater.inflate(R.layout.custom_view_strength_indicator, this, true);

    }
}
