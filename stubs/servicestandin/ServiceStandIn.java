/*
 * Stand-in for the app's web services, which no machine here can reach: a small working server on
 * this machine's loopback. It answers the SOAP service-link directory (generalservice.asmx) with
 * links to itself, and does the real work of the services named there from the data file beside
 * it (users with their passwords, and the shops of each user):
 *   user_login (SOAP): getusernames, getuserdetails (the password check, against the MD5 hex the
 *     app sends) and changepasswordbyreservoir (kept while the server runs);
 *   GET  get_shops_p/<username>: the user's shops, a JSON array;
 *   POST push_shops_details_p: a JSON array of collected rows, which it keeps; it answers with
 *     the fcs_id of each row it took and prints them.
 * Start: mvn -q compile exec:java -Dexec.mainClass=servicestandin.ServiceStandIn -Dexec.classpathScope=compile
 *   [-Dservicestandin.port=8080]
 */
package servicestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceStandIn implements HttpHandler {
    public static final String DATA = "stubs/servicestandin/data.json";
    private static final String TEMPURI = "http://tempuri.org/";

    private final Map<String, String> passwordHashes = new LinkedHashMap<String, String>();
    private final Map<String, JSONArray> shops = new HashMap<String, JSONArray>();
    private final List<JSONArray> pushes = new ArrayList<JSONArray>();
    private final HttpServer server;

    public ServiceStandIn(int port, File data) throws IOException, JSONException {
        JSONArray users = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            passwordHashes.put(user.getString("username"), md5Hex(user.getString("password")));
            shops.put(user.getString("username"), user.getJSONArray("shops"));
        }
        // Port 0 lets the system pick a free port, and serviceLinkUrl reads back the bound one;
        // only loopback clients can connect.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ServiceStandIn service = new ServiceStandIn(Integer.getInteger("servicestandin.port", 8080), new File(DATA));
        System.out.println("Service stand-in: -Drationshop.servicelink=" + service.serviceLinkUrl());
    }

    /** The address of the service-link directory, for the rationshop.servicelink setting. */
    public String serviceLinkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/generalservice.asmx";
    }

    /** What push_shops_details_p took: the rows of each push. */
    public synchronized List<JSONArray> pushes() {
        return new ArrayList<JSONArray>(pushes);
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's form of an MD5 hex: leading zeros dropped. */
    static String md5Hex(String text) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/get_shops_p/")) {
                JSONArray userShops = shops.get(path.substring("/get_shops_p/".length()));
                // A username missing from the data file gets an empty array, not an error.
                reply(exchange, 200, "application/json", (userShops == null ? new JSONArray() : userShops).toString());
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/push_shops_details_p")) {
                reply(exchange, 200, "application/json", push(new JSONArray(read(exchange.getRequestBody()))));
            } else if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/generalservice.asmx") || path.equals("/user_login.asmx"))) {
                soap(exchange);
            } else {
                reply(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", "Bad JSON: " + e.getMessage());
        }
    }

    private String push(JSONArray rows) throws JSONException {
        pushes.add(rows);
        JSONArray taken = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            taken.put(rows.getJSONObject(i).getString("fcs_id"));
        }
        System.out.println("push_shops_details_p took fcs_id " + taken);
        return new JSONObject().put("taken", taken).toString();
    }

    private void soap(HttpExchange exchange) throws IOException, JSONException {
        Element method;
        Map<String, String> params = new HashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(exchange.getRequestBody()).getBytes("UTF-8")))
                    .getDocumentElement().getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
            method = SoapEnvelope.firstElement(body);
            for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(child.getLocalName(), child.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(exchange, "Bad SOAP request: " + e.getMessage());
            return;
        }
        String name = method.getLocalName();
        String result;
        if (name.equals("generalservice_getservicenamelink")) {
            // Links are built from the request's Host header, so they carry the host and port the
            // client used.
            String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            result = new JSONArray()
                    .put(new JSONObject().put("service_name", "user_login").put("service_link", self + "user_login.asmx"))
                    .put(new JSONObject().put("service_name", "get_shops_p").put("service_link", self))
                    .put(new JSONObject().put("service_name", "push_shops_details_p").put("service_link", self)).toString();
        } else if (name.equals("getusernames")) {
            JSONArray names = new JSONArray();
            for (String username : passwordHashes.keySet()) {
                names.put(new JSONObject().put("shop_fngetusernames", username));
            }
            result = names.toString();
        } else if (name.equals("getuserdetails")) {
            String hash = passwordHashes.get(params.get("username"));
            result = hash != null && hash.equals(params.get("pwd")) ? "Login successful" : "Your Password is wrong";
        } else if (name.equals("changepasswordbyreservoir")) {
            String hash = passwordHashes.get(params.get("username"));
            if (hash == null || !hash.equals(params.get("current_pwd"))) {
                result = "Entered Current Password is wrong";
            } else if (hash.equals(params.get("new_pwd"))) {
                result = "Your current password and new password should not be same";
            } else {
                // The new hash is kept only in memory, so a new instance reads the data file's
                // password again.
                passwordHashes.put(params.get("username"), params.get("new_pwd"));
                result = "Password has been changed successfully";
            }
        } else {
            fault(exchange, "No such method: " + name);
            return;
        }
        reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SoapEnvelope.ENV + "\"><soap:Body><" + name + "Response xmlns=\"" + TEMPURI + "\"><" + name + "Result>"
                + SoapEnvelope.escape(result) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    private void fault(HttpExchange exchange, String message) throws IOException {
        reply(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SoapEnvelope.ENV + "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + SoapEnvelope.escape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
