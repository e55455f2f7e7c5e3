/*
 * Stand-in for the model's receiver (a serial servo controller behind a Wi-Fi access point), which
 * can't be had here. Start: java stubs/Receiver.java PORT. It listens on 127.0.0.1:PORT, reads the
 * frames FF, channel, position, prints each one as
 * "CH<n> <position>" (channels from 1) and writes the same line back to the transmitter.
 */
import java.io.*;
import java.net.*;

public class Receiver {
	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
			while (true) {
				try (Socket link = server.accept()) {
					InputStream in = new BufferedInputStream(link.getInputStream());
					Writer out = new OutputStreamWriter(link.getOutputStream());
					int b;
					while ((b = in.read()) != -1) {
						if (b != 0xFF)
							continue; // skip up to the sync byte
						int channel = in.read(), position = in.read();
						if (position < 0)
							break;
						String line = "CH" + (channel + 1) + " " + position;
						System.out.println(line);
						out.write(line + "\n");
						out.flush();
					}
				}
			}
		}
	}
}
