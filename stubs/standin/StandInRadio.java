/*
 * STAND-IN for the radio, a device that cannot be had here. It is not part of the product: a plain
 * HTTP server on loopback that answers the radio's web exchange from the values, users and alarm
 * records in radio-data.properties (beside this file), and from what was set or stored since.
 * One process runs two radios, local and remote, each the other's far end.
 *
 *     java -cp target/test-classes standin.StandInRadio localPort remotePort [dataFile]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StandInRadio implements HttpHandler
{
    /** The default data file, relative to the repository root. */
    public static final String DATA_FILE = "stubs/standin/radio-data.properties";

    private static final int NO_ERROR = 0;
    private static final int NO_SUCH_NAME = 2;

    /** Orders "name.suffix" keys by name, then by suffix, numbers by value. */
    private static final Comparator OID_ORDER = new Comparator()
    {
        public int compare(Object a, Object b)
        {
            String[] x = ((String) a).split("\\.", 2);
            String[] y = ((String) b).split("\\.", 2);
            int c = x[0].compareTo(y[0]);
            if (c == 0)
            {
                String s = x.length > 1 ? x[1] : "";
                String t = y.length > 1 ? y[1] : "";
                c = (s.matches("\\d+") && t.matches("\\d+"))
                    ? Long.valueOf(s).compareTo(Long.valueOf(t)) : s.compareTo(t);
            }
            return c;
        }
    };

    private final String name;
    private final HttpServer server;
    private StandInRadio farEnd;
    /** The MIB values of this radio, and of its protection partner radio B. */
    private final SortedMap values = new TreeMap(OID_ORDER);
    private final SortedMap radioB = new TreeMap(OID_ORDER);
    /** user name to {password, privilege} */
    private final Map users = new HashMap();
    /** session id to user name, or to null where the password was wrong */
    private final Map sessions = new HashMap();
    private final List alarms = new ArrayList();
    private byte[] storedXml = null;
    private int nextSession = 1;

    /**
     * Starts a pair of radios, each the other's far end.
     * @return the local radio; its far end is the remote radio
     */
    public static StandInRadio startPair(int localPort, int remotePort, String dataFile) throws IOException
    {
        Properties data = new Properties();
        InputStream in = new FileInputStream(dataFile);
        try
        {
            data.load(in);
        }
        finally
        {
            in.close();
        }
        StandInRadio local = new StandInRadio("local", localPort, data);
        StandInRadio remote = new StandInRadio("remote", remotePort, data);
        local.farEnd = remote;
        remote.farEnd = local;
        local.setOwnAddresses();
        remote.setOwnAddresses();
        local.server.start();
        remote.server.start();
        return local;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2)
        {
            System.err.println("usage: StandInRadio localPort remotePort [dataFile]");
            System.exit(1);
        }
        StandInRadio local = startPair(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                                       args.length > 2 ? args[2] : DATA_FILE);
        System.out.println("local radio on 127.0.0.1:" + local.getPort()
                           + ", remote radio on 127.0.0.1:" + local.getFarEnd().getPort());
    }

    private StandInRadio(String name, int port, Properties data) throws IOException
    {
        this.name = name;
        for (Iterator i = data.keySet().iterator(); i.hasNext();)
        {
            String key = (String) i.next();
            String value = data.getProperty(key).trim();
            if (key.startsWith("user."))
            {
                users.put(key.substring(5), value.split("\\s+"));
            }
            else if (key.startsWith("alarm." + name + '.'))
            {
                alarms.add(value.split("\\s+"));
            }
            else if (!key.startsWith("alarm.") && !key.startsWith(otherName() + '.'))
            {
                String oid = key.startsWith(name + '.') ? key.substring(name.length() + 1) : key;
                // a value for this radio alone wins over the one both share
                if (oid != key || !values.containsKey(oid))
                {
                    values.put(oid, value);
                }
            }
        }
        radioB.putAll(values);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    private String otherName()
    {
        return "local".equals(name) ? "remote" : "local";
    }

    /** The addresses a radio reports are this stand-in's own. */
    private void setOwnAddresses()
    {
        values.put("draraVikSystemIpAddress.0", "127.0.0.1");
        values.put("draraVikSystemWebServerPort.0", String.valueOf(getPort()));
        values.put("draraVikSystemRemoteIpAddress.0", "127.0.0.1");
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public StandInRadio getFarEnd()
    {
        return farEnd;
    }

    /** @return the value this radio holds for name.suffix, or null */
    public synchronized String getValue(String oid)
    {
        return (String) values.get(oid);
    }

    /** Changes a value, as the radio itself would. */
    public synchronized void setValue(String oid, String value)
    {
        values.put(oid, value);
    }

    /** @return the value radio B of this station holds for name.suffix, or null */
    public synchronized String getRadioBValue(String oid)
    {
        return (String) radioB.get(oid);
    }

    /** @return the cross-connect XML last stored for this radio, or null */
    public synchronized String getStoredXml()
    {
        return storedXml == null ? null : new String(storedXml, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Stops both radios of the pair. */
    public void stop()
    {
        server.stop(0);
        farEnd.server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            // a store form's body is gzip data, not a form
            Map form = path.startsWith("/goforms/store") ? new HashMap()
                     : parseForm(new String(body, "ISO-8859-1"));
            String session = getSession(exchange);

            if (path.equals("/goform/userLogin"))
            {
                login(exchange, form);
            }
            else if (path.equals("/snmp/SessionAuth"))
            {
                String result;
                synchronized (this)
                {
                    // an unknown session and a wrong password both fail
                    result = sessions.get(session) != null ? "authSuccessful" : "authFailed";
                }
                reply(exchange, 200, "0^0^SessionAuth.0^{" + result + "}\n");
            }
            else if (path.equals("/goform/userLogout"))
            {
                synchronized (this)
                {
                    sessions.remove(session);
                }
                reply(exchange, 200, "");
            }
            else if (path.equals("/snmp/ccPriviledge"))
            {
                String privilege = "readOnly";
                synchronized (this)
                {
                    String user = (String) sessions.get(session);
                    if (user != null)
                    {
                        privilege = ((String[]) users.get(user))[1];
                    }
                }
                reply(exchange, 200, "0^0^ccPriviledge.0^{" + privilege + "}\n");
            }
            else if (path.startsWith("/snmp/"))
            {
                StandInRadio agent = agent((String) form.get("A"));
                SortedMap store = "SD_LOCAL_RADIO_B".equals(form.get("A")) ? radioB
                          : "SD_REMOTE_RADIO_B".equals(form.get("A")) ? farEnd.radioB : agent.values;
                String op = path.substring("/snmp/".length());
                String answer;
                synchronized (agent)
                {
                    answer = agent.snmp(op, form, store);
                }
                reply(exchange, 200, answer);
            }
            else if (path.equals("/goforms/storeCCGZForm") || path.equals("/goforms/storeRemoteCCGZForm"))
            {
                StandInRadio target = path.indexOf("Remote") != -1 ? farEnd : this;
                byte[] xml = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                synchronized (target)
                {
                    target.storedXml = xml;
                }
                reply(exchange, 200, "");
            }
            else if (path.equals("/goforms/loadCCGZForm") || path.equals("/goforms/loadCCForm"))
            {
                byte[] xml = storedXml;
                if (xml == null)
                {
                    reply(exchange, 404, "");
                }
                else if (path.indexOf("GZ") != -1)
                {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream zip = new GZIPOutputStream(zipped);
                    zip.write(xml);
                    zip.close();
                    reply(exchange, 200, zipped.toByteArray());
                }
                else
                {
                    reply(exchange, 200, xml);
                }
            }
            else if (path.equals("/goforms/loadAlarmHistoryForm"))
            {
                reply(exchange, 200, alarmHistory());
            }
            else
            {
                reply(exchange, 404, "");
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            reply(exchange, 500, "");
        }
    }

    private StandInRadio agent(String a)
    {
        return ("REMOTE".equals(a) || "SD_REMOTE_RADIO_B".equals(a)) ? farEnd : this;
    }

    private void login(HttpExchange exchange, Map form) throws IOException
    {
        String user = (String) form.get("user");
        String password = (String) form.get("password");
        String id;
        synchronized (this)
        {
            id = name + (nextSession++);
            String[] known = (String[]) users.get(user);
            sessions.put(id, known != null && known[0].equals(password) ? user : null);
        }
        exchange.getResponseHeaders().add("Set-Cookie", "WBMSessionId=" + id + "; path=/");
        reply(exchange, 200, "");
    }

    /** Answers get, getNext, set and getTable from the given store. */
    private String snmp(String op, Map form, SortedMap store)
    {
        int n = Integer.parseInt((String) form.get("N"));
        String[] oids = new String[n];
        for (int i = 1; i <= n; i++)
        {
            String suffix = (String) form.get("S" + i);
            oids[i - 1] = form.get("O" + i) + "." + (suffix == null ? "0" : suffix);
        }

        if (op.equals("getTable"))
        {
            return table(form, store);
        }

        StringBuffer bindings = new StringBuffer();
        int status = NO_ERROR;
        int index = 0;
        for (int i = 0; i < n; i++)
        {
            String oid = oids[i];
            String value = null;
            if (op.equals("set"))
            {
                if (isKnown(store, (String) form.get("O" + (i + 1))))
                {
                    value = (String) form.get("V" + (i + 1));
                    store.put(oid, value);
                    if (oid.startsWith("aprisaXECrossConnectControlCommand.") && "activateCommand".equals(value))
                    {
                        activate(store);
                    }
                }
            }
            else if (op.equals("getNext"))
            {
                SortedMap tail = store.tailMap(oid + "\0");
                if (!tail.isEmpty())
                {
                    oid = (String) tail.firstKey();
                    value = (String) tail.get(oid);
                }
            }
            else
            {
                value = (String) store.get(oid);
            }
            if (value == null && status == NO_ERROR)
            {
                status = NO_SUCH_NAME;
                index = i + 1;
            }
            bindings.append('^').append(oid).append('^').append(braced(value));
        }
        return status + "^" + index + bindings + "\n";
    }

    private static boolean isKnown(SortedMap store, String objectName)
    {
        SortedMap tail = store.tailMap(objectName);
        return !tail.isEmpty() && ((String) tail.firstKey()).startsWith(objectName + '.');
    }

    /** An activation leaves every activation status row at ccActivated. */
    private static void activate(SortedMap store)
    {
        for (Iterator i = store.keySet().iterator(); i.hasNext();)
        {
            String oid = (String) i.next();
            if (oid.startsWith("aprisaXECCActivationStatus."))
            {
                store.put(oid, "ccActivated");
            }
        }
    }

    /** One line a row: the suffixes of the first object, each with the values of every object. */
    private String table(Map form, SortedMap store)
    {
        int n = Integer.parseInt((String) form.get("N"));
        int rows = form.get("ROWS") == null ? 0 : Integer.parseInt((String) form.get("ROWS"));
        String first = (String) form.get("O1");
        StringBuffer answer = new StringBuffer();
        int count = 0;
        for (Iterator i = store.keySet().iterator(); i.hasNext() && (rows <= 0 || count < rows);)
        {
            String oid = (String) i.next();
            if (!oid.startsWith(first + '.'))
            {
                continue;
            }
            String suffix = oid.substring(first.length() + 1);
            answer.append(NO_ERROR).append("^0");
            for (int k = 1; k <= n; k++)
            {
                String key = form.get("O" + k) + "." + suffix;
                answer.append('^').append(key).append('^').append(braced((String) store.get(key)));
            }
            answer.append('\n');
            count++;
        }
        if (count == 0)
        {
            answer.append(NO_SUCH_NAME).append("^1^").append(first).append(".0^{}\n");
        }
        return answer.toString();
    }

    private static String braced(String value)
    {
        return (value == null || value.length() == 0) ? "{}" : "{" + value + "}";
    }

    /** The binary log: a 28-byte header, then one 40-byte entry of ten ints a record. */
    private byte[] alarmHistory() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(alarms.size());
        out.writeInt(0);
        out.writeByte(0);
        out.write(new byte[19]);
        for (Iterator i = alarms.iterator(); i.hasNext();)
        {
            String[] fields = (String[]) i.next();
            for (int k = 0; k < 10; k++)
            {
                out.writeInt(Integer.parseInt(fields[k]));
            }
        }
        out.close();
        return bytes.toByteArray();
    }

    private static String getSession(HttpExchange exchange)
    {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = null;
        if (cookie != null)
        {
            int start = cookie.indexOf("WBMSessionId=");
            if (start != -1)
            {
                session = cookie.substring(start + "WBMSessionId=".length()).split(";")[0].trim();
            }
        }
        return session;
    }

    private static Map parseForm(String body) throws IOException
    {
        Map form = new HashMap();
        String[] pairs = body.trim().split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
            {
                form.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1;)
        {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException
    {
        reply(exchange, status, text.getBytes("ISO-8859-1"));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
