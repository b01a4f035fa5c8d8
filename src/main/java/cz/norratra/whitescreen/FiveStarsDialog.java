/*
 * Counts calls to showAfter in the default shared preferences and, once the count reaches the
 * given threshold and the dialog has not been turned off, shows an AlertDialog holding a five-star
 * rating bar. On Send, a rating above upperBound opens the app's store page and any other rating
 * opens a chooser for an e-mail to supportEmail. Send and Never both set a flag that stops
 * showAfter from showing the dialog again. Later only closes it, so the next showAfter call shows
 * it again. The title is read when the dialog is built and upperBound when Send is pressed, so
 * both setters must run before those points.
 */
package cz.norratra.whitescreen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Asks for a rating once showAfter has been called often enough. More stars than the upper bound
 * open the app's store page, the upper bound or fewer an e-mail to the support address.
 */
public class FiveStarsDialog {

    private static final String DISABLED = "disabled";
    private static final String SHOW_CALLS = "five_stars_calls";

    private final Context context;
    private final String supportEmail;
    private final SharedPreferences sharedPreferences;
    private String title;
    private int upperBound;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public void showAfter(int count) {
        // The counter is raised and saved on every call, even after the dialog has been turned
        // off. With showAfter(3), the first two calls show nothing and the third and every later
        // one shows the dialog, until Send or Never is pressed.
        final int calls = sharedPreferences.getInt(SHOW_CALLS, 0) + 1;
        sharedPreferences.edit().putInt(SHOW_CALLS, calls).apply();
        if (calls >= count && !sharedPreferences.getBoolean(DISABLED, false)) {
            show();
        }
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // Wrapped so that the bar keeps its own width and shows exactly five stars.
        final LinearLayout layout = new LinearLayout(context);
        layout.addView(ratingBar);
        // The neutral button has no listener, so it only dismisses the dialog and leaves the
        // counter and the flag as they are.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.rate_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The step size of 1 keeps the rating whole. With an upper bound of 4,
                        // five stars go to the store, and four stars or an untouched bar at 0 go
                        // to the e-mail chooser. An upper bound that is never set stays 0, so any
                        // star at all counts as high.
                        if (ratingBar.getRating() > upperBound) {
                            openStore();
                        } else {
                            context.startActivity(Intent.createChooser(
                                    new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)), title));
                        }
                        // Runs after either branch, so someone who has sent a rating, good or bad,
                        // is not asked again.
                        disable();
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disable();
                    }
                })
                .show();
    }

    private void openStore() {
        final String id = context.getPackageName();
        try {
            // The market scheme needs an installed store app to handle it. Without one,
            // startActivity throws ActivityNotFoundException and the web page is opened instead,
            // and nothing catches a failure of that second call.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    private void disable() {
        sharedPreferences.edit().putBoolean(DISABLED, true).apply();
    }
}
