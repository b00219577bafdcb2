package com.minevan.gnetwifi;

import android.os.SystemClock;

import java.util.concurrent.Semaphore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock for tests: WifiStatsTask's one-second sleep waits for a step that the test gives,
 * so each step is one pass of its loop. Other sleeps behave as Robolectric's (they do not wait).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class StepClock extends ShadowPausedSystemClock {
	static volatile Semaphore steps = new Semaphore(0);
	// the steps of the test whose executor started the thread, so a task left from an earlier test never takes them
	static final ThreadLocal<Semaphore> own = new ThreadLocal<>();

	@Implementation
	protected static void sleep(long millis) {
		Semaphore s = own.get() != null ? own.get() : steps;
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().equals(WifiStatsTask.class.getName())) {
				s.acquireUninterruptibly();
				break;
			}
		}
		ShadowPausedSystemClock.sleep(millis);
	}
}
