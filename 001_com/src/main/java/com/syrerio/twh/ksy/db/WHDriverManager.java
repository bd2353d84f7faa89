/*
 * Opens JDBC connections and keeps track of them for one named manager. getConnection works out a
 * driver class, either the one given or one chosen from the URL, and loads it. It then connects
 * through java.sql.DriverManager, wraps the result in a WHConnection, adds it to this manager's
 * list and has it set up its database type. Every failure is traced through DetailTrace and
 * reaches the caller as a KSYException with no message.
 */
package com.syrerio.twh.ksy.db;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WHDriverManager {

	private String managerName;
	/**
	 * Holds WHConnection entries and stays null until the first addConnection, so getConnections
	 * and print can see null.
	 */
	private List   connections;

   // Trace and Debug Settings - Debug purposes only.
   private static final int dtLevel = 1;
	private boolean        detail = false;
	private boolean        flow   = false;
	private static String  nl     = Enable.NEWLINE;

	// Driver defaults.
	public static final String PRODUCT_IBMDB2    = "DB2";
	public static final String PRODUCT_ORACLE    = "ORACLE";
	public static final String PRODUCT_MICROSOFT = "MICROSOFT";

	public static final String DEFAULT_DRIVER_IBMDB2    = "COM.ibm.db2.jdbc.app.DB2Driver";
	public static final String DEFAULT_DRIVER_ORACLE    = "oracle.jdbc.driver.OracleDriver";
	public static final String DEFAULT_DRIVER_MICROSOFT = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
 
	public WHDriverManager(String nm) {
		managerName = nm;
		// The trace flags are read only here, so later changes to the DetailTrace settings don't
		// affect an existing manager.
		detail      = DetailTrace.isDetail(dtLevel);
		flow        = DetailTrace.isFlow(dtLevel);
	}

	public String getManagerName() {
		return managerName;
	}

	public void addConnection(WHConnection c) {
		if (connections == null) {
			connections = new ArrayList();
		}
		connections.add(c);
	}

	public void removeConnection(WHConnection c) {
		// Removing from a null or empty list does nothing; otherwise the first element equal to c
		// is removed.
		if (connections != null && connections.size() > 0) {
			connections.remove(c);
		}
	}

	public List getConnections() {
		return connections;
	}

	public WHConnection getConnection(String connectionName, 
	                                  String driver, 
	                                  String connectURL, 
	                                  String user, 
	                                  String password) throws KSYException {

		if (flow) {DetailTrace.entry(); }

		WHConnection whConnection = null;

		try {
			String driver_name = driver;
			// A null or empty driver makes the driver get chosen from the URL.
			if (driver_name == null || driver_name.equals("")) {
				// Try to default a driver based on the URL.
				if (connectURL == null || connectURL.equals("")) {
					// Thrown and caught here only so firstError logs the message. The outer
					// KSYException catch then logs again and rethrows one without a message.
					try {
						throw new KSYException("No URL specified");
					} catch (KSYException e) {
						DetailTrace.firstError(e);
						throw new KSYException();
					}
				}

				String upper = connectURL.toUpperCase();
				// The tests run in the order DB2, Oracle, Microsoft, and the first match wins; ">
				// 0" ignores a match at index 0. For example, "jdbc:db2:WAREHOUS" uppercased has
				// "DB2" at index 5, which selects the DB2 driver.
				if (upper.indexOf(PRODUCT_IBMDB2) > 0) {
					driver_name = DEFAULT_DRIVER_IBMDB2;
				} else if (upper.indexOf(PRODUCT_ORACLE) > 0) {
					driver_name = DEFAULT_DRIVER_ORACLE;
				} else if (upper.indexOf(PRODUCT_MICROSOFT) > 0) {
					driver_name = DEFAULT_DRIVER_MICROSOFT;
				} else {
					try {
						throw new KSYException("No driver specified and " +
													  " no default could be found");
					} catch (KSYException e) {
						DetailTrace.firstError(e);
						throw new KSYException();
					}
				}
			}

			if (detail) {
				String t1 = "Loading driver : (" + driver_name + ")";
				DetailTrace.detail(t1);
			}
			// This message is printed whether or not detail tracing is on.
			String t = "Loading driver : (" + driver_name + ")";
			prt(t);

			// Loading the class lets its static initializer register the driver with
			// DriverManager. A ClassNotFoundException lands in the generic Exception catch.
			Class.forName(driver_name);

			if (detail) {
				String t1 = "Attempting connection with URL : (" + connectURL + ") user : (" + user+ ")";
				DetailTrace.detail(t1);
			}
			t = "Attempting connection with URL : (" + connectURL + ") user : (" + user+ ")";
			prt(t);

			Connection c = DriverManager.getConnection(connectURL, user, password);

			whConnection = new WHConnection(this, connectionName, c);
			// The connection is listed before setupDatabaseType runs, so it stays in connections
			// even if that call throws.
			addConnection(whConnection);

			// Now that that a connection is created, have it discover the database type.
			whConnection.setupDatabaseType();

			if (detail) {
				String t1 = "For manager: (" + managerName + ")";
				t1 += " created connection: (" + connectionName + ")";
				DetailTrace.detail(t1);
				// Also print this out.
				String t2 = "For manager: (" + managerName + ")" + " created connection: (" + connectionName + ")";
				prt(t2);

			}
		}
		catch(SQLException e) {
			DetailTrace.SQLError(e);
			throw new KSYException();
		}
		catch(KSYException whe) {
			DetailTrace.error("Failed to get connection");
			throw new KSYException();
		}
		catch (Exception e) {
			DetailTrace.firstError(e);
			throw new KSYException();
		}
		// The exit trace is written only on success, because every catch block rethrows.
		if (flow) {DetailTrace.exit(); }

		return whConnection;
	}

   public static void prt(String x) {
      AggTool.prtIt("WHDriverManager", x);
   }

	/**
	 * print Description.
	 * Prints the structure. Used for debugging.
	 */
	public String print() {

		StringBuffer buf = new StringBuffer();

		buf.append(nl).append("  manager name : ").append(managerName);

		// Each connection's own print output follows a header that carries its list index.
		List c = getConnections();
		if (c != null) {
			buf.append(nl).append(nl).append("  connections    : ");
			for (int i=0; i < c.size(); i++) {
				WHConnection con = (WHConnection) c.get(i);
				buf.append(nl).append(nl).append("  connection entry : ").append(i).append(nl);
				buf.append(con.print());
			}
		} else {
			buf.append(nl).append("  connections   : NULL");
		}

		return buf.toString();
	}


}
