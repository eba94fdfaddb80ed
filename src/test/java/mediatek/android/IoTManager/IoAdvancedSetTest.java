/*
 * Robolectric tests for the AT-command console screen, run against the module that ModuleTestBase
 * starts on 127.0.0.1. Most tests open the screen on the module's AT port and wait for the connect
 * line in its log before acting. They check that commands reach the module and their replies are
 * logged, and that the history list keeps each distinct command once, with row buttons that resend
 * or delete. They also cover empty input, the reader thread ending when the module closes, and a
 * port with no listener.
 */
package mediatek.android.IoTManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IoAdvancedSetTest extends ModuleTestBase {

	/**
	 * Waiting for the connect line first keeps a later submit from racing the connection, which
	 * would drop the command.
	 */
	private IoAdvancedSet open() throws Exception {
		IoAdvancedSet screen = open(IoAdvancedSet.class, "atserver", module.atPort());
		waitFor("the connect result", () -> log(screen).contains("connect server successful"));
		return screen;
	}

	private static String log(IoAdvancedSet screen) {
		return text(screen, R.id.textView_adv);
	}

	private void submit(IoAdvancedSet screen, String command) {
		((EditText) screen.findViewById(R.id.TargetEdit_adv)).setText(command);
		screen.findViewById(R.id.button_submit).performClick();
	}

	private static ListView history(IoAdvancedSet screen) {
		return (ListView) screen.findViewById(R.id.listView_adv);
	}

	/** The history row at that position, as the list binds it. */
	private static View row(IoAdvancedSet screen, int position) {
		ListView list = history(screen);
		// A null convertView makes the adapter build a fresh row bound to that position. Callers
		// fetch the row again for every click because a delete shifts the positions.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void opening_connects_to_the_module() throws Exception {
		IoAdvancedSet screen = open();
		assertTrue(log(screen).startsWith("get server information is:connect server successful\n"));
	}

	@Test
	public void a_command_is_sent_its_reply_logged_and_listed_once() throws Exception {
		IoAdvancedSet screen = open();
		submit(screen, "AT+GPIO1=?");
		// The command is written off the main thread, so its arrival is awaited without running
		// the looper; this shows the write does not depend on the main looper.
		waitWithoutMainLooper("the command, written off the main thread", () -> module.atLines.size() == 1);
		waitFor("the reply", () -> log(screen).contains("get server information is:IN  0\n"));
		submit(screen, "AT+GPIO1=?");
		waitFor("the second send", () -> module.atLines.size() == 2);
		assertEquals(Arrays.asList("AT+GPIO1=?", "AT+GPIO1=?"), module.atLines);
		// The same command submitted twice is sent twice but adds only one history row.
		assertEquals(1, history(screen).getAdapter().getCount());
	}

	@Test
	public void history_rows_resend_and_delete_their_own_commands() throws Exception {
		IoAdvancedSet screen = open();
		submit(screen, "AT+GPIO1=1");
		submit(screen, "AT+GPIO2=1");
		submit(screen, "AT+GPIO3=1");
		// After three submits the rows are [GPIO1, GPIO2, GPIO3]. view_btn_at deletes and view_btn
		// resends. Deleting row 1 leaves [GPIO1, GPIO3], so resending row 1 sends GPIO3 and
		// resending row 0 sends GPIO1, making five lines in all. A final delete of row 1 leaves
		// only GPIO1.
		row(screen, 1).findViewById(R.id.view_btn_at).performClick();
		row(screen, 1).findViewById(R.id.view_btn).performClick();
		row(screen, 0).findViewById(R.id.view_btn).performClick();
		waitFor("the resent commands", () -> module.atLines.size() == 5);
		assertEquals(Arrays.asList("AT+GPIO1=1", "AT+GPIO2=1", "AT+GPIO3=1", "AT+GPIO3=1", "AT+GPIO1=1"), module.atLines);
		row(screen, 1).findViewById(R.id.view_btn_at).performClick();
		assertEquals(1, history(screen).getAdapter().getCount());
		assertEquals("AT+GPIO1=1", ((TextView) row(screen, 0).findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void empty_input_warns_and_sends_nothing() throws Exception {
		IoAdvancedSet screen = open();
		submit(screen, "");
		// The empty submit shows this dialog, and warning() dismisses it before the next submit.
		assertEquals("please input........", warning());
		submit(screen, "AT+U2W=CLIENT");
		waitFor("the next command", () -> !module.atLines.isEmpty());
		assertEquals(Arrays.asList("AT+U2W=CLIENT"), module.atLines);
		assertEquals(1, history(screen).getAdapter().getCount());
	}

	@Test
	public void the_module_closing_the_connection_ends_the_reader() throws Exception {
		// atthread is the private field holding the screen's reader thread; it must exit once the
		// module closes its socket.
		assertReaderEndsWhenModuleCloses(open(), "atthread");
	}

	@Test
	public void a_port_where_nothing_listens_is_logged_and_disables_submit() throws Exception {
		IoAdvancedSet screen = open(IoAdvancedSet.class, "atserver", closedPort());
		// tapped with no connection: the command is dropped
		submit(screen, "AT+GPIO1=?");
		// The submit above comes before any failure is shown. The wait then needs both the failure
		// line and the submit button disabled.
		waitFor("the failure", () -> log(screen).contains("get server information is:iO control fail")
				&& !screen.findViewById(R.id.button_submit).isEnabled());
	}
}
