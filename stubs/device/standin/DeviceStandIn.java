package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi camera device, not part of the app. At one address it answers the
 * device's HTTP API on port 80 (each answer a JSON object inside body tags, code 0 for done) and
 * serves a folder over FTP on port 21 (Apache FtpServer) to the user and password that the app
 * connects with. It keeps the Wi-Fi name, password and clock it was given. It streams no video.
 * Run alone: its main takes the FTP folder (default target/device-ftp) and the system property
 * device.host (default 127.0.0.1).
 */
public class DeviceStandIn {
    public static final String VERSION = "V1.0.3";
    public static final String HWID = "XE-0001";
    public static final String FACTORY_SSID = "XEYE-CAM";
    public static final String FACTORY_PASSWORD = "12345678";

    public volatile String ssid = FACTORY_SSID;
    public volatile String password = FACTORY_PASSWORD;
    /** The clock as the last sync set it, yyyy-MM-dd HH:mm:ss; null before any sync. */
    public volatile String clock;
    public volatile int reboots;

    private final HttpServer http;
    private final FtpServer ftp;

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "target/device-ftp");
        String host = System.getProperty("device.host", "127.0.0.1");
        start(host, root);
        System.out.println("device stand-in: http://" + host + "/api/version, ftp://" + host
                + ":21 on " + root.getAbsolutePath());
        Thread.currentThread().join();
    }

    public static DeviceStandIn start(String host, File ftpRoot) throws IOException, FtpException {
        return new DeviceStandIn(host, ftpRoot);
    }

    private DeviceStandIn(String host, File ftpRoot) throws IOException, FtpException {
        http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();

        ftpRoot.mkdirs();
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("123");
        user.setPassword("111");
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(21);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.addListener("default", listener.createListener());
        ftp = factory.createServer();
        try {
            ftp.start();
        } catch (FtpException e) {
            http.stop(0);
            throw e;
        }
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String json;
        if (command.equals("version")) {
            json = "{\"code\":0,\"version\":\"" + VERSION + "\",\"hwid\":\"" + HWID + "\"}";
        } else if (command.equals("setssid")) {
            String value = query.get("ssid");
            boolean ok = value != null && value.length() >= 1 && value.length() <= 32
                    && !value.contains(" ");
            if (ok) {
                ssid = value;
            }
            json = code(ok);
        } else if (command.equals("setpasswd")) {
            String value = query.get("pswd");
            boolean ok = value != null && value.length() >= 8 && value.length() <= 16;
            if (ok) {
                password = value;
            }
            json = code(ok);
        } else if (command.equals("trio_tmr")) {
            String value = query.get("val");
            boolean ok = value != null;
            if (ok) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setLenient(false);
                try {
                    format.parse(value);
                    clock = value;
                } catch (ParseException e) {
                    ok = false;
                }
            }
            json = code(ok);
        } else if (command.equals("reconfig")) {
            ssid = FACTORY_SSID;
            password = FACTORY_PASSWORD;
            json = code(true);
        } else if (command.equals("reboot")) {
            reboots++;
            json = code(true);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = ("<html><body>" + json + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String code(boolean ok) {
        return "{\"code\":" + (ok ? 0 : 1) + "}";
    }
}
