package nativeengine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milevo.sk10375.NativeActivitySmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: Robolectric, as the Android host, launches NativeActivitySmap through
 * create, start, resume and window focus, then prints what the native engine's stand-in heard.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		System.out.println("== launching NativeActivitySmap; each [engine] line is a call the engine heard ==");
		ActivityController<NativeActivitySmap> controller = Robolectric.buildActivity(NativeActivitySmap.class);
		NativeActivitySmap activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();

		File sound = activity.getFileStreamPath("se_ing00_pafu.ogg");
		System.out.println("== notification sound in the app's files: " + sound + " (" + sound.length() + " bytes)");
	}
}
