/*
 * Background loop that accepts connections on the communicator's server socket one at a time and
 * passes one JSON element received from each to the communicator's onReceive callback.
 */
package org.renvaro.utils.network;

import com.google.gson.JsonElement;

final class SocketReceiverThread extends Thread {

	private SocketJsonCommunicator communicator;
		
	SocketReceiverThread(SocketJsonCommunicator communicator) {
		super();
		this.communicator = communicator;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				communicator.log("Accepting socket data...");
				communicator.socket = communicator.serverSocket.accept();
				communicator.log("Reading received data...");
				// Failures while reading or handling one connection are only printed, so one bad
				// message doesn't stop the accept loop.
				try {
					final JsonElement received = communicator.receive();
					communicator.onReceive(received);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
			}
		} catch (Exception ignored) {
		}
	}
	
}
