/*
 * Starts one activity under Robolectric with a launcher intent and lets the main looper run its
 * pending work. It then walks the window's view tree to print every shown text, and renders the
 * decor view into a PNG under target. The activity class comes from the launch system property and
 * defaults to ActivityDashboard.
 */
package com.zentelio.okey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric stands in for the phone. Starts a launcher entry of the manifest
 * (ActivityDashboard, or the one that -Dlaunch names, e.g. settings.GameActivity), after the
 * manifest's OkeyApplication, prints the texts of its views and writes target/launch-NAME.png.
 * Run it with: mvn -q -B test -Dtest=Launch [-Dlaunch=settings.GameActivity]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launch {

	@Test
	public void start() throws Exception {
		// The value is appended to the package name, so a subpackage name such as
		// settings.GameActivity works; a name with no matching class makes Class.forName throw
		// ClassNotFoundException.
		String name = System.getProperty("launch", "ActivityDashboard");
		Class activityClass = Class.forName("com.zentelio.okey." + name);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), activityClass);
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// decor view is attached and laid out before its size is read below.
		Activity activity = (Activity) Robolectric.buildActivity(activityClass, intent).setup().get();
		// Runs the messages posted during startup, so the printed texts and the picture show the
		// state after them.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		System.out.println("Started " + activity.getClass().getName() + " in "
				+ activity.getApplication().getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size, which follows the landscape qualifier
		// on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "launch-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// Hidden text views are skipped, and so are those inside a hidden parent, since isShown
		// checks the ancestors too.
		if (view instanceof TextView && view.isShown())
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		// Recurses depth-first in child order, so texts print in the order of the tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
