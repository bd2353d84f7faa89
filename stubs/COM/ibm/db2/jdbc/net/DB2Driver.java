// Stand-in for the DB2 JDBC driver (net form, jdbc:db2://host:port/NAME), which can't be had: the same embedded Derby
// database as the app form (see COM.ibm.db2.jdbc.app.DB2Driver); host and port are not dialled.
package COM.ibm.db2.jdbc.net;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2Driver extends COM.ibm.db2.jdbc.app.DB2Driver {
    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
