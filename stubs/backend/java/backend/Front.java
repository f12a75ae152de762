/*
 * Stands in for the front ends of the backend hosts on 127.0.0.1:80 (HTTP) and :443 (HTTPS, the
 * keytool-made certificate): hands each request, one per connection, to BackendServer's HttpServer on
 * an inner port. The program builds some URLs with a doubled slash after the host
 * ("{audio catalogue}/app/..."), which real servers take and the JDK HttpServer refuses; the front
 * passes such a path on with one slash.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

class Front {

    private final ServerSocket socket;
    private final InetAddress local;
    private final int innerPort;
    private final ExecutorService workers;

    Front(ServerSocket socket, InetAddress local, int innerPort, ExecutorService workers) {
        this.socket = socket;
        this.local = local;
        this.innerPort = innerPort;
        this.workers = workers;
    }

    void start() {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket client;
                    try {
                        client = socket.accept();
                    } catch (IOException e) {
                        return;
                    }
                    workers.execute(new Runnable() {
                        @Override
                        public void run() {
                            relay(client);
                        }
                    });
                }
            }
        });
    }

    private void relay(Socket client) {
        Socket inner = null;
        try {
            InputStream in = client.getInputStream();
            byte[] head = rewriteHead(readHead(in));
            if (head == null)
                return;
            inner = new Socket(local, innerPort);
            OutputStream toInner = inner.getOutputStream();
            toInner.write(head);
            toInner.flush();
            final InputStream fromClient = in;
            final OutputStream body = toInner;
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    copy(fromClient, body);
                }
            });
            copy(inner.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client went away
        } finally {
            close(inner);
            close(client);
        }
    }

    /** The request head up to its blank line, or null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4 && (b = in.read()) >= 0) {
            head.write(b);
            matched = (b == '\r' && matched % 2 == 0) || (b == '\n' && matched % 2 == 1) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (head.size() > 65536)
                throw new IOException("request head too long");
        }
        return matched == 4 ? head.toByteArray() : null;
    }

    /** One slash at the start of the path, and "Connection: close" so each connection carries one
     *  request. */
    private static byte[] rewriteHead(byte[] head) throws IOException {
        if (head == null)
            return null;
        String[] lines = new String(head, "ISO-8859-1").split("\r\n");
        StringBuilder out = new StringBuilder(lines[0].replaceFirst(" /{2,}", " /")).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String lower = lines[i].toLowerCase();
            if (lines[i].isEmpty() || lower.startsWith("connection:") || lower.startsWith("proxy-connection:"))
                continue;
            out.append(lines[i]).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes("ISO-8859-1");
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
