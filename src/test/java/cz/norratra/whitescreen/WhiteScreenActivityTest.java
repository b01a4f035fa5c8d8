/*
 * Robolectric tests that work WhiteScreenActivity through its buttons, seek bars, dialogs and
 * menus. They check the window colour and brightness, the button icons, saved preferences, the
 * intents it starts and the toasts it shows. Time passes only when idle() advances the main
 * looper, so the tests can check timed flashing, colour cycling and countdowns to the millisecond.
 * Calling start() a second time builds a new activity that reads what the first one saved, which
 * is how the tests check that settings last. The helpers find views in the activity or in the
 * latest dialog, and imitate lifting a finger off a seek bar.
 */
package cz.norratra.whitescreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WhiteScreenActivityTest {

    private static final String WEB_STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * The tests read and seed the app's saved settings through these preferences, such as
     * screen_color.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private WhiteScreenActivity activity;

    private void start() {
        // setupActivity takes the activity through create, start and resume. The idle(0) after it
        // runs work posted for the current moment, such as the stub ad load's callback.
        activity = Robolectric.setupActivity(WhiteScreenActivity.class);
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task that falls
        // due, so idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static <T extends View> T inDialog(int id) {
        // Looks in the most recently shown dialog, and throws NullPointerException if no dialog
        // has been shown.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(TextView textView) {
        return textView.getText().toString();
    }

    private SeekBar bar() {
        return view(R.id.seekbar);
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private int screenColor() {
        // Throws ClassCastException when the decor background is any drawable other than a
        // ColorDrawable.
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    private int icon(int id) {
        // Gives the resource id the button's drawable was loaded from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static void release(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone only reports a change in progress. Calling onStopTrackingTouch as well
        // acts as the finger lifting, which the tests rely on for brightness being saved and for
        // seek dialogs closing.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
    }

    private static void shows(int progress, String text) {
        ((SeekBar) inDialog(R.id.dialogSeek)).setProgress(progress);
        // The label is read right after setProgress with no release, so it has to update while the
        // bar moves.
        assertEquals(text, text(inDialog(R.id.dialogSeekText)));
    }

    private Uri nextStarted() {
        // Takes the oldest started intent not yet taken, and throws NullPointerException when
        // there is none.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void startShowsTheSavedColourAndBrightness() {
        start();
        // With nothing saved, the screen is white at full brightness and the bar stands at 100.
        assertEquals(Color.WHITE, screenColor());
        assertEquals(1F, brightness(), 0);
        assertEquals(100, bar().getProgress());
    }

    @Test
    public void brightnessIsSetSavedAndAppliedAtTheNextStart() {
        start();
        release(bar(), 40);
        // Progress 40 on the bar gives a window brightness of 0.4.
        assertEquals(0.4F, brightness(), 0.001);
        start();
        assertEquals(0.4F, brightness(), 0.001);
        assertEquals(40, bar().getProgress());
    }

    @Test
    public void strobeButtonSwitchesTheBarToSpeedAndBack() {
        start();
        release(bar(), 60);
        view(R.id.bright_strobe).performClick();
        assertEquals(R.drawable.ic_flash_outline, icon(R.id.bright_strobe));
        // In strobe mode the same bar sets the speed and starts at 0. Leaving strobe mode brings
        // back the saved brightness of 60, shown as 0.6.
        assertEquals(0, bar().getProgress());
        view(R.id.bright_strobe).performClick();
        assertEquals(R.drawable.ic_brightness, icon(R.id.bright_strobe));
        assertEquals(0.6F, brightness(), 0.001);
        assertEquals(Color.WHITE, screenColor());
    }

    @Test
    public void strobeFlashesAColourPickedAtZeroAtTheChosenSpeedStopsAtZeroAndPauses() {
        // A controller is kept so the activity can be paused, stopped and started again later in
        // the test.
        final ActivityController<WhiteScreenActivity> controller = Robolectric.buildActivity(WhiteScreenActivity.class).setup();
        activity = controller.get();
        view(R.id.bright_strobe).performClick();
        view(R.id.shuffle).performClick();
        // The tap on shuffle has saved a random colour. The default of 0 is used only if nothing
        // was saved.
        final int color = preferences.getInt("screen_color", 0);
        // Speed 45 keeps the colour on until 299 ms, and it turns to the off value 0 at 300 ms.
        bar().setProgress(45);
        assertEquals(color, screenColor());
        idle(299);
        assertEquals(color, screenColor());
        idle(1);
        assertEquals(0, screenColor());

        // While the activity is paused and stopped, the screen stays where it was. After start the
        // colour is back, and it goes off again 300 ms later.
        controller.pause().stop();
        idle(900);
        assertEquals(0, screenColor());
        controller.start();
        assertEquals(color, screenColor());
        idle(300);
        assertEquals(0, screenColor());

        // Speed 0 stops the flashing and leaves the colour on.
        bar().setProgress(0);
        idle(900);
        assertEquals(color, screenColor());
    }

    @Test
    public void timerTapStartsTheSavedCountdownAndASecondTapCancelsIt() {
        start();
        // The timer text is read after idle(0), once the countdown's first update has run. "01:00"
        // comes from the saved default, and a second tap clears the text and restores the icon.
        view(R.id.timer).performClick();
        idle(0);
        assertEquals("01:00", text(view(R.id.count_down)));
        assertEquals(R.drawable.ic_timer_off, icon(R.id.timer));
        view(R.id.timer).performClick();
        assertEquals("", text(view(R.id.count_down)));
        assertEquals(R.drawable.ic_timer, icon(R.id.timer));
    }

    @Test
    public void timerLongPressChoosesSavesAndStartsTheTimer() {
        start();
        view(R.id.timer).performLongClick();
        // Seek positions map to times: 0 is 10 seconds, 1 is 1 minute, 5 is 5 minutes.
        shows(1, "1 minute");
        shows(5, "5 minutes");
        shows(0, "10 seconds");
        release(inDialog(R.id.dialogSeek), 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing the dialog takes a few frames, so the first tick may already be under 10 s.
        assertTrue(text(view(R.id.count_down)).matches("00:(10|09)"));
        // The default of 1 passed to getInt differs from the expected 0, so the test fails unless
        // position 0 was really saved.
        assertEquals(0, preferences.getInt(activity.getString(R.string.pref_timer_key), 1));
    }

    @Test
    public void colourCyclingChangesColourUntilReleasedAtZeroAndIsLockedInStrobeMode() {
        start();
        view(R.id.shuffle).performLongClick();
        // Positions map to speeds: 0 is Off, 5 is 1000 ms, 6 is 1.2 seconds and 25 is Lava.
        shows(0, "Off");
        shows(5, "1000 ms");
        shows(6, "1.2 seconds");
        shows(25, "Lava");
        release(inDialog(R.id.dialogSeek), 1);
        int last = screenColor();
        for (int step = 0; step < 3; step++) {
            idle(400);
            // Java evaluates arguments left to right, so the old colour is compared with the new
            // one while last is updated in the same step.
            assertNotEquals(last, last = screenColor());
        }

        view(R.id.shuffle).performLongClick();
        // Releasing the bar at 0 stops the cycling, so the colour stays the same through the next
        // 2 s.
        release(inDialog(R.id.dialogSeek), 0);
        idle(2000);
        assertEquals(last, screenColor());

        final Dialog dialog = ShadowDialog.getLatestDialog();
        view(R.id.bright_strobe).performClick();
        view(R.id.shuffle).performLongClick();
        // In strobe mode a long press opens no new dialog, so the latest dialog is still the one
        // from before.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lavaDrawsMovingBlobsOfTheChosenColourUntilReleasedAtZero() {
        // Native graphics make pixels() return real colours. Blob centres should come out exactly
        // this colour, and the background should be each channel divided by 3, which is rgb(80,
        // 30, 10).
        final int color = Color.rgb(240, 90, 30);
        preferences.edit().putInt("screen_color", color).commit();
        start();
        view(R.id.shuffle).performLongClick();
        release(inDialog(R.id.dialogSeek), 25);
        idle(50);
        final int[] first = pixels();
        idle(100);
        // Two frames taken 100 ms apart must differ, which proves the blobs move.
        assertFalse(Arrays.equals(first, pixels()));
        assertTrue(Arrays.stream(first).anyMatch(pixel -> pixel == color));
        assertTrue(Arrays.stream(first).anyMatch(pixel -> pixel == Color.rgb(80, 30, 10)));

        view(R.id.shuffle).performLongClick();
        release(inDialog(R.id.dialogSeek), 0);
        final int[] last = pixels();
        idle(500);
        // Once lava is released at 0, the picture taken at once and the one taken 500 ms later
        // must match.
        assertArrayEquals(last, pixels());
    }

    /**
     * Draws the decor view into a new bitmap and returns its pixels row by row, with a stride of
     * one bitmap width.
     */
    private int[] pixels() {
        final View root = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void pressOk() {
        // Presses the positive button of the latest alert dialog, then runs any work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void paletteColourFillsTheScreenAndIsSaved() {
        start();
        view(R.id.palette).performClick();
        // In the stub picker, child 0 is the colour swatch and children 1 to 3 are the red, green
        // and blue sliders.
        final ViewGroup picker = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((SeekBar) picker.getChildAt(1)).setProgress(0x33);
        ((SeekBar) picker.getChildAt(2)).setProgress(0x66);
        ((SeekBar) picker.getChildAt(3)).setProgress(0x99);
        pressOk();
        // The slider values 0x33, 0x66 and 0x99, made opaque, give 0xFF336699.
        assertEquals(0xFF336699, screenColor());
        start();
        assertEquals(0xFF336699, screenColor());
    }

    @Test
    public void shuffleFillsTheScreenWithARandomColourThatIsSavedAndPicked() {
        start();
        view(R.id.shuffle).performClick();
        final int color = screenColor();
        // A random colour can be white, about once in 16.7 million runs.
        assertNotEquals(Color.WHITE, color);
        view(R.id.palette).performClick();
        // The picker opens on the current colour, so pressing OK without changing anything keeps
        // the shuffled colour.
        pressOk();
        assertEquals(color, screenColor());
        start();
        assertEquals(color, screenColor());
    }

    /**
     * FiveStarsDialog wraps its RatingBar in a LinearLayout, so the bar is child 0 of the dialog's
     * view.
     */
    private void rate(int stars) {
        ((RatingBar) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setRating(stars);
        pressOk();
    }

    @Test
    public void rateDialogComesUpAtTheThirdStartAndFromTheMenuAfterNeverAndSendsByStars() {
        start();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        final AlertDialog never = ShadowAlertDialog.getLatestAlertDialog();
        never.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        start();
        assertSame(never, ShadowAlertDialog.getLatestAlertDialog());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.pref_rate_key));
        rate(5);
        // By default Robolectric does not check for a handling activity, so the market intent is
        // recorded and the web fallback is not used.
        assertEquals(Uri.parse("market://details?id=cz.norratra.whitescreen"), nextStarted());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.pref_rate_key));
        rate(4);
        // The e-mail intent is wrapped in a chooser, which carries it in EXTRA_INTENT.
        final Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:support@example.com"), email.getData());
    }

    @Test
    public void popupMenuSharesTheStoreLink() {
        start();
        view(R.id.menu).performClick();
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, list.getAdapter().getCount());
        // The popup menu shows three entries, and the second (position 1) shares a chooser around
        // a text/plain intent.
        list.performItemClick(list, 1, 1);
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text) + WEB_STORE + "cz.norratra.whitescreen", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buyOpensTheProAppsMarketPageOrElseItsWebPage() {
        start();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.pref_buy_key)));
        assertEquals(Uri.parse("market://details?id=cz.norratra.screen.flashlight.pro"), nextStarted());
        final Uri web = Uri.parse(WEB_STORE + "cz.norratra.screen.flashlight.pro");
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // Once activity checking is on, the market intent has no handler and throws
        // ActivityNotFoundException, so only the web address registered for the browser can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.pref_buy_key));
        assertEquals(web, nextStarted());
    }

    @Test
    public void bannerShowsWhenLoadedAndAfterADialogAndAnInterstitialOnTheFourthTap() {
        start();
        // The banner shows once the stub ad load has reported, hides while a seek dialog is open,
        // and shows again when the dialog closes.
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        view(R.id.shuffle).performLongClick();
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        release(inDialog(R.id.dialogSeek), 0);
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());

        // No toast may appear before any of the four taps. The stub interstitial's "Ad" toast may
        // appear only after the fourth tap.
        for (int tap = 1; tap <= 4; tap++) {
            assertEquals(0, ShadowToast.shownToastCount());
            view(R.id.shuffle).performClick();
            idle(0);
        }
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }
}
