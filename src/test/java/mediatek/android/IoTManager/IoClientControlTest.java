/*
 * Robolectric tests for the GPIO and PWM control screen. Opening it sends five queries, AT+GPIO0=?
 * to AT+GPIO4=?, and the screen fills four pin-status buttons from the replies. Tests set the
 * module's pin state directly through module.answer, which changes state without adding to
 * atLines. They then check what each toggle, status or PWM click sends, and how the button texts
 * change. Input validation, the reader thread ending and a port with no listener are also covered.
 */
package mediatek.android.IoTManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoClientControlTest extends ModuleTestBase {

	/**
	 * Index i in both arrays is pin i. The screen shows buttons for pins 0 to 3 only, though the
	 * opening queries also ask pin 4.
	 */
	private static final int[] GPIO = { R.id.button_gpio0, R.id.button_gpio1, R.id.button_gpio2, R.id.button_gpio3 };
	private static final int[] STATUS = { R.id.button_gpiostatus0, R.id.button_gpiostatus1, R.id.button_gpiostatus2, R.id.button_gpiostatus3 };

	/** Opens the screen and waits until it has shown the state of every pin. */
	private IoClientControl open() throws Exception {
		IoClientControl screen = open(IoClientControl.class, "serverip", module.atPort());
		// A status button reads "input" until a reply has filled it, so the wait ends once all
		// four pins are shown.
		waitFor("the pins' states", () -> {
			for (int status : STATUS) {
				if (text(screen, status).equals("input")) {
					return false;
				}
			}
			return true;
		});
		return screen;
	}

	private static String log(IoClientControl screen) {
		return text(screen, R.id.message_text);
	}

	/** The lines that reached the module after the screen's five opening queries. */
	private List<String> sentAfterOpening() {
		synchronized (module.atLines) {
			// atLines is a synchronized list, so the copy is taken under its lock. The first five
			// lines are the opening queries and are skipped.
			return new ArrayList<>(module.atLines.subList(5, module.atLines.size()));
		}
	}

	private void pwm(IoClientControl screen, String frequency, String duty) {
		((EditText) screen.findViewById(R.id.TargetEdit_Pwm0_arg0)).setText(frequency);
		((EditText) screen.findViewById(R.id.TargetEdit_Pwm0_arg1)).setText(duty);
		screen.findViewById(R.id.button_pwm0).performClick();
	}

	@Test
	public void opening_shows_each_pins_state() throws Exception {
		// Pin 1 is first made an output at level 1, then an input, and it keeps level 1. Pin 0 is
		// left as an input at level 0.
		module.answer("AT+GPIO1=1");
		module.answer("AT+GPIOMODE1=IN");
		module.answer("AT+GPIO2=0");
		module.answer("AT+GPIO3=1");
		IoClientControl screen = open();
		assertEquals(Arrays.asList("AT+GPIO0=?", "AT+GPIO1=?", "AT+GPIO2=?", "AT+GPIO3=?", "AT+GPIO4=?"), module.atLines);
		assertEquals("input/low", text(screen, STATUS[0]));
		assertEquals("input/high", text(screen, STATUS[1]));
		assertEquals("output/low", text(screen, STATUS[2]));
		assertEquals("output/high", text(screen, STATUS[3]));
		// The toggle's word names the level a click sets next. Only pin 3, an output at high,
		// reads "low"; every other pin, input or low output, reads "high".
		assertEquals(Arrays.asList("high", "high", "high", "low"),
				Arrays.asList(text(screen, GPIO[0]), text(screen, GPIO[1]), text(screen, GPIO[2]), text(screen, GPIO[3])));
		assertTrue(log(screen).contains("get server information is:connect server successful\n"));
	}

	@Test
	public void toggle_sets_the_pin_and_flips_its_word() throws Exception {
		IoClientControl screen = open();
		screen.findViewById(GPIO[2]).performClick();
		// Clicking "high" on pin 2 sends AT+GPIO2=1. The word flips to "low" and the status goes
		// back to "input" until it is asked again.
		waitFor("the pin set high", () -> text(screen, GPIO[2]).equals("low"));
		assertEquals("input", text(screen, STATUS[2]));
		// This asks the module directly, so the query does not appear in atLines or in
		// sentAfterOpening.
		assertEquals("OUT  1", module.answer("AT+GPIO2=?"));
		screen.findViewById(GPIO[2]).performClick();
		waitFor("the pin set low", () -> text(screen, GPIO[2]).equals("high"));
		assertEquals(Arrays.asList("AT+GPIO2=1", "AT+GPIO2=0"), sentAfterOpening());
		assertTrue(log(screen).contains("get server information is:OK\n"));
	}

	@Test
	public void status_makes_the_pin_an_input_or_asks_its_state() throws Exception {
		IoClientControl screen = open();
		screen.findViewById(GPIO[1]).performClick();
		// After a toggle the status reads "input". A status click in that state sends
		// AT+GPIOMODE1=IN and then AT+GPIO1=?, and the screen shows input/high.
		waitFor("the pin set high", () -> text(screen, STATUS[1]).equals("input"));
		screen.findViewById(STATUS[1]).performClick();
		waitFor("the level read back", () -> text(screen, STATUS[1]).equals("input/high"));
		assertEquals(Arrays.asList("AT+GPIO1=1", "AT+GPIOMODE1=IN", "AT+GPIO1=?"), sentAfterOpening());
		assertEquals("high", text(screen, GPIO[1]));

		module.answer("AT+GPIO1=0");
		// Once a state is shown, a status click sends only the query. Here it reports pin 1 as an
		// output at 0, which the module was set to directly.
		screen.findViewById(STATUS[1]).performClick();
		waitFor("the state asked", () -> text(screen, STATUS[1]).equals("output/low"));
		assertEquals(Arrays.asList("AT+GPIO1=1", "AT+GPIOMODE1=IN", "AT+GPIO1=?", "AT+GPIO1=?"), sentAfterOpening());
	}

	@Test
	public void pwm_sends_frequency_and_duty() throws Exception {
		IoClientControl screen = open();
		((EditText) screen.findViewById(R.id.TargetEdit_Pwm3_arg0)).setText("100");
		((EditText) screen.findViewById(R.id.TargetEdit_Pwm3_arg1)).setText("50");
		screen.findViewById(R.id.button_pwm3).performClick();
		waitFor("the pwm reply", () -> text(screen, STATUS[3]).equals("input"));
		// Frequency 100 and duty 50 on PWM 3 become the single line AT+PWMADD3=F100D50.
		assertEquals(Arrays.asList("AT+PWMADD3=F100D50"), sentAfterOpening());
	}

	@Test
	public void pwm_warns_on_bad_input_and_sends_nothing() throws Exception {
		IoClientControl screen = open();
		// Each invalid pair only warns: an empty field, a non-digit, frequency outside 1..1000, or
		// duty outside 0..100. The bounds themselves are accepted, as 1000 and 0 give F1000D0
		// below.
		pwm(screen, "", "50");
		assertEquals("please input ......", warning());
		pwm(screen, "10", "5x");
		assertEquals("please input digit", warning());
		pwm(screen, "0", "50");
		assertEquals("frequency must between 1 and 1000", warning());
		pwm(screen, "1001", "50");
		assertEquals("frequency must between 1 and 1000", warning());
		pwm(screen, "1000", "101");
		assertEquals("duty must between 0 and 100", warning());
		pwm(screen, "1000", "0");
		// More than five lines means a line after the opening queries arrived, and the list below
		// shows it was the only one.
		waitFor("the valid pwm", () -> module.atLines.size() > 5);
		assertEquals(Arrays.asList("AT+PWMADD0=F1000D0"), sentAfterOpening());
	}

	@Test
	public void the_module_closing_the_connection_ends_the_reader() throws Exception {
		// tthread is the screen's private reader-thread field.
		assertReaderEndsWhenModuleCloses(open(), "tthread");
	}

	@Test
	public void a_port_where_nothing_listens_is_logged() throws Exception {
		IoClientControl screen = open(IoClientControl.class, "serverip", closedPort());
		// tapped with no connection: the command is dropped
		screen.findViewById(GPIO[0]).performClick();
		waitFor("the failure", () -> log(screen).contains("get server information is:io control fail")
				&& !screen.findViewById(GPIO[0]).isEnabled());
		assertFalse(screen.findViewById(R.id.button_pwm3).isEnabled());
	}
}
