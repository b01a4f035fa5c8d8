// Replacement for the com.chiralcode.colorpicker library, which no registry here serves, written
// from WhiteScreenActivity's calls only: three sliders choose red, green and blue, a swatch shows
// the colour as it changes, and OK hands it to the listener.
package com.chiralcode.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Random;

public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final Random RANDOM = new Random();

    private final SeekBar[] sliders = new SeekBar[3];
    private final View swatch;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener onColorSelectedListener) {
        super(context);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        layout.addView(swatch, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = new SeekBar(context);
            sliders[i].setMax(255);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    swatch.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(sliders[i]);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onColorSelectedListener.onColorSelected(getColor());
            }
        });
        setColor(initialColor);
    }

    public void setColor(int color) {
        sliders[0].setProgress(Color.red(color));
        sliders[1].setProgress(Color.green(color));
        sliders[2].setProgress(Color.blue(color));
        swatch.setBackgroundColor(getColor());
    }

    private int getColor() {
        return Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
    }

    public static int getRandomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }
}
