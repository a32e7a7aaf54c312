/*
 * Opens LoginActivity with Robolectric, prints every visible text or hint on it, and checks that
 * the login button and password field are shown. It then draws the window into a PNG under the
 * directory named by the parenjoy.build property, which defaults to target.
 */
package com.dralatro.parenjoy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.parenjoy.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): with the stand-in server and the broker up, the host runs the launcher, LoginActivity; this
 * prints the texts that show and writes a screenshot to target/start/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

	@Test
	public void showsTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("The login screen shows:" + texts);
		// The collected texts are the failure message, so a failure shows what was on screen.
		assertTrue(texts.toString(), root.findViewById(R.id.btn_login).isShown() && root.findViewById(R.id.et_password).isShown());

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File(System.getProperty("parenjoy.build", "target"), "start/login.png");
		// Creates the start folder under the build directory if it is missing.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void collect(View v, StringBuilder out) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint, so empty fields still show what they ask for.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				out.append("\n  [").append(s).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
