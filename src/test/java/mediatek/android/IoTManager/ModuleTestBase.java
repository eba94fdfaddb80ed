package mediatek.android.IoTManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import iotmodule.ModuleStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the module stand-in for each test and destroys the screens that the test opened. An
 * exception that no thread catches fails the test, as it ends the app on a device.
 */
abstract class ModuleTestBase {
	ModuleStandIn module;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
	private Thread.UncaughtExceptionHandler previousHandler;

	@Before
	public void startModule() throws Exception {
		module = new ModuleStandIn(0, 0);
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
	}

	@After
	public void stopScreenAndModule() throws Exception {
		for (ActivityController<? extends Activity> screen : screens) {
			screen.destroy();
		}
		module.close();
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		assertEquals("uncaught exceptions", new ArrayList<Throwable>(), uncaught);
	}

	/** The module ends the connection: the screen's reader thread in that field must then end. */
	void assertReaderEndsWhenModuleCloses(Activity screen, String field) throws Exception {
		Field reader = screen.getClass().getDeclaredField(field);
		reader.setAccessible(true);
		module.close();
		Thread thread = (Thread) reader.get(screen);
		thread.join(5000);
		assertFalse("the reader still runs", thread.isAlive());
	}

	/** The screens' extra: the module's address, with its ports as JSON strings. */
	String address(int atPort) throws Exception {
		return new JSONObject().put("ip", "127.0.0.1").put("atcomd_prot", String.valueOf(atPort))
				.put("data_prot", String.valueOf(module.dataPort())).toString();
	}

	<T extends Activity> T open(Class<T> type, String extra, int atPort) throws Exception {
		return open(type, new Intent().putExtra(extra, address(atPort)));
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the condition without running the main looper, for five seconds at most. */
	static void waitWithoutMainLooper(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** A port on 127.0.0.1 where nothing listens. */
	static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** The message of the warning dialog that is showing, which is then dismissed; null if none is. */
	static String warning() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
