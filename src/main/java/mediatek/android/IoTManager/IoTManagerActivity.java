/*
 * Launcher screen: it reads the module's IP address, AT-command port and data port from three text
 * fields. Each of its three buttons starts a screen and passes those values to it as one JSON
 * string, under the extra name that screen is opened with.
 */
package mediatek.android.IoTManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: takes the module's IP address, AT-command port and data port, and opens each screen
 * with them as JSON strings under that screen's own extra.
 */
public class IoTManagerActivity extends Activity {

	private EditText ip_edit;
	private EditText atport_edit;
	private EditText dataport_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iotmanager);
		ip_edit = (EditText) findViewById(R.id.TargetEdit_ip);
		atport_edit = (EditText) findViewById(R.id.TargetEdit_atport);
		dataport_edit = (EditText) findViewById(R.id.TargetEdit_dataport);
		((Button) findViewById(R.id.button_client)).setOnClickListener(ClientListener);
		((Button) findViewById(R.id.button_advanced)).setOnClickListener(AdvancedListener);
		((Button) findViewById(R.id.button_uart)).setOnClickListener(UartListener);
	}

	/**
	 * The fields are read at click time, so edits made after onCreate are what get sent. Ports
	 * stay as typed text: an AT field holding 5000 becomes "atcomd_prot":"5000", and an empty
	 * field becomes an empty string with no check.
	 */
	public void start_screen(Class<? extends Activity> screen, String extra) {
		JSONObject data = new JSONObject();
		try {
			data.put("ip", ip_edit.getText().toString());
			data.put("atcomd_prot", atport_edit.getText().toString());
			data.put("data_prot", dataport_edit.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, screen);
		// Only one extra is set, so the screen gets the whole JSON string under this one key.
		intent.putExtra(extra, data.toString());
		startActivity(intent);
	}

	/**
	 * The three listeners differ only in target class and key, and the key must match the one the
	 * target screen is opened with. The tests use "serverip" for IoClientControl, "atserver" for
	 * IoAdvancedSet and "uartserver" for IoUartControl.
	 */
	View.OnClickListener ClientListener = new View.OnClickListener() {
		public void onClick(View v) {
			start_screen(IoClientControl.class, "serverip");
		}
	};

	View.OnClickListener AdvancedListener = new View.OnClickListener() {
		public void onClick(View v) {
			start_screen(IoAdvancedSet.class, "atserver");
		}
	};

	View.OnClickListener UartListener = new View.OnClickListener() {
		public void onClick(View v) {
			start_screen(IoUartControl.class, "uartserver");
		}
	};
}
