/*
 * Robolectric tests for the UART screen, which opens both the AT port and the data port. The
 * module echoes everything sent to the data port back on it. Lines from the data connection appear
 * in the log after PREFIX, while AT-port lines appear without it. The tests check the client-mode
 * command, the echo, empty input, the reader thread ending, and both ports being unreachable.
 */
package mediatek.android.IoTManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoUartControlTest extends ModuleTestBase {

	private static final String PREFIX = "[get server information is]-------->";

	/** Opens the screen and waits for both connect results and the module's reply. */
	private IoUartControl open() throws Exception {
		IoUartControl screen = open(IoUartControl.class, "uartserver", module.atPort());
		// The module answers the opening AT+U2W=CLIENT with OK, and it is logged with a leading
		// space after the prefix.
		waitFor("both connections", () -> log(screen).contains(PREFIX + "connect server successful")
				&& log(screen).contains(PREFIX + " OK"));
		return screen;
	}

	private static String log(IoUartControl screen) {
		return text(screen, R.id.textView_uart1);
	}

	private void send(IoUartControl screen, String text) {
		((EditText) screen.findViewById(R.id.TargetEdit_uart_new)).setText(text);
		screen.findViewById(R.id.button_submit_uart).performClick();
	}

	@Test
	public void opening_connects_both_ports_and_sets_client_mode() throws Exception {
		IoUartControl screen = open();
		assertEquals(Arrays.asList("AT+U2W=CLIENT"), module.atLines);
		// the AT port's connect result, beside the data port's prefixed one
		assertTrue(log(screen).replace(PREFIX + "connect server successful", "").contains("connect server successful"));
	}

	@Test
	public void sent_text_comes_back_whole_in_the_log() throws Exception {
		IoUartControl screen = open();
		send(screen, "hello module");
		waitFor("the echo", () -> log(screen).endsWith("hello module\n"));
		// The screen sends the text with a newline appended. The log ends with the echoed text and
		// holds no NUL character.
		assertEquals("hello module\n", module.dataReceived.toString());
		assertFalse(log(screen).contains("\0"));
	}

	@Test
	public void empty_text_warns_and_sends_nothing() throws Exception {
		IoUartControl screen = open();
		send(screen, "");
		assertEquals("please input ......", warning());
		send(screen, "next");
		waitFor("the next text", () -> log(screen).endsWith("next\n"));
		assertEquals("next\n", module.dataReceived.toString());
	}

	@Test
	public void the_module_closing_the_at_connection_ends_its_reader() throws Exception {
		// tthread is the AT connection's reader, not the data connection's.
		assertReaderEndsWhenModuleCloses(open(), "tthread");
	}

	@Test
	public void ports_where_nothing_listens_are_logged_and_text_sent_then_is_dropped() throws Exception {
		// The module is closed before the screen opens, so both of its port numbers now refuse
		// connections.
		module.close();
		IoUartControl screen = open(IoUartControl.class, "uartserver", module.atPort());
		send(screen, "hello module");
		// the AT port's failure, beside the data port's prefixed one
		waitFor("both failures", () -> log(screen).contains(PREFIX + "io control fail")
				&& log(screen).replace(PREFIX + "io control fail", "").contains("io control fail"));
	}
}
