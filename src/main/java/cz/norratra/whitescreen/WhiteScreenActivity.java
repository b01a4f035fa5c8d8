/*
 * Runs a full-screen light whose root view background shows a chosen colour, with one seek bar
 * that sets either window brightness or strobe speed. Strobe and colour-cycling runs are started
 * through strobeThread, which is built with this activity as its StrobeSupport. The public methods
 * isTorchOn, getStrobe, turnFlashOn and turnFlashOff read and paint from the shared fields strobe,
 * flashing, strobeProgress, colorTimer, color and lavaGenerator. A sleep timer finishes the
 * activity and exits the process when it runs out. Brightness, timer length and colour persist in
 * default shared preferences, ads load from button handlers, and a popup menu offers rating,
 * sharing and a store link.
 */
package cz.norratra.whitescreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;
import java.util.List;

public class WhiteScreenActivity extends AppCompatActivity implements StrobeSupport {

    /**
     * Built at construction with this activity as its StrobeSupport; each start of a run below
     * calls its run method directly after setting flashing to true.
     */
    final StrobeThread strobeThread = new StrobeThread(this);
    /**
     * True while the main seek bar sets strobe speed, false while it sets window brightness.
     */
    private boolean strobe;
    /**
     * Reported by isTorchOn; cleared to end a strobe or colour-cycling run and set to true just
     * before each run is started.
     */
    private boolean flashing;
    /**
     * Main seek bar position in strobe mode, turned into a delay by getStrobe.
     */
    private int strobeProgress;
    /**
     * Set by onStop when a run was active, so onStart can restart it.
     */
    private boolean paused;

    /**
     * Null whenever no sleep timer is running; the timer button tests this to choose between
     * starting and cancelling.
     */
    private CountDownTimer timer = null;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts calls to interstitialAd, which loads an ad on some of them.
     */
    private long interstitialCalls;
    /**
     * Non-null only while colour cycling is set to lava mode; it then decides both the painted
     * drawable and the delay in getStrobe.
     */
    private LavaGenerator lavaGenerator = null;

	/**
	 * Milliseconds per colour-cycling step, so colorTimer 4 gives 800 ms.
	 */
	public static final int MILS = 200;

    final List<Integer> strobeDelays = Arrays.asList(70, 100, 150, 220, 300, 400, 600, 900, 1300, 1800, 2400);

