package com.minevan.gnetwifi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The start: Robolectric is the app's host here. This class does only the host's part: it starts
 * the stand-in server, points the app's settings at it, feeds a Wi-Fi connection and a GPS fix,
 * builds MainActivity, lets the main screen refresh, prints its texts and writes
 * target/main-screen.png. Run it with: mvn -q test -Dtest=RunApp
 * The PNG needs Robolectric's native graphics, whose Linux library is built for x86_64 only; on
 * other machines the screen's texts are printed without it.
 */
public class RunApp {

	@Test
	public void run() {
		boolean x86 = System.getProperty("os.arch").matches("amd64|x86_64");
		Result result = JUnitCore.runClasses(x86 ? WithPicture.class : TextsOnly.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		assertTrue(result.wasSuccessful());
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = StepClock.class, qualifiers = "w411dp-h1600dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class WithPicture extends Screen {
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = StepClock.class, qualifiers = "w411dp-h1600dp")
	public static class TextsOnly extends Screen {
	}

	public abstract static class Screen {
		@Test
		public void show() throws Exception {
			StandInServer server = new StandInServer(Files.createTempDirectory("standin").toFile());
			String url = "http://127.0.0.1:" + server.start(0);
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("uploadserver", url).putString("pinghost", "127.0.0.1")
					.putString("uploadurl", url + "/upload").putString("downloadurl", url + "/download").commit();
			Fixtures.runTasksOnThreads();
			Fixtures.feedWifi(RuntimeEnvironment.getApplication());

			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (int i = 0; i < 5; i++) {
				Fixtures.sendFix(activity, Fixtures.fix(51.5007 + i * 0.0001, -0.1246));
				Fixtures.refresh(1);
			}

			View root = activity.getWindow().getDecorView();
			print(root, activity.getResources());
			if (getClass() == WithPicture.class) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target/main-screen.png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screen: " + png.getAbsolutePath());
			}
			server.stop();
		}
	}

	private static void print(View v, Resources res) {
		if (v instanceof TextView && v.getId() != View.NO_ID && v.getVisibility() == View.VISIBLE) {
			String name;
			try {
				name = res.getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				name = String.valueOf(v.getId());
			}
			System.out.println(name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), res);
		}
	}
}
