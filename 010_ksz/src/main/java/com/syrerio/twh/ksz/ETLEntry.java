/*
 * Runs the install step from the command line. main reads the work directory and product code from
 * system properties and takes the action from the first argument, then exits with status 1 if any
 * of them is missing. For "install" it calls install, which lower-cases the code and hands both
 * values to ETLProduct.setup. Success or failure is reported only through trace output, and an
 * uncaught exception is printed and ends the run with status 1.
 */
package com.syrerio.twh.ksz;

import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

public class ETLEntry {
	/* start of copyright notice */
	static private String COPYRIGHT = "\n"
			+ "\n"
			+ "Licensed Materials - Property of Example Holdings\n"
			+ "Tivoli Data Warehouse, v 2.1.0\n"
			+ "(C) Copyright Example Holdings 2002-2005.  All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Holdings.\n" + "\n";

	/* end of copyright notice */

	private String productCode;

	/**
	 * Holds the ETLProduct built by the most recent install call and stays null until then.
	 */
	private ETLProduct product;

	private static Unit unit = null;

	static {
		// Registered once per class under the package's BASE name; main and install each take a
		// Function from this unit for their trace output.
		unit = new Unit("ETLEntry", KSZPackages.BASE, "Revision: 1.0");
	}

	public static void main(String args[]) {

		// Paired with funcClass.exit() at the end of main, but the paths that call System.exit
		// never reach that call.
		Function funcClass =
				unit.entry(entryOf.Public, "main()");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		/** Initialize the trace client **/
		Client.initialize(null);

		try {
			/** Initialize the trace client **/
			Client.initialize(null);

			int nChdID = 0;

			ETLEntry dataEntry = new ETLEntry();

			if (traceDetail) {
				funcClass.print("\n"
						+ "  Started : DataEntry.main");
			}

			String javaClassPath =
					System.getProperty("java.class.path");

			if (traceDetail) {
				funcClass.print("\n  javaClassPath=("
						+ javaClassPath + ")");
			}

			// The "" default lets the single emptiness check below catch an unset property and an
			// empty one alike.
			String workDir =
					System.getProperty("ibm.tdw.workDir", "");
			if (traceDetail) {
				funcClass.print("\n  workDir=("
						+ workDir + ")");
			}

			String productCode =
					System.getProperty("ibm.tdw.productCode", "");
			if (traceDetail) {
				funcClass.print("\n  prodCode=("
						+ productCode + ")");
			}

			// The || chain short-circuits, so args[0] is read only when at least one argument
			// exists. For example, with both properties set but no arguments, the run exits with
			// status 1.
			if (workDir.equals("") || productCode.equals("")
					|| args.length < 1 || args[0].equals("")) {

				if (traceDetail) {
					funcClass
							.print("\n"
									+ "  Usage: java -Dibm.tdw.workDir=<candleDir> -Dibm.tdw.productCode=<productCode> com.syrerio.twh.ksz.ETLEntry <action> \n"
									+ "  where: \n"
									+ "    candleDir is the Candle install directory \n"
									+ "    productCode is the 3 character product code \n"
									+ "    action is install \n"
									+ "  Example: \n"
									+ "    java -Dibm.tdw.workDir=c:\\candle -Dibm.tdw.productCode=KWM com.syrerio.twh.ksz.ETLEntry install");
				}
				System.exit(1);
			}

			String action = args[0];
			int runInterval = 0;

			// The optional second argument must be an integer; "abc" throws NumberFormatException,
			// which the outer catch turns into exit status 1.
			if (args.length == 2) {
				runInterval = Integer.parseInt(args[1]);
			}

			if (traceDetail) {
				funcClass.print("\n  action=("
						+ action + ")");
			}
			boolean actionRet = false;
			// The comparison is case-sensitive, so "Install" takes the invalid-action branch.
			if (action.equals("install")) {
				actionRet = dataEntry.install(productCode, workDir);
			} else {
				actionRet = false;
				if (traceDetail) {
					funcClass.print("\n"
							+ "  Invalid action, use install\n");
				}
			}

			// main returns normally whether or not the action succeeded, so a failed install shows
			// only in the trace.
			if (actionRet) {
				if (traceDetail) {
					funcClass.print("\n"
							+ "  Successfully Ended : DataEntry");
				}
			} else {
				if (traceError) {
					funcClass.print("\n"
							+ "  Failed to complete : DataEntry");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		/** terminate the trace client **/
		Client.terminate();

		funcClass.exit();
	}

	/**
	 * The product code is lower-cased before setup. An exception from setup is
	 * printed and reported as false rather than thrown.
	 */
	private boolean install(String productCode, String workDir) {
		Function funcClass =
				unit.entry(entryOf.Public,
						"install(String, String)");
		boolean traceDetail = funcClass.isTracing(classOf.Detail);
		boolean traceError = funcClass.isTracing(classOf.Error);

		boolean setupReturnCode = false;
		boolean installReturnCode = false;

		try {
			// With the lower-cased code, "KWM" becomes "kwm". A null code would throw here, and
			// the catch below turns that into a false result.
			this.productCode = "" + productCode.toLowerCase();

			product = new ETLProduct();

			setupReturnCode = product.setup(this.productCode, workDir);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!setupReturnCode) {
			if (traceError) {
				funcClass.print("Failed to initialize data product");
			}
		}

		// The setup result passes through the trace Function's exitFunction on its way back to
		// main.
		return funcClass.exitFunction(setupReturnCode);
	}

}
