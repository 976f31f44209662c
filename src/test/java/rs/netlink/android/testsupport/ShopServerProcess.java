package rs.netlink.android.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the shop server stand-in (stubs/shop-server, class shopserver.ShopServer) once per test
 * JVM as a separate java process on port 443 of the address its hosts file gives, and stops it when the JVM exits. A server that
 * already listens on 443 is reused. A separate JVM keeps its TLS away from Robolectric's Conscrypt.
 */
public final class ShopServerProcess {

    private static boolean ready;

    /** The server this copy of the class started, if any. */
    private static Process started;

    private ShopServerProcess() {
    }

    public static synchronized void ensureRunning() {
        if (ready) return;
        if (!listening()) {
            File shopDir = shopDir();
            File root = shopDir.getParentFile().getParentFile();
            File log = new File(root, "target/shop-server.log");
            log.getParentFile().mkdirs();
            ProcessBuilder pb = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Dshop.dir=" + shopDir.getAbsolutePath(),
                    "shopserver.ShopServer");
            pb.directory(root).redirectErrorStream(true).redirectOutput(log);
            final Process process;
            try {
                process = pb.start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the shop server stand-in", e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            started = process;
            long end = System.currentTimeMillis() + 30_000;
            while (!listening()) {
                if (!process.isAlive() || System.currentTimeMillis() > end)
                    throw new IllegalStateException("shop server stand-in did not start, see " + log);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }
        ready = true;
    }

    /** Stops the server this copy started (if any) and starts a fresh one, with the data's first state. */
    public static synchronized void restart() {
        if (started != null) {
            started.destroy();
            try {
                started.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            started = null;
            long end = System.currentTimeMillis() + 10_000;
            while (listening() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        ready = false;
        ensureRunning();
    }

    /** The build passes shop.dir; otherwise stubs/shop-server is looked for from the working directory up. */
    static File shopDir() {
        String dir = System.getProperty("shop.dir");
        if (dir != null) return new File(dir).getAbsoluteFile();
        for (File f = new File("").getAbsoluteFile(); f != null; f = f.getParentFile()) {
            File candidate = new File(f, "stubs/shop-server");
            if (candidate.isDirectory()) return candidate;
        }
        throw new IllegalStateException("stubs/shop-server not found");
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(shopserver.ShopServer.address(shopDir()), 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
