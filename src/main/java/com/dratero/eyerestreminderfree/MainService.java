/*
 * Keeps two overlay windows, a full-screen cover and a small draggable time bar, and drives them
 * through a repeating viewing/rest cycle timed from restStartTime. tick finds where the current
 * time falls in the cycle and sets phase, coverAlpha, barAlpha and secondsRemaining. It posts
 * runnables to the main looper to apply these values and moves its Timer between 10 s, 30 ms and
 * 500 ms periods. applySettings reads the shared "Preferences" file on create and on every change,
 * and the service stops itself once "general_on" is false. Dragging the bar moves it to the
 * nearest screen side and saves that side; a short tap ends the rest early.
 */
package com.dratero.eyerestreminderfree;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;

public class MainService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {
	SharedPreferences preferences;
	WindowManager windowManager;
	AutoFillTextView titleView, remainTimeView, subtitleView;
	View screenCover;
	ProgressBlocksView timeBar;
	/**
	 * Set by updateScreenSize. The edge values are 40% and the zone values 30% of the current
	 * width and height.
	 */
	float edgeX, edgeY, zoneX, zoneY, aspectRatio, screenWidthF;
	// Bar sides: 1 = right, 2 = left, 3 = top, 4 = bottom.
	int portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, screenWidth, screenHeight,
		coverColor, coverVisibility, phase, barLength, barThickness, orientation, lastOrientation,
		barSide, savedBarSide, lastBarSide;
	/**
	 * coverAlpha and barAlpha run from 0 to 1. phase (0–3) sets the bar thickness in steps.
	 */
	float barPosition, savedBarPosition, maxCoverOpacity, coverAlpha, barAlpha;
	boolean barVisible, vibrateAlarm, screenCoverUsed, notificationShown;
	Vibrator vibrator;
	Timer timer;
	/**
	 * restStartTime is -1 after a tap ends the rest. currentPeriod is -1 while no timer is
	 * scheduled.
	 */
	long touchDownTime, restStartTime, currentPeriod, secondsRemaining;
	/**
	 * Cycle bounds in ms from restStartTime, set in applySettings. With the default settings:
	 * viewingTime 180000, viewingEndTime 183000, cycleEnd 190000, countdownStart 188000,
	 * viewingStep 60000 and countdownStep 666.
	 */
	int viewingTime, viewingStep, viewingEndTime, countdownStart, countdownStep, cycleEnd;
	Handler mainHandler;
	