    private SharedPreferences sharedPreferences;
    private int color;
	private ImageButton timerBtn;
	/**
	 * Colour-cycling setting from 0 to 25, kept only in memory and starting at 0, which means off.
	 */
	private int colorTimer;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_screen);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Brightness is kept as a percentage with 100 as default, and divided by 100 because
        // window brightness takes a fraction, so 100 gives 1.0.
        final int brightness = sharedPreferences.getInt(getString(R.string.brightness), 100);
        setBrightness(brightness / 100F);

        final SeekBar seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (strobe) {
                    // The speed is set first, since a starting run reads it for its first step.
                    strobeProgress = progress;
                    // A run is started only when the bar leaves 0, for example going from 0 to 30;
                    // moving from 30 to 50 only changes strobeProgress for the run already going.
                    if (!flashing && progress > 0) {
                        flashing = true;
                        strobeThread.run();
					}
                    flashing = progress > 0;
                    // Dropping to 0 ends the run and repaints the chosen colour over whatever the
                    // last flash left.
                    if (!flashing) {
                        timerBtn.getRootView().setBackgroundColor(color);
                    }
                } else {
                    setBrightness(progress / 100F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In strobe mode the bar holds a speed, so only a brightness position is saved.
                if (!strobe) {
                    sharedPreferences.edit()
                            .putInt(getString(R.string.brightness), seekBar.getProgress())
                            .apply();
                }
            }
        });
        @SuppressLint("WrongViewCast") ImageButton menu = findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(WhiteScreenActivity.this, v);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        return optionSelected(item);
                    }
                });
                popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
                // The popup is shown through MenuPopupHelper so its icons can be forced visible,
                // which PopupMenu alone does not offer; that helper is a restricted support API,
                // hence the lint suppression.
                MenuPopupHelper menuHelper = new MenuPopupHelper(WhiteScreenActivity.this, (MenuBuilder) popupMenu.getMenu(), v);
                menuHelper.setForceShowIcon(true);
                menuHelper.show();
            }
        });
        final ImageButton brightStrobe = findViewById(R.id.bright_strobe);
        brightStrobe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // strobe is set before the bar moves, so the listener treats the new position 0 as
                // a speed and clears flashing; lava mode is dropped so strobe frames use the plain
                // colour.
                if (!strobe) {
                    strobe = true;
                    lavaGenerator = null;
                    seekBar.setProgress(0);
                    brightStrobe.setImageResource(R.drawable.ic_flash_outline);
                } else {
                    strobeProgress = 0;
                    flashing = false;
                    // strobe is cleared before the bar is moved back, so the listener applies the
                    // saved position as brightness rather than as speed.
                    strobe = false;
                    seekBar.setProgress(sharedPreferences.getInt(getString(R.string.brightness), 100));
                    brightStrobe.setImageResource(R.drawable.ic_brightness);
                    timerBtn.getRootView().setBackgroundColor(color);
                }
            }
        });
		timerBtn = findViewById(R.id.timer);
		final TextView textView = findViewById(R.id.count_down);
        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				interstitialAd();
				// A click toggles the timer: with none running it starts one from the saved
				// length, otherwise it cancels it and clears the countdown text.
				if (timer == null) {
					final int timerValue = sharedPreferences.getInt(getString(R.string.pref_timer_key), 1);
					startTimer(timerValue, textView, timerBtn);
				} else {
					timer.cancel();
					textView.setText(null);
					timerBtn.setImageResource(R.drawable.ic_timer);
					timer = null;
				}
            }
        });
        timerBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Dialog dialog = new Dialog(WhiteScreenActivity.this);
                dialog.setContentView(R.layout.seek_dialog);
                final Window window = dialog.getWindow();
				if (window != null) {
					// The banner is hidden while the bottom dialog is open; it reappears only when
					// the next banner load succeeds, through the listener on mAdView.
					mAdView.setVisibility(View.GONE);
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.gravity = Gravity.BOTTOM;
                    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // Clearing the dim flag keeps the lit screen at full strength behind the
                    // dialog.
                    wl.flags = wl.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(wl);
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                }
                dialog.show();
                final TextView dialogSeekText = dialog.findViewById(R.id.dialogSeekText);
                final int timerValue = sharedPreferences.getInt(getString(R.string.pref_timer_key), 1);
                // Timer value 0 stands for 10 seconds, any other value for that many minutes
                dialogSeekText.setText(timerValue == 0 ? 10 + getString(R.string.seconds) : timerValue + (timerValue > 1 ? getString(R.string.minutes) : getString(R.string.minute)));
                final SeekBar dialogSeek = dialog.findViewById(R.id.dialogSeek);
                dialogSeek.setProgress(timerValue);
                dialogSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        dialogSeekText.setText(progress ==
                                0 ? 10 + getString(R.string.seconds) : progress + (progress > 1 ? getString(R.string.minutes) : getString(R.string.minute)));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A running timer is cancelled first, so only the new one can end the
                        // activity.
                        if (timer != null) {
                            timer.cancel();
                        }
                        startTimer(seekBar.getProgress(), textView, timerBtn);
                        sharedPreferences.edit()
                                .putInt(getString(R.string.pref_timer_key), seekBar.getProgress()).apply();
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
						dialog.cancel();
                    }
                });
                return true;
            }
        });

		// The saved colour, white by default, is painted at once and is also the starting colour
		// of the picker.
		color = sharedPreferences.getInt(getString(R.string.screen_color), Color.WHITE);
		timerBtn.getRootView().setBackgroundColor(color);
		final ColorPickerDialog.OnColorSelectedListener colorPickerListener = new ColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int value) {
				// Outside strobe mode, picking a colour clears flashing, so isTorchOn stops
				// reporting colour cycling as on. In strobe mode flashing stays true only while the
				// bar is above 0, where a run already flashes; at 0 the next drag starts one.
				flashing = strobe && strobeProgress > 0;
				color = value;
                if (!strobe) {
                    timerBtn.getRootView().setBackgroundColor(color);
                }
				sharedPreferences.edit().putInt(getString(R.string.screen_color), color).apply();
			}
		};
		final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, color, colorPickerListener);
		ImageButton palette = findViewById(R.id.palette);
		palette.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorPickerDialog.show();
			}
		});
		ImageButton shuffle = findViewById(R.id.shuffle);
		shuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int randomColor = ColorPickerDialog.getRandomColor();
				// The listener is called directly so a random colour is handled and saved like a
				// picked one, and the picker is then synced so it opens on that colour.
				colorPickerListener.onColorSelected(randomColor);
				colorPickerDialog.setColor(randomColor);
				interstitialAd();
			}
		});
		shuffle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Colour cycling is not set up in strobe mode; the long click is still consumed.
				if (strobe) {
					return true;
				}
				final Dialog dialog = new Dialog(WhiteScreenActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.setContentView(R.layout.seek_dialog);
				final Window window = dialog.getWindow();
				if (window != null) {
					mAdView.setVisibility(View.GONE);
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.gravity = Gravity.BOTTOM;
					wl.width = WindowManager.LayoutParams.MATCH_PARENT;
					wl.flags = wl.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					window.setAttributes(wl);
					window.setBackgroundDrawableResource(android.R.color.transparent);
				}
				dialog.show();
				final TextView dialogSeekText = dialog.findViewById(R.id.dialogSeekText);
				// The maximum value 25 selects the lava mode, 0 turns color cycling off
				dialogSeekText.setText(colorTimer == 25 ? getString(R.string.lava) : colorTimer == 0 ? getString(R.string.off) : colorTimer * MILS <= 1000 ? colorTimer * MILS + getString(R.string.milliseconds) : (float) colorTimer / 5 + getString(R.string.seconds));
				final SeekBar dialogSeek = dialog.findViewById(R.id.dialogSeek);
				dialogSeek.setMax(25);
				dialogSeek.setProgress(colorTimer);
				dialogSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						dialogSeekText.setText(progress == 25 ? getString(R.string.lava) : progress == 0 ? getString(R.string.off) : progress * MILS <= 1000 ? progress * MILS + getString(R.string.milliseconds) : (float) progress / 5 + getString(R.string.seconds));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						colorTimer = seekBar.getProgress();
						// Three cases: with nothing flashing a new run starts; with a run already
						// going only lava mode is switched on or off, so no second run starts; 0
						// clears flashing.
						if (colorTimer > 0 && !flashing) {
							if (colorTimer == 25) {
								// The lava generator gets the display density and the current
								// colour when it is created, so a later colour change does not
								// reach it until the dialog is used again.
								lavaGenerator = new LavaGenerator(getResources().getDisplayMetrics().density, color);
							} else {
								lavaGenerator = null;
							}
							flashing = true;
							strobeThread.run();
						} else if (colorTimer > 0) {
							lavaGenerator = colorTimer == 25 ? new LavaGenerator(getResources().getDisplayMetrics().density, color) : null;
						} else if (colorTimer == 0) {
							flashing = false;
						}
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
						dialog.cancel();
					}
				});
				return true;
			}
		});

		new FiveStarsDialog(this, getString(R.string.email)).setTitle(getString(R.string.rate_title)).setUpperBound(4).showAfter(3);
        new ReloadAdsThread(mAdView).run();
    }

    private void startTimer(final int progress, final TextView textView, final ImageButton timerBtn) {
        // Length 0 means 10 seconds and any other value that many minutes, for example 5 gives
        // 300000 ms, ticking once per second.
        timer = new CountDownTimer(progress == 0 ? 10000 : progress * 60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final long seconds = (millisUntilFinished / 1000) % 60;
                final long minutes = (millisUntilFinished / 1000) / 60;
                // Prints minutes and seconds zero-padded, so 125000 ms left gives 02:05; from 10
                // minutes up the minutes print without padding.
                final String text = (minutes < 10 ? "0" : "")
                        + minutes + (seconds < 10 ? ":0" : ":") + seconds;
                textView.setText(text);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the activity finishes and the whole process exits.
                finish();
                System.exit(0);
            }
        };
        timer.start();
        timerBtn.setImageResource(R.drawable.ic_timer_off);
    }

	@Override
    protected void onDestroy() {
        // Cancelling stops a timer started here from exiting the process after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sets brightness for this window only, as a fraction from 0 to 1.
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }

    public void turnFlashOff() {
        // Lava mode paints a drawable from the generator; otherwise strobe mode paints colour
        // value 0, which is fully transparent, and colour cycling paints a new random colour on
        // each call.
        if (lavaGenerator != null) {
            timerBtn.getRootView().setBackground(lavaGenerator.getDrawable());
        } else {
            timerBtn.getRootView().setBackgroundColor(strobe ? 0 : ColorPickerDialog.getRandomColor());
        }
    }

    public void turnFlashOn() {
        // Only strobe mode paints the chosen colour back; in colour cycling this does nothing, so
        // the random colour from turnFlashOff stays.
        if (strobe) {
            timerBtn.getRootView().setBackgroundColor(color);
        }
    }

    public boolean isTorchOn() {
        return flashing;
    }

    public int getStrobe() {
        if (lavaGenerator != null) {
            // Lava mode uses a fixed 50 ms step regardless of the seek bar.
            return 50;
        } else {
            // Strobe speed maps progress in steps of ten onto the 11 entries of strobeDelays, e.g.
            // progress 45 gives index 4, which is 300. Any progress of 110 or more would fall
            // outside the list. Colour cycling returns colorTimer * MILS, so 3 gives 600.
            return strobe ? strobeDelays.get(strobeProgress / 10) : colorTimer * MILS;
        }
    }

    @Override
	protected void onStart() {
        super.onStart();
        // Restarts a run that onStop interrupted, setting flashing first as the other start points
        // do.
        if (paused) {
            paused = false;
            flashing = true;
            strobeThread.run();
        }
    }

    @Override
	protected void onStop() {
        super.onStop();
        // Remembers whether flashing was active and clears it, so isTorchOn reports false
        // while stopped.
        paused = flashing;
        flashing = false;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that optionSelected does not handle return false and go on to the default handling.
		return optionSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Handles items from both the popup menu and the options menu, returning true for the three
	 * known ids.
	 */
	private boolean optionSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.pref_rate_key) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			// Clears the stored disabled flag before asking the dialog to show at once.
			editor.putBoolean("disabled", false);
			editor.apply();
			new FiveStarsDialog(this, getString(R.string.email)).setTitle(getString(R.string.rate_title)).setUpperBound(4).showAfter(0);
			return true;
		}
		if (id == R.id.pref_share_key) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text ends with a store link built from this app's package name.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=" + getPackageName());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.pref_share_title)));
			return true;
		}
		if (id == R.id.pref_buy_key) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cz.norratra.screen.flashlight.pro")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cz.norratra.screen.flashlight.pro")));
			}
			return true;
		}
		return false;
	}

	// Loads an interstitial ad on every tenth call
	public void interstitialAd() {
		// The test uses the count before it is incremented, so calls 4, 14, 24 and so on load an
		// ad; the ad shows as soon as it loads, through the listener set in onCreate.
		if (interstitialCalls++ % 10 == 3) {
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
