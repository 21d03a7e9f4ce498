/*
 * Runs one backend server child process for everything in this JVM. start launches it on a free
 * loopback port, blocks until it accepts connections, and then rewrites JVM-wide proxy and
 * trust-store properties. stop destroys it. Both methods are synchronized on the class, so
 * concurrent callers cannot launch two processes.
 */
package com.tallalin.taskme.backend;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the backend stand-in (stubs/backend, backend.BackendServer) in its own JVM and points this
 * JVM at it: the http and https proxy settings name its port, and the trust store holds the
 * certificate it made. The app's hosts stay as they are; nothing leaves this machine.
 */
public final class BackendStub {

    /**
     * A null or dead process means start must launch a new one; stop sets it back to null.
     */
    private static Process process;

    private BackendStub() {
    }

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        File keys = new File("target/backend-stub").getAbsoluteFile();
        int port;
        // Binding port 0 lets the system pick a free loopback port. The port number is read and
        // the socket is released so the child can bind it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // The child runs on this JVM's java binary and classpath and gets the port, the seed file
        // and the key directory as arguments. Its output and errors are merged into one log file.
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "backend.BackendServer", String.valueOf(port),
                new File("stubs/backend/seed.json").getAbsolutePath(), keys.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/backend-stub.log")).start();
        // The shutdown hook kills the child if the JVM exits without stop being called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries to connect every 100 ms; the first successful connect means the server is
        // listening. It gives up with an error if the child has exited or 60 s have passed.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("backend stub did not start, see target/backend-stub.log");
                }
            }
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        // The trust store is read from the key directory that was passed to the child.
        System.setProperty("javax.net.ssl.trustStore", new File(keys, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
