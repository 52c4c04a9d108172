/*
 * Start runner (stand-in for the Android device): starts the stub web server on the configured
 * port, runs the app in Robolectric from its launcher activity until the menu shows, prints the
 * texts on the screen and writes a PNG of the window to target/screen.png.
 * Run: mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubrunner;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.SplashActivity;
import dk.melnenix.bilen.TestSupport;
import stubserver.WebserviceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		WebserviceStub server = WebserviceStub.start(8765);
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 60000);
			Intent next = shadowOf(splash).getNextStartedActivity();
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
			TestSupport.idleUntil(() -> true, 0);
			View root = main.getWindow().getDecorView().getRootView();
			System.out.println("Screen texts:");
			printTexts(root);
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Wrote target/screen.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
