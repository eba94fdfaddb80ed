package mediatek.android.IoTManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoTManagerActivityTest extends ModuleTestBase {

	@Test
	public void each_button_opens_its_screen_connected_to_the_module() throws Exception {
		IoTManagerActivity launcher = open(IoTManagerActivity.class, new Intent());
		((EditText) launcher.findViewById(R.id.TargetEdit_ip)).setText("127.0.0.1");
		((EditText) launcher.findViewById(R.id.TargetEdit_atport)).setText(String.valueOf(module.atPort()));
		((EditText) launcher.findViewById(R.id.TargetEdit_dataport)).setText(String.valueOf(module.dataPort()));

		Activity client = openFrom(launcher, R.id.button_client, IoClientControl.class);
		waitFor("the control screen", () -> text(client, R.id.message_text).contains("connect server successful"));
		Activity console = openFrom(launcher, R.id.button_advanced, IoAdvancedSet.class);
		waitFor("the AT console", () -> text(console, R.id.textView_adv).contains("connect server successful"));
		Activity uart = openFrom(launcher, R.id.button_uart, IoUartControl.class);
		// The UART screen also sends AT+U2W=CLIENT to the AT port when it opens.
		waitFor("the UART terminal", () -> text(uart, R.id.textView_uart1).contains("-------->connect server successful")
				&& module.atLines.contains("AT+U2W=CLIENT"));
	}

	/** Clicks the launcher's button and opens the screen from the intent that it started. */
	private <T extends Activity> T openFrom(IoTManagerActivity launcher, int button, Class<T> screen) {
		launcher.findViewById(button).performClick();
		// Robolectric records started intents instead of starting them. The intent is taken before
		// the next click so each click is matched with its own intent.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return open(screen, started);
	}
}
