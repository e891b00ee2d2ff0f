// Part of the stand-in for the app's servers: sends the app's fixed https addresses, whatever
// their host, to the stub server on loopback, at the port of the stub.port setting.
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

public class LoopbackUrls extends URLStreamHandler {

    static void install() {
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new LoopbackUrls() : null);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL("http", "127.0.0.1", Integer.getInteger("stub.port"), encode(url.getFile())).openConnection();
    }

    /**
     * Percent-encodes what a phone's HTTP client would (quotes, braces, spaces, other non-URL
     * characters), leaving %XX and + as they are.
     */
    static String encode(String file) {
        StringBuilder sb = new StringBuilder();
        for (byte b : file.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
