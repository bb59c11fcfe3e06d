package org.renvaro.utils.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.renvaro.main.KLogger;

/**
 * Receives JSON documents over TCP connections to a port of this machine (loopback only), one
 * document per connection, on a background thread; subclasses handle them in
 * {@link #onReceive(JsonElement)}. Closing stops the thread.
 */
public abstract class SocketJsonCommunicator implements AutoCloseable {
    /**
     * The connection being read; set by the receiver thread.
     */
    volatile Socket socket;
    final ServerSocket serverSocket;
    private final String name;

    protected SocketJsonCommunicator(String name, int port) throws IOException {
        this.name = name;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        SocketReceiverThread thread = new SocketReceiverThread(this);
        thread.setName(name + " socket receiver");
        thread.setDaemon(true);
        thread.start();
    }

    void log(String message) {
        if (KLogger.isDebugging()) KLogger.info('[' + name + "] " + message);
    }

    /**
     * Reads the JSON document of the current connection and closes it.
     */
    JsonElement receive() throws IOException {
        try (Socket connection = socket; Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    protected abstract void onReceive(JsonElement received);

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