	Runnable phaseRunnable = new ServiceUpdateTask(this);
	Runnable barAlphaRunnable = new ServiceInvalidateTask(this);
	Runnable coverRefreshRunnable = new ServiceDisplayUpdateTask(this);
	
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	/**
	 * -1 marks orientation and side as unknown, so the first updateScreenSize computes the sizes.
	 * The handler lets code on other threads, such as a Timer's, post view work to the main
	 * thread.
	 */
	public MainService() {
		orientation = -1; lastOrientation = -1;
		barSide = savedBarSide = lastBarSide = -1;
		mainHandler = new Handler(Looper.getMainLooper());
		coverVisibility = View.GONE;
		coverAlpha = 0;
		barAlpha = 1;
		phase = 0;
		currentPeriod = -1;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Moves value by offset for each step from requested to current. For example, offsetFrom(2, 3,
	 * 1, 0.2) = 1 + 0.2 = 1.2, while requested 1 gives 0.8.
	 */
	public float offsetFrom(int current, int requested, float value, float offset) {
		return value - (current - requested) * offset;
	}
	public void loadSideSettings() {
		// Puts the same value in the current, saved and last fields, so saveSide sees no change
		// until the bar is dragged. The defaults are the left side and position 0.
		barSide = savedBarSide = lastBarSide = preferences.getInt("time_bar_side",
			2);
		barPosition = savedBarPosition = preferences.getFloat("time_bar_relative_position",
			0F);
	}
	public void startTimer(long period) {
		// Replaces the timer only when the period changes, so tick can ask for the same period on
		// every run without resetting the schedule. A new timer fires at once, with delay 0.
		if (currentPeriod != period) {
			cancelTimer();
			currentPeriod = period;
			ServiceTimerTask timerTask = new ServiceTimerTask(this);
		    timer = new Timer();
		    timer.schedule(timerTask, 0, period);
		}
	}
	public boolean isInCenter(float x, float y) {
		// True when the point lies in the central area, away from every screen edge.
		return (x > edgeX && x < screenWidth - edgeX && y > edgeY) & (y < screenHeight - edgeY);
	}
	public boolean applySettings(boolean force) {
		// Returns false without changing anything when the reminder is off. Both callers then stop
		// the service.
		if (preferences.getBoolean("general_on", true)) {
			boolean showNotification = preferences.getBoolean("notification_show", true);
			// The notification icon is always shown from API 18 on.
			if (Build.VERSION.SDK_INT >= 18) {
				showNotification = true;
			}
			// The foreground notification is rebuilt only when its setting changes or when forced.
			// Icon 0 is passed when the user turned it off.
			if (notificationShown != showNotification || force) {
				notificationShown = showNotification;
				Notification notification = new Notification(
					notificationShown? R.drawable.ic_notification:0,
					getString(R.string.ticker_text),
					System.currentTimeMillis());
				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(this, getString(R.string.app_name),
					getString(R.string.notification_text), pendingIntent);
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(1, notification);
			}
			// Durations are stored as strings of milliseconds. A non-numeric value makes parseInt
			// throw.
			viewingTime = Integer.parseInt(preferences.getString("time_period_viewing_time", "180000"));
			// The cover fades in over 3 s after viewing ends and fades out over the last 2 s of
			// the rest.
			viewingEndTime = viewingTime + 3000;
			cycleEnd = viewingTime + Integer.parseInt(preferences.getString("time_period_rest_time", "10000"));
			countdownStart = cycleEnd - 2000;
			// viewingStep splits viewing into three bar growth steps. countdownStep is 2000 / 3,
			// which integer division makes 666.
			viewingStep = viewingTime/3;
			countdownStep = (cycleEnd - countdownStart)/3;
			barVisible = preferences.getBoolean("time_bar_show", true);
			// Size level 2 gives factor 1, and each level above or below adds or removes 0.2.
			float barSize = offsetFrom(2,
				Integer.parseInt(preferences.getString("time_bar_size", "2")),
				1F,
				0.2F);
			// The bar is 4% of the screen diagonal times the factor. For example, 1080x1920 gives
			// a diagonal of about 2203, a length of 88 and a thickness of 26.
			barLength = (int) (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) * 0.04f * barSize);
			barThickness = (int) (barLength * 0.3f);
			timeBar.setHeightFromSide(barThickness);
			updateBarSize();
			float barOpacity = Float.parseFloat(preferences.getString("time_bar_opacity", "70.0"));
			timeBar.setOpacity(barOpacity / 100f);
			timeBar.invalidate();
			screenCoverUsed = preferences.getBoolean("screen_cover_use", true);
			// Turning the cover off hides it at once. Turning it on waits for tick to show it.
			if (!screenCoverUsed) {
				coverVisibility = View.GONE;
				screenCover.setVisibility(coverVisibility);
			}
			coverColor = preferences.getInt("screen_cover_color", Color.WHITE);
			screenCover.setBackgroundColor(coverColor);
			// Opacity settings are percentage strings, so "90.0" becomes 0.9.
			maxCoverOpacity = Float.parseFloat(preferences.getString("screen_cover_max_opacity", "90.0")) / 100f;
			vibrateAlarm = preferences.getBoolean("etc_enable_vibration_alarm", false);
			return true;
		} else {
			return false;
		}
	}
	public void saveSide() {
		// Writes only when the side or position differs from the last saved values. preferences is
		// null after onDestroy clears it. Each commit triggers onSharedPreferenceChanged, which
		// reruns applySettings.
		if (barSide != savedBarSide || barPosition != savedBarPosition) {
			savedBarSide = barSide;
			savedBarPosition = barPosition;
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("time_bar_side", barSide);
				editor.putFloat("time_bar_relative_position", barPosition);
				editor.commit();
			}
		}
	}
	public boolean updateSide(float x, float y) {
		// The screen's two diagonals divide it into four triangles. aspectY > x means the point is
		// below the top-left to bottom-right diagonal, and screenWidthF - aspectY > x means it is
		// above the other diagonal. Inside the corner zones, the previous perpendicular side is
		// kept so the bar does not flip. For example, on a 1000x2000 screen, (100, 1000) gives 500
		// > 100 and 500 > 100, with y outside both zones, so the side is 2.
		float aspectY = aspectRatio * y;
		if (aspectY > x) {
			if (screenWidthF - aspectY > x) {
				if ((y < zoneY || y > screenHeight - zoneY) && (lastBarSide == 3 ||
					lastBarSide == 4)) {
					barSide = lastBarSide;
				} else {
					barSide = 2;
				}
			} else {
				if ((x < zoneX || x > screenWidth - zoneX) && (lastBarSide == 2 ||
					lastBarSide == 1)) {
					barSide = lastBarSide;
				} else {
					barSide = 4;
				}
			}
		} else {
			if (screenWidthF - aspectY > x) {
				if ((x < zoneX || x > screenWidth - zoneX) && (lastBarSide == 2 ||
					lastBarSide == 1)) {
					barSide = lastBarSide;
				} else {
					barSide = 3;
				}
			} else {
				if ((y < zoneY || y > screenHeight - zoneY) && (lastBarSide == 3 ||
					lastBarSide == 4)) {
					barSide = lastBarSide;
				} else {
					barSide = 1;
				}
			}
		}
		// Returns true only when the side actually changed.
		if (lastBarSide != barSide) {
			lastBarSide = barSide;
			return true;
		} else {
			return false;
		}
	}
	public float computeRelativePosition(float x, float y) {
		// Gives the offset along the bar's side as a fraction of the screen: -0.5 at the top or
		// left, 0 at the middle, +0.5 at the far end. An unknown side (-1) uses y.
		switch (barSide) {
		case 4:
		case 3:
			return x/screenWidth - 0.5f;
		case 2:
		case 1:
		default:
			return y/screenHeight - 0.5f;
		}
	}
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Resetting currentPeriod makes the next startTimer schedule a timer for any period.
		currentPeriod = -1;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);
		WindowManager.LayoutParams params;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The screen size must be known before applySettings computes the bar length.
		updateScreenSize();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		timeBar = new ProgressBlocksView(this);
		screenCover = layoutInflater.inflate(R.layout.screen_cover, null);
		titleView = (AutoFillTextView) screenCover.findViewById(R.id.screen_cover_title);
		remainTimeView = (AutoFillTextView) screenCover.findViewById(R.id.screen_cover_remain_time);
		subtitleView = (AutoFillTextView) screenCover.findViewById(R.id.screen_cover_subtitle);
		timeBar.setService(this);
		titleView.setService(this);
		remainTimeView.setService(this);
		subtitleView.setService(this);
		timeBar.setOnTouchListener(this);
		screenCover.setVisibility(View.GONE);
		// The cover fills the screen but takes neither focus nor touches, so input reaches the
		// apps beneath it.
		params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			PixelFormat.TRANSLUCENT);
		windowManager.addView(screenCover, params);
		timeBar.setContentDescription(getString(R.string.time_bar));
		// The bar starts at 0x0 and gets its size from updateBarSize. FLAG_NOT_TOUCH_MODAL passes
		// touches outside the bar to the windows behind it.
		params = new WindowManager.LayoutParams(
			0,
			0,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
		windowManager.addView(timeBar, params);
		loadSideSettings();
		// The settings load here needs both windows to be added first, because updateBarSize reads
		// the bar's layout params.
		if (!applySettings(true)) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
        	stopSelf();
        }
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(screenReceiver, intentFilter);
        updateBarLayout();
        updateBarSize();
        // Starts a viewing period now. The new timer fires at once.
        restStartTime = System.currentTimeMillis();
    	startTimer(10000);
	}
	
	public void hideCover() {
		// restStartTime = -1 makes the next tick treat the cycle time as 0, which restarts viewing
		// from that moment.
		barAlpha = 1;
		restStartTime = -1;
		if (coverVisibility != View.GONE || coverAlpha != 0) {
			coverVisibility = View.GONE;
			coverAlpha = 0;
			// Keeps the cover colour but sets its alpha to 0.
			screenCover.setBackgroundColor(Color.argb(
				(int) (coverAlpha * maxCoverOpacity),
				(coverColor >> 16) & 0xFF,
				(coverColor >> 8) & 0xFF,
				coverColor & 0xFF));
			screenCover.setVisibility(coverVisibility);
		}
		if (phase != 0) {
			phase = 0;
			updateBarSize();
		}
	}
	@TargetApi(13)
	public boolean updateScreenSize() {
		orientation = getResources().getConfiguration().orientation;
		if (lastOrientation != orientation) {
			switch (orientation) {
			default:
				if (portraitWidth == 0 || portraitHeight == 0) {
					try { // API 13 +
				        Point size = new Point();
				        windowManager.getDefaultDisplay().getSize(size);
				        portraitWidth = size.x;
				        portraitHeight = size.y;
					} catch (NoSuchMethodError ex) { // API 12-
						Display display = windowManager.getDefaultDisplay();
						portraitWidth = display.getWidth();
						portraitHeight = display.getHeight();
					}
				}
				screenWidth = portraitWidth;
				screenHeight = portraitHeight;
				aspectRatio = (float) portraitWidth / portraitHeight;
				screenWidthF = portraitWidth;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (landscapeWidth == 0 || landscapeHeight == 0) {
					try {
				        Point size = new Point();
				        windowManager.getDefaultDisplay().getSize(size);
				        landscapeWidth = size.x;
				        landscapeHeight = size.y;
					} catch (NoSuchMethodError ex) {
						Display display = windowManager.getDefaultDisplay();
						landscapeWidth = display.getWidth();
						landscapeHeight = display.getHeight();
					}
				}
				screenWidth = landscapeWidth;
				screenHeight = landscapeHeight;
				aspectRatio = (float) landscapeWidth / landscapeHeight;
				screenWidthF = landscapeWidth;
			}
			edgeX = screenWidth * 0.4f;
			edgeY = screenHeight * 0.4f;
			zoneX = screenWidth * 0.3f;
			zoneY = screenHeight * 0.3f;
			lastOrientation = orientation;
			return true;
		} else {
			return false;
		}
	}
	public void updateBarLayout() {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams)
			timeBar.getLayoutParams();
		switch (barSide) {
		case 2:
			// Window margins are fractions of the screen size, so barPosition can be used as a
			// margin directly.
			params.horizontalMargin = 0;
			params.verticalMargin = barPosition;
			params.gravity = Gravity.LEFT;
			break;
		case 3:
			params.horizontalMargin = barPosition;
			params.verticalMargin = 0;
			params.gravity = Gravity.TOP;
			break;
		case 4:
			params.horizontalMargin = barPosition;
			params.verticalMargin = 0;
			params.gravity = Gravity.BOTTOM;
			break;
		case 1:
		default:
			params.horizontalMargin = 0;
			params.verticalMargin = barPosition;
			params.gravity = Gravity.RIGHT;
			break;
		}
		windowManager.updateViewLayout(timeBar, params);
	}
	
	public void updateBarSize() {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams)
			timeBar.getLayoutParams();
		// Thickness grows with phase. For example, phase 0 makes the bar 0 thick and phase 3 makes
		// it three times barThickness. A hidden bar becomes 0x0.
		if (barVisible) {
			switch (barSide) {
			case 4:
			case 3:
				params.width = barLength;
				params.height = barThickness * phase;
				break;
			case 2:
			case 1:
			default:
				params.width = barThickness * phase;
				params.height = barLength;
				break;
			}
		} else {
			params.width = 0;
			params.height = 0;
		}
		windowManager.updateViewLayout(timeBar, params);
	}
	
	@Override
	public void onDestroy() {
		cancelTimer();
		// Saves the dragged side before preferences is cleared, because saveSide needs it.
		saveSide();
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			preferences = null;
		} if (timeBar != null) {
			windowManager.removeView(timeBar);
			timeBar = null;
		} if (screenCover != null) {
			windowManager.removeView(screenCover);
			screenCover = null;
		}
		stopForeground(true);
		unregisterReceiver(screenReceiver);
    	super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (!applySettings(false)) {
        	sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        	stopSelf();
        }
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to restart the service after it is killed.
		return START_STICKY;
	}
	
	public void tick() {
		int nextPhase;
	    long cycleTime = System.currentTimeMillis() - restStartTime;
	    // A negative elapsed time, or a start cleared to -1, counts as 0, which falls into the
	    // restart branch.
	    if (cycleTime < 0 || restStartTime == -1) {
	    	cycleTime = 0;
	    }
	    if (cycleTime != 0 && cycleTime <= cycleEnd) {
			// With the defaults, at 120000 the loop passes 60000 and 120000 but not 180000, giving
			// phase 2.
			if (cycleTime < viewingTime) {
				nextPhase = 0;
				for (long phaseTime = viewingStep;
						nextPhase < 3 && (cycleTime >= phaseTime);
						phaseTime = phaseTime + viewingStep, nextPhase++) {}
				startTimer(10000);
			} else if (cycleTime < viewingEndTime) {
				nextPhase = 3;
				if (screenCoverUsed) {
					coverVisibility = View.VISIBLE;
					coverAlpha = (float) (cycleTime - viewingTime)/(viewingEndTime - viewingTime);
					secondsRemaining = (cycleEnd - cycleTime + 999)/1000;
					mainHandler.post(coverRefreshRunnable);
				}
				startTimer(30);
			} else if (cycleTime >= countdownStart) {
				nextPhase = 2;
				// Counts phase down from 2 to 0 over the last 2 s. At 188700, 188666 is passed, giving
				// 1. Cover and bar fade out in step.
				for (long phaseTime = countdownStart + countdownStep;
						(nextPhase > 0) && (cycleTime >= phaseTime);
						phaseTime = phaseTime + countdownStep, nextPhase--) {}
				if (screenCoverUsed) {
					coverVisibility = View.VISIBLE;
					coverAlpha = 1 -
						(float) (cycleTime - countdownStart)/(cycleEnd - countdownStart);
					secondsRemaining = (cycleEnd - cycleTime + 999)/1000;
					mainHandler.post(coverRefreshRunnable);
				}
				if (barVisible) {
					barAlpha = 1 -
						(float) (cycleTime - countdownStart)/(cycleEnd - countdownStart);
					mainHandler.post(barAlphaRunnable);
				}
				startTimer(30);
			} else {
				nextPhase = 3;
				if (screenCoverUsed) {
					if (coverVisibility != View.VISIBLE || coverAlpha != 1) {
						coverVisibility = View.VISIBLE;
						coverAlpha = 1;
					}
					secondsRemaining = (cycleEnd - cycleTime + 999)/1000;
					mainHandler.post(coverRefreshRunnable);
				}
				startTimer(500);
			}
	    } else {
	    	// Only a cycle that ran past cycleEnd vibrates (350 ms). A zero cycle time resets
	    	// without the alarm.
	    	if (cycleTime > cycleEnd) {
		    	if (vibrateAlarm) {
		    		if (vibrator == null) {
		    			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    		} if (vibrator != null) {
		    			vibrator.vibrate(350);
		    		}
		    	}
	        }
	    	if (coverVisibility != View.GONE || coverAlpha != 0) {
	    		coverVisibility = View.GONE;
	    		coverAlpha = 0;
				mainHandler.post(coverRefreshRunnable);
			}
	    	barAlpha = 1;
	        restStartTime = System.currentTimeMillis();
	    	startTimer(10000);
	    	nextPhase = 0;
	    }
		// A phase change saves the side, which is written only if the bar moved, and posts a bar
		// update.
		if (phase != nextPhase) {
	        phase = nextPhase;
	        saveSide();
	        if (barVisible) {
		        mainHandler.post(phaseRunnable);
	        }
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// A press of 150 ms or less that ends in ACTION_UP counts as a tap and ends the rest.
		// Moves after 150 ms drag the bar. Returning false lets the view's own touch handling run
		// as well.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		long currentTime = System.currentTimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownTime = currentTime;
		} else if (action == MotionEvent.ACTION_UP) {
			if (currentTime - touchDownTime <= 150) {
				if (v == timeBar) {
					hideCover();
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (currentTime - touchDownTime > 150) {
				float x = e.getRawX();
				float y = e.getRawY();
				// Refreshes the screen size first, in case a rotation changed the edges.
				updateScreenSize();
				// Drags in the central area are ignored, so the bar moves only while the finger is
				// near an edge.
				if (!isInCenter(x, y)) {
					boolean barSideChanged = updateSide(x, y);
					barPosition = computeRelativePosition(x, y);
					updateBarLayout();
					updateBarSize();
					if (barSideChanged) {
						timeBar.invalidate();
					}
				}
			}
		}
		return false;
	}
}
