/*
 * Stand-in for the office portal that the app talks to, which can't be had here: its three
 * services over HTTP on 127.0.0.1:80 (check_user, get_details, sync_api; any other page answers
 * 200, which serves the app's connection check) and its FTP drop on 127.0.0.1:21 through Apache
 * FtpServer. Users, contracts, supervisors and the current app version come from a copy of the
 * data file in the state folder, read again for each request, so that an edit there (a new
 * app_version, say) takes effect at once. The reports that sync_api takes in are kept in
 * <state>/portal.db, where a supervisor's review (report_status, supervisor_comment) is written
 * into their record. Usage: Portal <data file> <state folder>
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Portal {
    private static final String SERVICE = "/kmcccdj/service/";
    private static final String[] REPORT_FIELDS = {"uuid", "db_name", "username", "report_status", "intern_name",
            "batch", "point_latitude", "point_longitude", "supervisor_comment"};

    private final File dataFile;
    private final File ftpRoot;
    private final File uploads;
    private final String database;

    public static void main(String[] args) throws Exception {
        Portal portal = new Portal(new File(args[0]), new File(args[1]));
        portal.startFtp();
        portal.startHttp();
        System.out.println("Portal stand-in: HTTP on 127.0.0.1:80, FTP on 127.0.0.1:21, state in " + args[1]);
    }

    Portal(File seed, File state) throws IOException, SQLException {
        ftpRoot = new File(state, "ftp");
        uploads = new File(ftpRoot, "kmcccdj/file_zip");
        uploads.mkdirs();
        dataFile = new File(state, "portal-data.json");
        Files.copy(seed.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        database = "jdbc:sqlite:" + new File(state, "portal.db").getAbsolutePath();
        try (Connection db = DriverManager.getConnection(database); Statement statement = db.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS reports (uuid TEXT PRIMARY KEY, db_name TEXT, username TEXT, "
                    + "report_status TEXT, intern_name TEXT, batch TEXT, point_latitude TEXT, point_longitude TEXT, "
                    + "supervisor_comment TEXT)");
        }
    }

    private JSONObject data() throws IOException {
        return new JSONObject(Files.readString(dataFile.toPath()));
    }

    void startFtp() throws Exception {
        JSONObject account = data().getJSONObject("ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(account.getString("username"));
        user.setPassword(account.getString("password"));
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        factory.createServer().start();
    }

    void startHttp() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String answer;
            try {
                answer = answer(exchange.getRequestURI());
            } catch (Exception e) {
                answer = new JSONObject().put("success", 0).put("message", e.toString()).toString();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String answer(URI uri) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        switch (uri.getPath()) {
            case SERVICE + "check_user":
                return checkUser(query.get("email"), query.get("password")).toString();
            case SERVICE + "get_details":
                return getDetails(query.get("username"), query.get("password")).toString();
            case SERVICE + "sync_api":
                return syncApi(query.get("username"), query.get("password"), query.get("file_name")).toString();
            default:
                return "OK";
        }
    }

    /**
     * success 1 with the user's details; 2 for an inactive account, 3 for a wrong password, 0 for
     * a username the portal doesn't know.
     */
    JSONObject checkUser(String username, String password) throws IOException {
        JSONObject data = data();
        for (Object entry : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) entry;
            if (!user.getString("username").equals(username)) {
                continue;
            }
            if (!user.getString("password").equals(password)) {
                return new JSONObject().put("success", 3);
            }
            if (!user.getString("status").equals("active")) {
                return new JSONObject().put("success", 2);
            }
            return new JSONObject().put("success", 1).put("user_id", user.getString("user_id"))
                    .put("batch", user.getString("batch")).put("observer_name", user.getString("observer_name"))
                    .put("groups", user.getString("groups")).put("app_version", data.getInt("app_version"));
        }
        return new JSONObject().put("success", 0);
    }

    JSONObject getDetails(String username, String password) throws Exception {
        if (checkUser(username, password).getInt("success") != 1) {
            return new JSONObject().put("success", 0).put("message", "Invalid username or password");
        }
        JSONArray details = new JSONArray();
        try (Connection db = DriverManager.getConnection(database);
             PreparedStatement select = db.prepareStatement("SELECT * FROM reports WHERE username=? ORDER BY db_name")) {
            select.setString(1, username);
            ResultSet rows = select.executeQuery();
            while (rows.next()) {
                JSONObject report = new JSONObject();
                for (String field : REPORT_FIELDS) {
                    String value = rows.getString(field);
                    report.put(field, value == null ? "" : value);
                }
                details.put(report);
            }
        }
        JSONObject data = data();
        return new JSONObject().put("success", 1)
                .put("app_version", new JSONObject().put("app_version", data.getInt("app_version")))
                .put("contract", data.getJSONArray("contract"))
                .put("supervisor", data.getJSONArray("supervisor"))
                .put("details", details);
    }

    /**
     * Takes in the job reports of an uploaded database. A report already known keeps the review
     * that the portal holds for it.
     */
    JSONObject syncApi(String username, String password, String fileName) throws Exception {
        if (checkUser(username, password).getInt("success") != 1) {
            return new JSONObject().put("Sync", false).put("message", "Invalid username or password");
        }
        File upload = new File(uploads, new File(String.valueOf(fileName)).getName());
        if (!upload.isFile()) {
            return new JSONObject().put("Sync", false).put("message", "File " + fileName + " not found");
        }
        int taken = 0;
        try (Connection report = DriverManager.getConnection("jdbc:sqlite:" + upload.getAbsolutePath());
             Connection db = DriverManager.getConnection(database);
             PreparedStatement insert = db.prepareStatement("INSERT INTO reports (uuid, db_name, username, "
                     + "report_status, intern_name, batch, point_latitude, point_longitude, supervisor_comment) "
                     + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT(uuid) DO UPDATE SET db_name=excluded.db_name, "
                     + "username=excluded.username, intern_name=excluded.intern_name, batch=excluded.batch, "
                     + "point_latitude=excluded.point_latitude, point_longitude=excluded.point_longitude")) {
            ResultSet rows = report.createStatement().executeQuery("SELECT * FROM tbl_job_details");
            while (rows.next()) {
                for (int i = 0; i < REPORT_FIELDS.length; i++) {
                    String value = rows.getString(REPORT_FIELDS[i]);
                    insert.setString(i + 1, value == null ? "" : value);
                }
                insert.executeUpdate();
                taken++;
            }
        } catch (SQLException e) {
            return new JSONObject().put("Sync", false).put("message", "Cannot read " + fileName + ": " + e.getMessage());
        }
        if (taken == 0) {
            return new JSONObject().put("Sync", false).put("message", "No job report in " + fileName);
        }
        return new JSONObject().put("Sync", true);
    }
}
