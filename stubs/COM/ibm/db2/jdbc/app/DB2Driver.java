// Stand-in for the DB2 JDBC driver (app form, jdbc:db2:NAME; the net form subclasses it), which can't be had: an embedded
// Apache Derby database NAME (created when missing) in the directory that -Ddb2stub.dir names (default: the current
// directory). jdbc:db2://host:port/NAME takes the same database: host and port are not dialled.
// Its metadata reports the product "DB2 (Apache Derby stand-in)" and otherwise Derby's own answers.
// Like DB2's deferred prepare, a statement Derby cannot prepare is prepared again when it is executed (so a table created
// in between is found, and the parameters set so far are passed on), and fails then if Derby still cannot prepare it.
// What Derby can't run, the stand-in does itself, when the statement is executed:
// - CREATE FUNCTION ... LANGUAGE SQL (a DB2 SQL body) only keeps the statement text in table DB2STUB.FUNCTIONS under the
//   function's name; such functions can't be called in SQL. DROP FUNCTION removes a kept text; for a name not kept Derby
//   runs the DROP itself (and fails for an unknown function).
// - GRANT SELECT ON obj TO PUBLIC: Derby runs without SQL authorization, where every user may already select from every
//   table, so this only checks that obj exists (an unknown obj fails).
package COM.ibm.db2.jdbc.app;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Driver implements Driver {
    private static final String PREFIX = "jdbc:db2:";
    private static final Pattern OWN = Pattern.compile("\\s*(CREATE\\s+FUNCTION|DROP\\s+FUNCTION|GRANT\\s+SELECT\\s+ON)\\s+"
        + "(\"[^\"]*\"|[^\\s.(\"]+)(?:\\s*\\.\\s*(\"[^\"]*\"|[^\\s(\"]+))?(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String name = url.substring(PREFIX.length());
        if (name.startsWith("//")) name = name.substring(name.indexOf('/', 2) + 1);
        File db = new File(System.getProperty("db2stub.dir", "."), name);
        Connection derby = DriverManager.getConnection("jdbc:derby:" + db.getAbsolutePath() + ";create=true", info);
        return (Connection) wrap(Connection.class, new Wrap(derby, null));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object wrap(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class[] {type}, handler);
    }

    /** The statement the stand-in runs itself, or null for one Derby runs. */
    private static Matcher own(String sql) {
        Matcher m = OWN.matcher(sql);
        if (!m.matches()) return null;
        String verb = m.group(1).toUpperCase();
        if (verb.startsWith("CREATE")) return m.group(4).matches("(?is).*\\bLANGUAGE\\s+SQL\\b.*") ? m : null;
        return verb.startsWith("GRANT") && !m.group(4).matches("(?is)\\s*TO\\s+PUBLIC\\s*") ? null : m;
    }

    private static String part(String s) {
        return s.startsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase();
    }

    /** Runs a statement that own() matched. */
    private static void run(Connection derby, Matcher m, String sql) throws SQLException {
        String verb = m.group(1).toUpperCase();
        if (verb.startsWith("GRANT")) {
            derby.prepareStatement("SELECT * FROM " + m.group(2) + (m.group(3) == null ? "" : "." + m.group(3))).close();
            return;
        }
        String key = m.group(3) == null ? derby.getSchema() + "." + part(m.group(2)) : part(m.group(2)) + "." + part(m.group(3));
        ResultSet rs = derby.getMetaData().getTables(null, "DB2STUB", "FUNCTIONS", null);
        boolean table = rs.next();
        rs.close();
        Statement st = derby.createStatement();
        if (verb.startsWith("CREATE")) {
            if (!table) st.executeUpdate("CREATE TABLE DB2STUB.FUNCTIONS (NAME VARCHAR(257) PRIMARY KEY, TEXT CLOB)");
            PreparedStatement ps = derby.prepareStatement("INSERT INTO DB2STUB.FUNCTIONS VALUES (?, ?)");
            ps.setString(1, key);
            ps.setString(2, sql);
            ps.executeUpdate();
            ps.close();
        } else {
            PreparedStatement ps = table ? derby.prepareStatement("DELETE FROM DB2STUB.FUNCTIONS WHERE NAME = ?") : null;
            if (ps != null) ps.setString(1, key);
            if (ps == null || ps.executeUpdate() == 0) st.executeUpdate(sql);
            if (ps != null) ps.close();
        }
        st.close();
    }

    /** Wraps a Derby Connection, Statement, PreparedStatement or DatabaseMetaData (target), or stands for a statement
     *  whose Derby prepare failed (error) or that the stand-in runs itself (own), which acts only when executed. */
    private static class Wrap implements InvocationHandler {
        private Object target;
        private Object connection;
        private final List<Object[]> calls = new ArrayList<>();
        private String sql;
        private Matcher own;
        private SQLException error;

        Wrap(Object target, Object connection) {
            this.target = target;
            this.connection = connection;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (connection == null) connection = proxy;
            if (target == null && error != null && name.startsWith("execute")) {
                target = ((Connection) ((Wrap) Proxy.getInvocationHandler(connection)).target).prepareStatement(sql);
                for (Object[] call : calls) call((Method) call[0], (Object[]) call[1]);
            }
            if (target == null) {
                if (!name.startsWith("execute")) {
                    calls.add(new Object[] {method, args});
                    return Array.get(Array.newInstance(method.getReturnType() == void.class
                        ? Object.class : method.getReturnType(), 1), 0);
                }
                run((Connection) ((Wrap) Proxy.getInvocationHandler(connection)).target, own, sql);
                return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
            }
            if (name.equals("prepareStatement") || name.startsWith("execute") && args != null && args[0] instanceof String) {
                Matcher m = own((String) args[0]);
                Wrap stand = new Wrap(null, connection);
                stand.sql = (String) args[0];
                stand.own = m;
                if (m != null && name.startsWith("execute")) return stand.invoke(null, method, args);
                if (m != null) return wrap(PreparedStatement.class, stand);
                if (name.equals("prepareStatement")) {
                    try {
                        return wrap(PreparedStatement.class, new Wrap(call(method, args), connection));
                    } catch (SQLException e) {
                        stand.error = e;
                        return wrap(PreparedStatement.class, stand);
                    }
                }
            }
            if (name.equals("getDatabaseProductName")) return "DB2 (Apache Derby stand-in)";
            if (method.getReturnType() == Connection.class) return connection;
            Object result = call(method, args);
            if ((result instanceof Statement || result instanceof DatabaseMetaData) && method.getReturnType().isInterface()) {
                return wrap(method.getReturnType(), new Wrap(result, connection));
            }
            return result;
        }

        private Object call(Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
