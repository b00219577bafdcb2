package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksOnThreads();
		Fixtures.feedWifi(RuntimeEnvironment.getApplication());
	}

	@Test
	public void oneRefreshFillsTheMainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.refresh(2);
		assertTrue(((TextView) activity.findViewById(R.id.ssid)).getText().toString().contains("Office"));
		assertEquals(MainActivity.wifiScanner, MainActivity.networkInfo);
	}
}
