package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the content servers the app fetches from (https://<name>.example/...): an HTTPS file
 * server serving stubs/server/content/<host>/<path> on port 443 (the code's URLs use the default
 * port) of the address the hosts file gives the .example hosts. The JVM reaches it through
 * -Djdk.net.hosts.file (every .example host -> 127.0.0.1, or CONTENT_SERVER_IP) and trusts it
 * through -Djavax.net.ssl.trustStore; its own key is server.p12
 * next to that trust store (both made by build/server-cert.sh). It uses the JDK's own TLS (SunJSSE),
 * whichever provider the app side runs on.
 * Rules:
 * - a file that is there is sent as it is, except that every .json file is encrypted on the fly as
 *   CipherUtils decrypts it (AES/CBC/PKCS5Padding, key md5(package name), IV "0102030405060708"),
 *   because the code reads template.json, sticker.json, background.json, filter.json and the .json
 *   files inside packs with decryption; config.json, a filter pack's header.json and
 *   values/<lang>/strings.json are read plain
 *   and sent plain;
 * - x.zip that is not there while the folder x/ is: the folder is zipped on the fly, its entries
 *   relative to x/ (no wrapping folder), with the same encryption of .json files;
 * - anything else: 404.
 */
public class ContentServer {
    private static final String PACKAGE = "istory.storymaker.storycreator.instastoryeditor.makefbstory";
    private static HttpsServer server;

    /** Starts the server once per JVM; while another JVM holds the port, waits up to ten minutes. */
    public static synchronized void start(final File root) throws Exception {
        if (server != null) {
            return;
        }
        File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("resources.example"), 443);
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpsServer.create(address, 0);
            } catch (BindException e) {
                if (tries >= 1200) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(root, host), path);
            File folder = new File(new File(root, host), path.replaceFirst("\\.zip$", ""));
            byte[] body = null;
            if (file.isFile()) {
                body = content(file);
            } else if (path.endsWith(".zip") && folder.isDirectory()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    addToZip(zip, folder, "");
                }
                body = bytes.toByteArray();
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws Exception {
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(content(file));
                zip.closeEntry();
            }
        }
    }

    private static byte[] content(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        String name = file.getName();
        boolean plain = name.equals("config.json") || name.equals("header.json")
                || (name.equals("strings.json") && file.getParentFile().getParentFile().getName().equals("values"));
        if (!name.endsWith(".json") || plain) {
            return data;
        }
        byte[] key = MessageDigest.getInstance("MD5").digest(PACKAGE.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("0102030405060708".getBytes()));
        return cipher.doFinal(data);
    }
}
