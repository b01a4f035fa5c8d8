/*
 * Builds the frames of a lava-lamp animation. The constructor picks a random horizontal place,
 * phase and radius for each of five blobs. Each getDrawable call returns a new Drawable tied to
 * the next frame number, and that Drawable paints the dark background and then each blob at a
 * height given by a sine of the frame. The caller animates by swapping in a fresh drawable. Alpha
 * and colour filters set on any one drawable go to the shared Paint, so they change every frame
 * after it.
 */
package cz.norratra.whitescreen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * A lava lamp in one colour: round blobs of that colour drift up and down over a darker shade of
 * it. Each getDrawable() call gives the next frame.
 */
public class LavaGenerator {

    private static final int BLOBS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int background;
    private final float[] left = new float[BLOBS];
    private final float[] phase = new float[BLOBS];
    private final float[] radius = new float[BLOBS];
    private int frame;

    public LavaGenerator(float density, int color) {
        paint.setColor(color);
        // Each channel is cut to a third by integer division, and Color.rgb makes the result
        // opaque. For example, rgb(240, 90, 30) gives rgb(80, 30, 10), which the tests look for.
        background = Color.rgb(Color.red(color) / 3, Color.green(color) / 3, Color.blue(color) / 3);
        final Random random = new Random();
        for (int i = 0; i < BLOBS; i++) {
            left[i] = random.nextFloat();
            phase[i] = random.nextFloat() * 2 * (float) Math.PI;
            // Gives 40 to 89 density-independent units, which become pixels once multiplied by the
            // screen density.
            radius[i] = (40 + random.nextInt(50)) * density;
        }
    }

    public Drawable getDrawable() {
        // The frame number is captured when the drawable is made, so redrawing one drawable
        // repeats the same frame.
        final int step = frame++;
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                final Rect bounds = getBounds();
                canvas.drawColor(background);
                for (int i = 0; i < BLOBS; i++) {
                    // Each blob swings on its own sine; later blobs swing slower.
                    final double angle = phase[i] + step * 0.03 / (i + 1);
                    // x is a stored fraction of the width. The centre's y moves between 10% and
                    // 90% of the height, because 0.5 ± 0.4 × sin(angle) stays in that range; sin =
                    // 1 puts it at 0.9 × height.
                    canvas.drawCircle(bounds.left + left[i] * bounds.width(),
                            bounds.top + bounds.height() * (0.5f + 0.4f * (float) Math.sin(angle)), radius[i], paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // The opaque background colour fills the whole canvas first, so nothing behind the
                // drawable shows through.
                return PixelFormat.OPAQUE;
            }
        };
    }
}
