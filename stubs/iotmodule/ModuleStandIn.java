/*
 * Stand-in for the Wi-Fi IoT module (a device, not rebuilt here). It listens on 127.0.0.1: its AT
 * port answers each command line that the app sends with one reply line, and its data port is a
 * UART whose TX is wired to its RX, writing back whatever arrives.
 *
 * Run by itself: java stubs/iotmodule/ModuleStandIn.java <at-port> <data-port>  (0 picks a free port)
 */
package iotmodule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleStandIn {

	private static final Pattern GET_GPIO = Pattern.compile("AT\\+GPIO([0-4])=\\?");
	private static final Pattern SET_GPIO = Pattern.compile("AT\\+GPIO([0-4])=([01])");
	private static final Pattern INPUT_MODE = Pattern.compile("AT\\+GPIOMODE([0-4])=IN");
	private static final Pattern PWM = Pattern.compile("AT\\+PWMADD([0-4])=F(\\d+)D(\\d+)");

	private final ServerSocket atServer;
	private final ServerSocket dataServer;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	// Pins start as inputs at level 0; an input keeps the level that the pin had.
	private final boolean[] output = new boolean[5];
	private final int[] level = new int[5];

	/** Every command line that reached the AT port, without its trailing NUL. */
	public final List<String> atLines = Collections.synchronizedList(new ArrayList<String>());
	/** Everything that reached the data port. */
	public final StringBuffer dataReceived = new StringBuffer();

	public ModuleStandIn(int atPort, int dataPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		atServer = new ServerSocket(atPort, 50, loopback);
		dataServer = new ServerSocket(dataPort, 50, loopback);
		accept(atServer, true);
		accept(dataServer, false);
	}

	public int atPort() {
		return atServer.getLocalPort();
	}

	public int dataPort() {
		return dataServer.getLocalPort();
	}

	/** The reply line of the module to one AT command line. */
	public synchronized String answer(String command) {
		Matcher m;
		if ((m = GET_GPIO.matcher(command)).matches()) {
			int pin = Integer.parseInt(m.group(1));
			return (output[pin] ? "OUT  " : "IN  ") + level[pin];
		}
		if ((m = SET_GPIO.matcher(command)).matches()) {
			int pin = Integer.parseInt(m.group(1));
			output[pin] = true;
			level[pin] = Integer.parseInt(m.group(2));
			return "OK";
		}
		if ((m = INPUT_MODE.matcher(command)).matches()) {
			output[Integer.parseInt(m.group(1))] = false;
			return "OK";
		}
		if (PWM.matcher(command).matches() || command.equals("AT+U2W=CLIENT")) {
			return "OK";
		}
		return "ERROR";
	}

	private void accept(final ServerSocket server, final boolean at) {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					clients.add(client);
					Thread serve = new Thread(() -> serve(client, at));
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.start();
	}

	private void serve(Socket client, boolean at) {
		try {
			if (at) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true);
				String line;
				while ((line = in.readLine()) != null) {
					if (line.endsWith("\0")) {
						line = line.substring(0, line.length() - 1);
					}
					atLines.add(line);
					String reply = answer(line);
					System.out.println("AT  " + line + " -> " + reply);
					out.println(reply);
				}
			} else {
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				byte[] chunk = new byte[512];
				int n;
				while ((n = in.read(chunk)) > 0) {
					String text = new String(chunk, 0, n);
					dataReceived.append(text);
					System.out.print("UART " + text);
					out.write(chunk, 0, n);
					out.flush();
				}
			}
		} catch (IOException e) {
			// the peer went away
		}
	}

	public void close() throws IOException {
		atServer.close();
		dataServer.close();
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ModuleStandIn module = new ModuleStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("AT port " + module.atPort() + ", data port " + module.dataPort() + " on 127.0.0.1");
	}
}
