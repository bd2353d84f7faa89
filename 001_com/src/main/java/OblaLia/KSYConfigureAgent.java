/*
 * Edits the key=value settings file of a summarization and pruning agent through a five-tab Swing
 * window and writes the edited values back. The constructor works out the config, backup, temp and
 * log paths. It then reads the file into two tables (properties holds the working values,
 * saveProperties the values last on disk) and copies the file to a .BAK beside it.
 * makeWindowsPanel builds the tabs and fills each one from properties. Leaving a tab, saving or
 * closing harvests widget values back into properties and sets valuesChanged when one differs from
 * saveProperties. saveFile rewrites each KSY/KSZ line through a temp file, Reload refills the tabs
 * from the backup taken at start-up, and nested classes filter digit input, pick vacation dates
 * and load JDBC driver jars for the connection test.
 */
package OblaLia;

import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.kjr.util.Colors;

import com.syrerio.twh.ksy.KSYFilePathTool;
import com.syrerio.twh.ksz.kszutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;

/**
 * The instance is its own listener for the buttons, the warehouse-interval combo and tab changes;
 * actionPerformed and stateChanged tell sources apart by comparing against the stored widget
 * references, so every widget that needs handling must be kept in a field.
 */
public class KSYConfigureAgent implements ActionListener, ChangeListener
{

	private static final long 	serialVersionUID 					= 0L;
	/**
	 * Indexes into dbTypes and the dbType combo; populateSourcePane, retrieveSourcePaneValues and
	 * ComboBoxListener all rely on this order, so the array and these three values must change
	 * together.
	 */
	private static final int	DB2									= 0;
	private static final int    MSSQL 								= 1;
	private static final int    ORACLE								= 2;
	/**
	 * Suffixes are appended to the whole config file name, not swapped for its extension, so the
	 * backup of "x.config" is "x.config.BAK".
	 */
	private static final String	BAKEXT								= ".BAK";
	private static final String	TMPEXT								= ".TMP";
	private static final String	KSYLOG								= "KSYCFG.LOG";
	/**
	 * Only lines whose text starts with one of these two prefixes are parsed by readFile or
	 * rewritten by saveFile; every other line is copied through unchanged.
	 */
	private static final String	KSYPROD								= "KSY";
	private static final String	KSZPROD								= "KSZ";
	/**
	 * Taken relative to workingDir and read only on systems that are not Windows, to pick up
	 * CLASSPATH and JAVA_HOME.
	 */
	private static final String KSYENVCFG							= "/config/env.config";
	/**
	 * Replaces the default ':' path separator on Windows when jars are appended to KSZ_CLASSPATH.
	 */
	private static final String WINDOWSSEPARATOR					= ";";
	
	private static final String	sSUNDAY								= "Sunday";
	private static final String	sMONDAY								= "Monday";
	private static final String	sDB2								= "DB2";
	/**
	 * sMSSQL is used as a substring test (a type or URL containing "SQL" counts as MSSQL), while
	 * sMSSQL1 is the exact type name written back on save.
	 */
	private static final String	sMSSQL								= "SQL";
	private static final String	sMSSQL1								= "MSSQL";
	private static final String	sORACLE								= "ORACLE";
	/**
	 * Display names in combo index order: DB2, MSSQL, Oracle.
	 */
	private static final String dbTypes[]							= {sDB2,sMSSQL1,"Oracle"};
	
	private static final String DAYS								= "Days";
	private static final	String	MONTHS								= "Months";
	private static final	String	YEARS								= "Years";
	/**
	 * Choices for each pruning row's unit combo; convertUnits turns the file's day/month/year into
	 * these labels and createPruningString turns them back.
	 */
	private static final	String	units[]								= {DAYS, MONTHS, YEARS};
	
	private static final	String	YES_STRING							= "Yes";
	private static final	String	NO_STRING							= "No";
	private static final	String	yesNo[]								= {YES_STRING, NO_STRING};
	private static final	String	sundayMonday[]						= {sSUNDAY, sMONDAY};
	private static final	String	agentWarehouse[]					= {"Agent", "Warehouse"};

	/**
	 * Each display label pairs with the number of minutes stored in
	 * KSY_DEFAULT_COLLECTION_INTERVAL, so "15 minutes" is written as "15" and read back from it.
	 */
	private static final	String	FIVE_MINUTES						= "5 minutes";
	private static final	String	FIVE								= "5";
	private static final	String	FIFTEEN_MINUTES						= "15 minutes";
	private static final	String	FIFTEEN								= "15";
	private static final	String	THIRTY_MINUTES						= "30 minutes";
	private static final	String	THIRTY								= "30";
	private static final	String	SIXTY_MINUTES						= "1 hour";
	private static final	String	SIXTY								= "60";
	private static final	String	intervals[]							= {FIVE_MINUTES, FIFTEEN_MINUTES, THIRTY_MINUTES, SIXTY_MINUTES};
	/**
	 * Displayed collection locations; the file stores "A" for TEMA and "S" for TEMS.
	 */
	private static final	String	TEMA								= "TEMA";
	private static final	String	sAGENT								= "A";
	private static final	String	TEMS								= "TEMS";
	private static final	String	sSERVER								= "S";
	private static final	String	locations[]							= {TEMA, TEMS};
	
	/**
	 * Warehouse interval labels; the file stores "1" for one hour, "24" for one day and "Off" as
	 * it is.
	 */
	private static final	String	ONE_HOUR							= "1 hour";
	private static final	String	sONE_HOUR							= "1";
	private static final	String	ONE_DAY								= "1 day";
	private static final	String	sONE_DAY							= "24";
	private static final	String	OFF									= "Off";
	private static final	String	whIntervals[]						= {ONE_HOUR, ONE_DAY, OFF};
	
	private static final	String	DETAILED							= "Detailed";
	private static final	String	HOURLY								= "Hourly";
	private static final	String	DAILY								= "Daily";
	private static final	String	WEEKLY								= "Weekly";
	private static final	String	MONTHLY								= "Monthly";
	private static final	String	QUARTERLY							= "Quarterly";
	private static final	String	YEARLY								= "Yearly";
	/**
	 * Lower-case words used in the aggregation list and as the first and third parts of pruning
	 * entries such as "hour.3.month"; "raw" names the detailed level.
	 */
	private static final	String	RAW									= "raw";
	private static final	String	HOUR								= "hour";
	private static final	String	DAY									= "day";
	private static final	String	WEEK								= "week";
	private static final	String	MONTH								= "month";
	private static final	String	QUARTER								= "quarter";
	private static final	String	YEAR								= "year";

	/**
	 * Positions of the three dot-separated parts of a pruning entry: in "day.1.year",
	 * parts[INTERVAL] is "day", parts[NUMUNITS] is "1" and parts[UNITS] is "year".
	 */
	private static final	int		INTERVAL							= 0;
	private static final	int		NUMUNITS							= 1;
	private static final	int		UNITS								= 2;
	
	/**
	 * Combo indexes for yesNo and sundayMonday; strSUNDAY and strMONDAY are the stored forms of
	 * the week start.
	 */
	private static final int	YES										= 0;
	private static final int	NO										= 1;
	private static final int	SUNDAY									= 0;
	private static final int	MONDAY									= 1;
	private static final String strSUNDAY								= "0";
	private static final String strMONDAY								= "1";

	/**
	 * Indexes in the agentWarehouse combo; the file itself stores tzAGENT or tzWAREHOUSE.
	 */
	private static final int	AGENT									= 0;
	private static final int	SERVER									= 1;
	/**
	 * Stored forms for the yes/no keys; validateYesNo accepts them in either case.
	 */
	private static final String	sYES									= "Y";
	private static final String	sNO										= "N";
	private static final String	tzAGENT									= "AGENT";
	private static final String	tzWAREHOUSE								= "WAREHOUSE";

	
	/**
	 * URL templates and driver classes put into the fields when no URL or driver is stored, or
	 * when the stored URL does not name the chosen database; the angle-bracket parts are left for
	 * the user to replace.
	 */
	private static final String DB2URL									= "jdbc:db2:<database>";
	private static final String DB2DRIVER								= "COM.ibm.db2.jdbc.app.DB2Driver";
	private static final String MSSQLURL								= "jdbc:microsoft:sqlserver://<server>:<port>;databasename=<database>;SelectMethod=cursor";
	private static final	String	MSSQLDRIVER							= "com.microsoft.jdbc.sqlserver.SQLServerDriver";
	private static final String ORACLEURL								= "jdbc:oracle:thin:@<server>:<port>:<database>";
	private static final String ORACLEDRIVER							= "oracle.jdbc.driver.OracleDriver";

	/**
	 * The run hour is stored in 12-hour form together with one of these markers.
	 */
	private static final String AM										= "AM";
	private static final String PM										= "PM";
	
	/**
	 * Default shift hours: shift 2 (peak) holds 9 through 17 and shift 1 (off peak) the other 15
	 * hours, so together they cover 0..23 exactly once, which the overlap check in
	 * populateWorkDaysPane requires.
	 */
	private static final String defaultShift2							= "9,10,11,12,13,14,15,16,17";
	private static final String defaultShift1							= "0,1,2,3,4,5,6,7,8,18,19,20,21,22,23";

	/**
	 * Fallbacks used when a stored number is missing or does not parse as an integer.
	 */
	private static final String defaultDay								= "1";
	private static final String defaultHour								= "2";
	private static final String defaultMin								= "0";
	private static final String defaultHourAge							= "1";
	private static final String defaultDayAge							= "0";
	private static final String defaultRPT								= "1000";
	private static final String defaultPort								= "1920";
	private static final String defaultHost								= "";
	
	/**
	 * Full aggregation list, written to the log when a bad list is replaced; it reads the same as
	 * the list populateDefaultsPane builds in its place.
	 */
	private static final String defaultAggregation						= "hour,day,week,month,quarter,year";
		/**
		 * Default retention per level in the form level.count.unit, so raw.7.day keeps detailed
		 * data for 7 days; the Reset button in actionPerformed sets the same values.
		 */
		private static final String defaultPruning							= "raw.7.day,hour.3.month,day.1.year,week.2.year,month.3.year,quarter.3.year,year.3.year";
	
	/**
	 * System property checked first for the working directory; args[0] is the fallback.
	 */
	private static final String WORKDIR									= "ibm.tdw.workDir";

	/**
	 * Keys read from and written to the config file; saveFile only rewrites keys that already have
	 * a line in the file.
	 */
	private static final String KSY_WAREHOUSE_JARS						= "KSY_WAREHOUSE_JARS";
	private static final String KSY_WAREHOUSE_TYPE						= "KSY_WAREHOUSE_TYPE";
	private static final String KSY_WAREHOUSE_URL						= "KSY_WAREHOUSE_URL";
	private static final String KSY_WAREHOUSE_DRIVER					= "KSY_WAREHOUSE_DRIVER";
	private static final String KSY_WAREHOUSE_SCHEMA					= "KSY_WAREHOUSE_SCHEMA";
	private static final String KSY_WAREHOUSE_USER						= "KSY_WAREHOUSE_USER";
	private static final String KSY_WAREHOUSE_PASSWORD					= "KSY_WAREHOUSE_PASSWORD";
	private static final String KSY_CNP_SERVER_HOST						= "KSY_CNP_SERVER_HOST";
	private static final String KSY_CNP_SERVER_PORT						= "KSY_CNP_SERVER_PORT";
	private static final String KSZ_CLASSPATH							= "KSZ_CLASSPATH";
	private static final String KSZ_JAVA_HOME							= "KSZ_JAVA_HOME";
	private static final String CLASSPATH							    = "CLASSPATH";
	private static final String JAVA_HOME							    = "JAVA_HOME";
	private static final String KSY_USE_DEFAULTS						= "KSY_USE_DEFAULTS";
	private static final String KSY_DEFAULT_COLLECTION_INTERVAL			= "KSY_DEFAULT_COLLECTION_INTERVAL";
	private static final String KSY_DEFAULT_COLLECTION_LOCATION			= "KSY_DEFAULT_COLLECTION_LOCATION";
	private static final String KSY_DEFAULT_WAREHOUSE_INTERVAL			= "KSY_DEFAULT_WAREHOUSE_INTERVAL";
	private static final String KSY_DEFAULT_AGGREGATION					= "KSY_DEFAULT_AGGREGATION";
	private static final String KSY_DEFAULT_PRUNING						= "KSY_DEFAULT_PRUNING";
	private static final String KSY_EVERY_N_DAYS						= "KSY_EVERY_N_DAYS";
	private static final String KSY_HOUR_TO_RUN						    = "KSY_HOUR_TO_RUN";
	private static final String KSY_HOUR_AM_PM							= "KSY_HOUR_AM_PM";
	private static final String KSY_MINUTE_TO_RUN						= "KSY_MINUTE_TO_RUN";
	private static final String KSY_START_OF_WEEK_DAY					= "KSY_START_OF_WEEK_DAY";
	private static final String KSY_SHIFTS_ENABLED						= "KSY_SHIFTS_ENABLED";
	private static final String KSY_SHIFT1_HOURS						= "KSY_SHIFT1_HOURS";
	private static final String KSY_SHIFT2_HOURS						= "KSY_SHIFT2_HOURS";
	private static final String KSY_VACATIONS_ENABLED					= "KSY_VACATIONS_ENABLED";
	private static final String KSY_WEEKENDS_AS_VACATIONS				= "KSY_WEEKENDS_AS_VACATIONS";
	private static final String KSY_VACATION_DAYS						= "KSY_VACATION_DAYS";
	private static final String KSY_MAX_ROWS_PER_TRANSACTION			= "KSY_MAX_ROWS_PER_TRANSACTION";
	private static final String KSY_TIMEZONE_IND						= "KSY_TIMEZONE_IND";
	private static final String KSY_HOUR_AGE_UNITS						= "KSY_HOUR_AGE_UNITS";
	private static final String KSY_DAY_AGE_UNITS						= "KSY_DAY_AGE_UNITS";
	

	private JFrame					frame						= null;
	private JButton					saveButton					= null;
	private JButton					reloadButton				= null;
	private JButton					cancelButton				= null;

	private JTabbedPane				agentTabs					= null;
	/**
	 * The tab shown now, recorded by stateChanged; its values are harvested when the user leaves
	 * it or when Close runs checkLastPane.
	 */
	private JComponent				previousTab					= null;


	private JScrollPane				sourcePane					= null;
	private JScrollPane				defaultsPane				= null;
	private JPanel					schedulePane				= null;
	private JScrollPane				workDaysPane					= null;
	private JPanel					additionalParametersPane	= null;

	/**
	 * Holds jar paths; its model is the source of KSY_WAREHOUSE_JARS and of the jars loaded for
	 * the connection test.
	 */
	private JList					jdbcDrivers					= null;
	private JButton					addJDBCButton				= null;
	private JButton					deleteJDBCButton			= null;
	private JComboBox				dbType						= null;
	private JTextField				urlField					= null;
	private JTextField				driverField					= null;
	private JTextField				userField					= null;
	private JPasswordField			passwordField				= null;
	private JButton					testDBConnection			= null;
	private JTextField				hostField					= null;
	private JTextField				portField					= null;

	/**
	 * Stored as KSY_USE_DEFAULTS, Y when checked and N when not.
	 */
	private JCheckBox				useDefaults					= null;
	private JComboBox				collectionInterval			= null;
	private JComboBox				collectionLocation			= null;
	private JComboBox				warehouseInterval			= null;
	private JCheckBox				aggYearly					= null;
	private JCheckBox				aggQuarterly				= null;
	private JCheckBox				aggMonthly					= null;
	private JCheckBox				aggWeekly					= null;
	private JCheckBox				aggDaily					= null;
	private JCheckBox				aggHourly					= null;
	private JCheckBox				yearlyCB					= null;
	private JTextField				yearlyTF					= null;
	private JComboBox				yearlyCM					= null;
	private JCheckBox				quarterlyCB					= null;
	private JTextField				quarterlyTF					= null;
	private JComboBox				quarterlyCM					= null;
	private JCheckBox				monthlyCB					= null;
	private JTextField				monthlyTF					= null;
	private JComboBox				monthlyCM					= null;
	private JCheckBox				weeklyCB					= null;
	private JTextField				weeklyTF					= null;
	private JComboBox				weeklyCM					= null;
	private JCheckBox				dailyCB						= null;
	private JTextField				dailyTF						= null;
	private JComboBox				dailyCM						= null;
	private JCheckBox				hourlyCB					= null;
	private JTextField				hourlyTF					= null;
	private JComboBox				hourlyCM					= null;
	private JCheckBox				detailedCB					= null;
	private JTextField				detailedTF					= null;
	private JComboBox				detailedCM					= null;
	private JButton initialSettings								= null;
	
	/**
	 * Days between runs, stored as KSY_EVERY_N_DAYS.
	 */
	private JSpinner				scheduleDate				= null;
	private JSpinner				timeSpinner					= null;
	private JComboBox				startOfWeek					= null;
	private JCheckBox				shiftsEnabled				= null;
	private JList					peakShiftList				= null;
	private JList					offPeakShiftList			= null;
	private JButton					toPeak						= null;
	private JButton					fromPeak					= null;
	/**
	 * One listener shared by every checkbox; it works out which one fired by reference.
	 */
	private CheckBoxListener		checkboxListener			= new CheckBoxListener();

	private JCheckBox				vacationEnabled				= null;
	private JComboBox				weekendVacation				= null;
	private JList					vacationDaysList			= null;
	/**
	 * Model of vacationDaysList, also used directly by the add and delete handlers; entries are
	 * the date text returned by CalendarDialog.
	 */
	private DefaultListModel		vacationLM					= null;
	private JButton					addVacation					= null;
	private JButton					deleteVacation				= null;
	private JTextField				rowsPerTransaction			= null;
	
	/**
	 * Shared by every numeric text field to stop non-digit typing.
	 */
	private TextFieldKeyListener	textFieldKeyListener		= new TextFieldKeyListener();


	
	private JComboBox				timeZone					= null;
	private JTextField				minimumHourlyAge			= null;
	private JTextField				minimumDailyAge				= null;
	
	
	/**
	 * Working values keyed by file key: filled by readFile, overwritten by the retrieve methods
	 * and read by saveFile and ComboBoxListener.
	 */
	private Hashtable properties			                    = new Hashtable();
	/**
	 * Values as last read or saved; the retrieve methods compare against it to set valuesChanged,
	 * and saveFile updates it with each value it writes.
	 */
	private Hashtable saveProperties							= new Hashtable();
	/**
	 * True once a harvested value differs from saveProperties or a key is absent from it; Close
	 * uses it to decide whether to offer saving.
	 */
	private boolean valuesChanged								=  false;
	
	
	/**
	 * Set once in the constructor; it also decides whether env.config is read and how the button
	 * bar is laid out.
	 */
	private boolean	windows								= false;
	/**
	 * Paths derived in the constructor; the backup and temp paths are built from configFilePath.
	 */
	private String	workingDir							= null;
	private String	configFilePath						= null;
	private String	backupFilePath						= null;
	private String	logFilePath							= null;
	private	String	tmpFilePath							= null;
	/**
	 * Log of values read, rejected and saved; readFile writes to it first thing, so it must be
	 * opened before readFile runs.
	 */
	private	BufferedWriter	logWriter					= null;
	private	FileWriter		logger						= null;

	/**
	 * Used for KSZEncrypt and KSZDecrypt of the warehouse user and password.
	 */
	private kszutil	util								= new kszutil();
    /**
     * Holds -1 until the shift-change confirmation in retrieveWorkDaysPaneValues has been
     * answered; after that the dialog is not shown again.
     */
    private int		confirmRetValue						= -1;
    private String	classPathString						= "";
    private String	java_homeString						= "";
	/**
	 * Separator used when jars are appended to KSZ_CLASSPATH; the constructor switches it to ';'
	 * on Windows.
	 */
	private String	separator							= ":";
    
	/**
	 * Reads the environment and the config file but builds no widgets; main calls makeWindowsPanel
	 * afterwards. The log writer is opened before readFile is called because readFile writes to
	 * it.
	 */
	public KSYConfigureAgent(String[] args)
	{
		// check for Windows (or other OS)
		Properties sysProps = System.getProperties();
		// An os.name containing "Window" selects the Windows look and feel, the ';' separator,
		// skipping env.config and a one-row button bar.
		if (sysProps.getProperty("os.name").indexOf("Window") > -1) 
		{
			this.windows = true;
		}

		this.frame = new JFrame("Configure Summarization and Pruning Agent");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing the window runs the same code as the Close button, including the unsaved-changes
		// prompt; this depends on makeWindowsPanel having created cancelButton.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				cancelButton.doClick();
			}
		});
		if (windows)	
		{
			try{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			separator = WINDOWSSEPARATOR;
		}

		// workingDir stays null if neither the property nor a first argument is given.
		this.workingDir = sysProps.getProperty(WORKDIR);

		if (workingDir == null) 
		{ 
			if (args.length > 0)
			{
         		this.workingDir = args[0];
			}
		}

		String EnvFileDir = KSYFilePathTool.getEnvFileDir(workingDir, KSYPROD);
		// The file the agent reads: KSYENV on Windows, sy.config elsewhere.
		this.configFilePath = EnvFileDir + KSYFilePathTool.getEnvFileName(KSYPROD);
		System.out.println("configFilePath = "+configFilePath);

		// Backup and temp files sit beside the config file with .BAK and .TMP appended, for
		// example "sy.config.BAK".
		this.backupFilePath = configFilePath+BAKEXT;
		this.tmpFilePath = configFilePath+TMPEXT;
		// The log directory comes from the same helper; if it gives null no log writer is opened.
		String LogFileDir = KSYFilePathTool.getLogFileDir(workingDir);

		if ( LogFileDir == null )
		{
			System.out.println("Path to log file was null.");
		}
		else
		{
			this.logFilePath = LogFileDir+KSYLOG;
			try
			{
				File file = new File(logFilePath);
				if(!file.exists())
				{
					file.createNewFile();
				}
				if (file.exists())
				{
					// FileWriter without the append flag truncates the file, so each run starts a
					// fresh log.
					logger = new FileWriter(file);
					logWriter = new BufferedWriter(logger);
				}
				else
				{
					System.out.println("could not create output log file");
				}
			}
			catch (IOException ioe)
			{
				System.out.println("could not create output log file");
				ioe.printStackTrace();
			}
		}

		if (!windows)
		{
			// Lines starting with '*' or a space, and empty lines, are skipped; the rest are read
			// as NAME=VALUE.
			FileReader KSYEnvReader = null;
			try
			{
				String KSYEnvFile = new String(workingDir + KSYENVCFG);
				File ksyenv_config = new File(KSYEnvFile);
				KSYEnvReader = new FileReader(ksyenv_config);
				BufferedReader reader = new BufferedReader(KSYEnvReader);
				String line = null;
				StringTokenizer tokenizer=null;
				while ((null != (line = reader.readLine())))
				{
					if ((!line.startsWith("*") )&&
 					   ( !line.startsWith(" ") )&&
					   (line.length() > 0))
					{
						tokenizer = null;
						// Tokenizing on '=' gives the name and the text up to the next '=' only; a
						// line "NAME=" gives one token, so its value stays empty.
						tokenizer = new StringTokenizer(line, "=");
						String variable = tokenizer.nextToken();
						String value    = "";
						if (tokenizer.hasMoreTokens())
						{
							value = tokenizer.nextToken();
						}
						// The name comparison ignores case; the value is kept as written.
						if (variable.toUpperCase().equals(CLASSPATH))
						{
							classPathString = value;
						}
						else if (variable.toUpperCase().equals(JAVA_HOME))
						{
							java_homeString = value;
						}
					}
				}
				KSYEnvReader.close();
				reader.close();
			}
			catch (IOException ioe)
			{
				// A missing or unreadable env.config is only reported; classPathString and
				// java_homeString stay empty.
				System.out.println("failure opening env file");
			}
		}

		// Last step: fills properties and saveProperties and writes the .BAK copy that Reload
		// later reads.
		readFile(configFilePath, true);
	}

	/**
	 * Builds the tabbed content and the button bar, sizes the frame to fit and centers it on
	 * screen; for a 1280x1024 screen and a 600x500 frame the location is (340, 262).
	 */
	public void makeWindowsPanel()
	{		
		JComponent newContentPane = makeAgentPanel();
		JPanel temp = new JPanel(new BorderLayout());
		temp.add(newContentPane, BorderLayout.CENTER);
		frame.getContentPane().add(temp, BorderLayout.CENTER);
		frame.getContentPane().add(makeAgentButtons(), BorderLayout.SOUTH);
		frame.pack();
		Dimension frameSize = frame.getToolkit().getScreenSize();
		Dimension windowSize = frame.getSize();
		Point location = new Point ((frameSize.width - windowSize.width)/2,
								(frameSize.height - windowSize.height)/2);
		frame.setLocation(location);
		frame.setVisible(true);

	}

	/**
	 * Loads every line starting with KSY or KSZ into both properties and saveProperties, split at
	 * the first '=', so "KSY_HOUR_AM_PM=PM" gives key KSY_HOUR_AM_PM and value "PM". With
	 * createBackup every line, parsed or not, is also copied to backupFilePath. Existing entries
	 * in the tables are overwritten key by key, not cleared first. Any exception is printed and
	 * ends the read at that point.
	 */
	public void readFile(String fileName, boolean createBackup)
	{
		FileReader KSYCfgReader = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try
		{
			logWriter.write("Reading config file");
			logWriter.newLine();
			logWriter.flush();
			File ksy_config = new File(fileName);
			KSYCfgReader = new FileReader(ksy_config);
			BufferedReader reader = new BufferedReader(KSYCfgReader);
			if (createBackup)
			{
				File file = new File(backupFilePath);
				fileWriter = new FileWriter(file);
				bufferedWriter = new BufferedWriter(fileWriter);
			}

			String line = null;
			while ((null != (line = reader.readLine())))
			{
				if (createBackup)
				{
					bufferedWriter.write(line);
					bufferedWriter.newLine();
				}
				String variable = "";
				String value    = "";
				if ((line.startsWith(KSYPROD)) ||
					(line.startsWith(KSZPROD)))
				{
					int index = line.indexOf('=');
					if (index > -1)
					{
						variable = line.substring(0, index);
						value = line.substring(index+1);
					}
					// keep the warehouse password out of the log
					logWriter.write(variable+"="+(KSY_WAREHOUSE_PASSWORD.equals(variable) ? "********" : value));
					logWriter.newLine();
					properties.put(variable, value);
					saveProperties.put(variable, value);
				}
			}
			KSYCfgReader.close();
			reader.close();
			if (createBackup)
			{
				bufferedWriter.close();
				fileWriter.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one centered label in a single-cell panel.
	 */
	public JComponent makeTextPanel(String text) 
	{
		JPanel panel = new JPanel(false);
		JLabel filler = new JLabel(text);
		filler.setHorizontalAlignment(JLabel.CENTER);
		panel.setLayout(new GridLayout(1, 1));
		panel.add(filler);
		return panel;
	}

	/**
	 * The change listener is added before the tabs, so tab selections made while adding them
	 * already reach stateChanged; populatePanes runs last, once every widget on every tab exists.
	 */
	public JComponent makeAgentPanel() 
	{
		agentTabs = new JTabbedPane();
		agentTabs.addChangeListener(this);
		sourcePane = makeSourcePane();
		agentTabs.add("Sources", sourcePane);
		defaultsPane = makeDefaultsPane();
		agentTabs.add("Defaults", defaultsPane);
		schedulePane = makeSchedulingPane();
		agentTabs.add("Scheduling", schedulePane);
		workDaysPane = makeWorkDaysPane();
		agentTabs.add("Work Days", workDaysPane);
		additionalParametersPane = makeAdditionalParametersPane();
		agentTabs.add("Additional Parameters", additionalParametersPane);
		populatePanes();
		return agentTabs;
	}

	/**
	 * Fills every tab from properties in tab order; the populate methods only throw IOException
	 * from log writes, and one such failure skips the tabs after it.
	 */
	public void populatePanes()
	{
		try 
		{
			populateSourcePane();
			populateDefaultsPane();
			populateSchedulePane();
			populateWorkDaysPane();
			populateAdditionalParametersPane();
		}
		catch (IOException ioe)
		{
			System.out.println("IO Exception occurred");
			ioe.printStackTrace();
		}
	}

	/**
	 * Harvests all five tabs into properties in tab order; Save and Close call it so that edits on
	 * every tab are kept, not only those on the tab last left.
	 */
	public void retrievePaneValues()
	{
		retrieveSourcePaneValues();		
		retrieveDefaultsPaneValues();
		retrieveSchedulePaneValues();
		retrieveWorkDaysPaneValues();
		retrieveAdditionalParametersPaneValues();
	}

	/**
	 * Lays out the Sources tab on a GridBagLayout: the JDBC jar list with Add and Delete buttons,
	 * database type, URL, driver, user and password rows, the test button, then server host and
	 * port. One constraints object is reused, so each add sets the fields it needs and inherits
	 * the rest from the previous add.
	 */
	public JScrollPane makeSourcePane()
	{	
		JScrollPane	sourcePane = new JScrollPane();
		JLabel jlabel = null;
		JPanel jpanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,5,5,5);
		JLabel jdbcListLabel = new JLabel("JDBC Drivers");
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		jpanel.add(jdbcListLabel, c);
		JPanel listAndButtonPanel = new JPanel(new GridBagLayout());
		DefaultListModel jdbcListModel = new DefaultListModel();
		jdbcDrivers = new JList(jdbcListModel);
		jdbcDrivers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.getViewport().setView(jdbcDrivers);
		Dimension listSize = new Dimension(250, 100);
		listScrollPane.setMinimumSize(listSize);
		listScrollPane.setPreferredSize(listSize);
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 4;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,5,5,5);
		listAndButtonPanel.add(listScrollPane,c);
		c.insets = new Insets(5,5,5,5);
		JPanel jdbcButtonsPanel = new JPanel(new GridLayout(2,1));
		addJDBCButton = new JButton("Add");
		addJDBCButton.addActionListener(this);
		jdbcButtonsPanel.add(addJDBCButton);
		deleteJDBCButton = new JButton("Delete");
		deleteJDBCButton.addActionListener(this);
		jdbcButtonsPanel.add(deleteJDBCButton);
		c.weightx = 0;
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		listAndButtonPanel.add(jdbcButtonsPanel, c);
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 1;
		c.gridy = 0;
		jpanel.add(listAndButtonPanel, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		JLabel dbTypeLabel = new JLabel("Database");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		jpanel.add(dbTypeLabel, c);
		dbType = new JComboBox();
		ComboBoxListener comboBoxListener = new ComboBoxListener();
		dbType.setModel(new DefaultComboBoxModel(dbTypes));
		// Choosing a type refills URL, driver and, when the stored URL matches, the credentials
		// through ComboBoxListener.
		dbType.addItemListener(comboBoxListener);
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 4;
		jpanel.add(dbType, c);
		JLabel urlLabel = new JLabel("Warehouse URL");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 1;
		jpanel.add(urlLabel, c);
		
		urlField = new JTextField();		
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 5;
		jpanel.add(urlField, c);
		JLabel driverLabel = new JLabel("Warehouse Driver");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 6;
		jpanel.add(driverLabel, c);
		driverField = new JTextField();		
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 6;
		jpanel.add(driverField, c);
		JLabel userLabel = new JLabel("Warehouse User");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 7;
		jpanel.add(userLabel, c);
		userField = new JTextField();		
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 7;
		jpanel.add(userField, c);
		JLabel passwordLabel = new JLabel("Warehouse Password");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 8;
		jpanel.add(passwordLabel, c);
		passwordField = new JPasswordField();		
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 8;
		jpanel.add(passwordField, c);
		testDBConnection = new JButton("Test database connection");
		testDBConnection.addActionListener(this);
		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 9;
		c.fill = GridBagConstraints.NONE;
		jpanel.add(testDBConnection, c);
		
		c.insets = new Insets(20,5,5,5);
		JLabel hostLabel = new JLabel("TEP Server Host");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 10;
		jpanel.add(hostLabel, c);
		hostField = new JTextField();		
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		jpanel.add(hostField, c);
		c.insets = new Insets(5,5,5,5);
		JLabel portLabel = new JLabel("TEP Server Port");
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 11;
		jpanel.add(portLabel, c);
		portField = new JTextField();		
		// Port accepts digits only.
		portField.addKeyListener(textFieldKeyListener);
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 11;
		jpanel.add(portField, c);
        sourcePane.getViewport().setView(jpanel);
		return sourcePane;
	}

	/**
	 * Fills the Sources tab from properties. Jars come from a comma list, so "a.jar,b.jar" gives
	 * two entries. The type is chosen first because the URL and driver fallbacks depend on it: a
	 * missing or empty URL or driver becomes the template of the selected type.
	 */
	public void populateSourcePane()
	throws IOException
	{
		// Cleared first so a Reload does not add the jars a second time.
		DefaultListModel jdbcListModel = (DefaultListModel)jdbcDrivers.getModel();
		jdbcListModel.clear();
		String jars = (String)properties.get(KSY_WAREHOUSE_JARS);
		if (jars != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(jars, ",");
			while (tokenizer.hasMoreTokens())
			{
				jdbcListModel.addElement(tokenizer.nextToken());
			}
		}

		String driver_type = (String)properties.get(KSY_WAREHOUSE_TYPE);
		if ((driver_type != null)&&
		(driver_type.length() > 0))
		{
			// Exactly "ORACLE" in any case picks Oracle, anything containing "SQL" picks MSSQL,
			// anything else or nothing picks DB2. A changed index fires ComboBoxListener, whose
			// field values the lines below then overwrite.
			if (driver_type.toUpperCase().equals(sORACLE))
			{
				dbType.setSelectedIndex(ORACLE);
			}
			else if (driver_type.toUpperCase().indexOf(sMSSQL) > -1)
			{
				dbType.setSelectedIndex(MSSQL);
			}
			else
			{
				dbType.setSelectedIndex(DB2);
			}
		}
		else
		{
			dbType.setSelectedIndex(DB2);
		}

		String warehouse_url = (String)properties.get(KSY_WAREHOUSE_URL);
		if ((warehouse_url != null)&&
		(warehouse_url.length() > 0))
		{
			urlField.setText(warehouse_url);
		}		
		else
		{
			switch (dbType.getSelectedIndex())
			{
				case MSSQL:
				urlField.setText(MSSQLURL);
				break;
				case ORACLE:
				urlField.setText(ORACLEURL);
				break;
				case DB2:
				default:
				urlField.setText(DB2URL);
			}
		}
		
		String warehouse_driver = (String)properties.get(KSY_WAREHOUSE_DRIVER);
		if ((warehouse_driver != null)&&
		(warehouse_driver.length() > 0))
		{
			driverField.setText(warehouse_driver);
		}		
		else
		{
			switch (dbType.getSelectedIndex())
			{
				case MSSQL:
				driverField.setText(MSSQLDRIVER);
				break;
				case ORACLE:
				driverField.setText(ORACLEDRIVER);
				break;
				case DB2:
				default:
				driverField.setText(DB2DRIVER);
			}
		}
		
		String warehouse_user = (String)properties.get(KSY_WAREHOUSE_USER);
		if ((warehouse_user != null)&&
		(warehouse_user.length() > 0))
		{
			// Stored user and password are passed through KSZDecrypt before display; a missing or
			// empty one clears its field.
			String username = util.KSZDecrypt(warehouse_user);
			userField.setText(username);
		}
		else
		{
			userField.setText("");
		}
		
		String warehouse_password = (String)properties.get(KSY_WAREHOUSE_PASSWORD);
		if ((warehouse_password != null)&&
		(warehouse_password.length() > 0))
		{
			String password = util.KSZDecrypt(warehouse_password);
			passwordField.setText(password);
		}
		else
		{
			passwordField.setText("");
		}
		
		String host = (String)properties.get(KSY_CNP_SERVER_HOST);
		if (host == null)
		{
			host = new String(defaultHost);			
		}
		hostField.setText(host);
		
		// A missing or non-numeric port is replaced by defaultPort, 1920, and logged.
		String port = validateIntegerValue(KSY_CNP_SERVER_PORT,(String)properties.get(KSY_CNP_SERVER_PORT),defaultPort);
		portField.setText(port);	
	}
	
	/**
	 * Writes the Sources tab back into properties and compares each value with saveProperties,
	 * setting valuesChanged on a difference or when the key is absent from saveProperties. The jar
	 * list is also merged into KSZ_CLASSPATH, and the user name is stored upper-cased as
	 * KSY_WAREHOUSE_SCHEMA.
	 */
	public void retrieveSourcePaneValues()
	{
		StringBuffer value = new StringBuffer();
		DefaultListModel jdbcListModel = (DefaultListModel)jdbcDrivers.getModel();
		// Joins the list as "a.jar,b.jar", with no trailing comma.
		for (int i=0; i<jdbcListModel.size(); i++)
		{
			value.append((String)jdbcListModel.elementAt(i));
			if (i < (jdbcListModel.size() - 1))
			{
				value.append(",");
			}
		}
		properties.put(KSY_WAREHOUSE_JARS, value.toString());
		String savedJars = (String)saveProperties.get(KSY_WAREHOUSE_JARS);
		String classpath = (String)properties.get(KSZ_CLASSPATH);
		if (classpath == null)
		{
			classpath = "";
		}
		// Classpath merging runs only when a saved jar list exists; with none, neither branch
		// below runs.
		if (savedJars != null)
		{
			// Changed list: each jar not yet found in the classpath text is appended after the
			// separator, so on Windows classpath "x.jar" and jars "x.jar,y.jar" give
			// "x.jar;y.jar". The test is a substring search, so an entry counts as present when
			// its text appears inside a longer path.
			if (!savedJars.equals(value.toString()))
			{
				valuesChanged = true;
				StringBuffer classpathSB = new StringBuffer(classpath);
				StringTokenizer tokenizer = null;
				tokenizer = new StringTokenizer(value.toString(), ",");
				if (tokenizer.hasMoreTokens())	
				{
					while (tokenizer.hasMoreTokens())
					{
						String temp = tokenizer.nextToken();
						if (classpathSB.indexOf(temp) == -1)
						{
							if (classpathSB.length() > 0)
							{
								classpathSB.append(separator);
							}
							classpathSB.append(temp);
						}						
					}
					properties.put(KSZ_CLASSPATH, classpathSB.toString());
				}				
			}
			else
			{
				// Unchanged list: the same repair runs without marking a change, and no separator
				// is added when the classpath already ends with one, so "x.jar:" plus y.jar gives
				// "x.jar:y.jar".
				boolean classpathChanged = false;
				// check to make sure classpath has active jdbc jars in it.
				for (int i=0; i<jdbcListModel.size(); i++)
				{
					String jarname = (String)jdbcListModel.elementAt(i);
					if (classpath.indexOf(jarname) ==  -1)
					{
						if (classpath.endsWith(separator))
						{
							classpath = classpath + jarname;
						}
						else
						{
							classpath = classpath + separator + jarname;
						}
						classpathChanged = true;
					}
				}
				if (classpathChanged == true)
				{
					properties.put(KSZ_CLASSPATH, classpath);
				}
			}
		}
		
		value.setLength(0);
		// The type is stored by name, MSSQL as "MSSQL", not by index.
		int index = dbType.getSelectedIndex();
		if (index == ORACLE)
		{
			value.append(sORACLE);
		}
		else if (index == MSSQL)
		{
			value.append(sMSSQL1);
		}
		else
		{
			value.append(sDB2);
		}
		properties.put(KSY_WAREHOUSE_TYPE, value.toString());
		String savedType = (String)saveProperties.get(KSY_WAREHOUSE_TYPE);
		if (savedType != null)
		{
			if (!savedType.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}

		value.setLength(0);
		value.append(urlField.getText());
		properties.put(KSY_WAREHOUSE_URL, value.toString());
		String savedUrl = (String)saveProperties.get(KSY_WAREHOUSE_URL);
		if (savedUrl != null)
		{
			if (!savedUrl.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		value.setLength(0);
		value.append(driverField.getText());
		properties.put(KSY_WAREHOUSE_DRIVER, value.toString());
		String savedDriver = (String)saveProperties.get(KSY_WAREHOUSE_DRIVER);
		if (savedDriver != null)
		{
			if (!savedDriver.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		value.setLength(0);
		String username = userField.getText();
		value.append(username);
		String encryptedUser = null;
		// The stored user and password are KSZEncrypt's output; if it returns null the plain text
		// is stored and also used for the comparison with saveProperties.
		encryptedUser = util.KSZEncrypt(value.toString());
		if (encryptedUser != null)
		{
			properties.put(KSY_WAREHOUSE_USER, encryptedUser);
		}
		else
		{
			properties.put(KSY_WAREHOUSE_USER, value.toString());
		}
		String savedUser = (String)saveProperties.get(KSY_WAREHOUSE_USER);
		// The schema is the plain user name upper-cased, so "dbuser" becomes "DBUSER".
		String schema = username.toUpperCase();
		properties.put(KSY_WAREHOUSE_SCHEMA, schema);
		if (savedUser != null)
		{
			if (encryptedUser != null)
			{
				if (!savedUser.equals(encryptedUser))
				{
					valuesChanged = true;
				}
			}
			else
			{
				if (!savedUser.equals(value.toString()))
				{
					valuesChanged = true;
				}
			}
		}
		else 
		{
			valuesChanged = true;
		}
		
		char[] password = passwordField.getPassword();
		String passwordString = new String(password);
		value.setLength(0);
		value.append(passwordString);
		String encryptedPassword = null;
		encryptedPassword = util.KSZEncrypt(value.toString());		
		if (encryptedPassword != null)
		{
			properties.put(KSY_WAREHOUSE_PASSWORD, encryptedPassword);
		}
		else
		{
			properties.put(KSY_WAREHOUSE_PASSWORD, value.toString());
		}
		String savedPassword = (String)saveProperties.get(KSY_WAREHOUSE_PASSWORD);
		if (savedPassword != null)
		{
			if (encryptedPassword != null)
			{
				if (!savedPassword.equals(encryptedPassword))
				{
					valuesChanged = true;
				}
			}
			else
			{
				if (!savedPassword.equals(value.toString()))
				{
					valuesChanged = true;
				}
			}
		}
		else 
		{
			valuesChanged = true;
		}
		
		value.setLength(0);
		value.append(hostField.getText());
		properties.put(KSY_CNP_SERVER_HOST, value.toString());
		String savedHost = (String)saveProperties.get(KSY_CNP_SERVER_HOST);
		if (savedHost != null)
		{
			if (!savedHost.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		value.setLength(0);
		value.append(portField.getText());
		properties.put(KSY_CNP_SERVER_PORT, value.toString());
		String savedPort = (String)saveProperties.get(KSY_CNP_SERVER_PORT);
		if (savedPort != null)
		{
			if (!savedPort.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
	}
	
	/**
	 * Lays out the Defaults tab: the apply-to-all checkbox, the three interval combos, one
	 * checkbox per summarization level, the pruning grid from makePruningPane and the reset
	 * button.
	 */
	public JScrollPane makeDefaultsPane()
	{
		JScrollPane	defaultsPane = new JScrollPane();
		JLabel jlabel = null;
		JPanel jpanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,5,5,5);
		useDefaults = new JCheckBox("Apply settings to default tables for all agents");
		useDefaults.addItemListener(checkboxListener);
		c.gridx = 0;
		c.gridy = 0;
		jpanel.add(useDefaults, c);
		c.gridwidth = 3;
		JPanel intervalsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints intervalsConstraints = new GridBagConstraints();
		intervalsConstraints.fill = GridBagConstraints.HORIZONTAL;
		intervalsConstraints.insets = new Insets(5,5,5,5);
		intervalsConstraints.anchor = GridBagConstraints.CENTER;
		JLabel collectionIntervalLabel = new JLabel("Collection Interval");
		intervalsConstraints.gridx = 0;
		intervalsConstraints.gridy = 0;
		intervalsConstraints.weightx = 0.3;
		intervalsPanel.add(collectionIntervalLabel, intervalsConstraints);
		collectionInterval = new JComboBox(intervals);
		intervalsConstraints.gridx = 1;
		intervalsConstraints.gridy = 0;
		intervalsConstraints.weightx = 0.7;
		intervalsPanel.add(collectionInterval, intervalsConstraints);
		JLabel collectionLocationLabel = new JLabel("Collection Location");
		intervalsConstraints.gridx = 0;
		intervalsConstraints.gridy = 1;
		intervalsConstraints.weightx = 0.3;
		intervalsPanel.add(collectionLocationLabel, intervalsConstraints);
		collectionLocation = new JComboBox(locations);
		intervalsConstraints.gridx = 1;
		intervalsConstraints.gridy = 1;
		intervalsConstraints.weightx = 0.7;
		intervalsPanel.add(collectionLocation, intervalsConstraints);
		JLabel warehouseIntervalLabel = new JLabel("Warehouse Interval");
		intervalsConstraints.gridx = 0;
		intervalsConstraints.gridy = 2;
		intervalsConstraints.weightx = 0.3;
		intervalsPanel.add(warehouseIntervalLabel, intervalsConstraints);
		warehouseInterval = new JComboBox(whIntervals);
		// Choosing Off here unchecks and disables all summarization and pruning controls in
		// actionPerformed.
		warehouseInterval.addActionListener(this);
		intervalsConstraints.gridx = 1;
		intervalsConstraints.gridy = 2;
		intervalsConstraints.weightx = 0.7;
		intervalsPanel.add(warehouseInterval, intervalsConstraints);


		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.weightx = 1.0;
		jpanel.add(intervalsPanel, c);
		// The six levels sit in one row, coarsest first.
		JPanel aggregationPanel = new JPanel(new GridLayout(1,6));
		aggregationPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Summarization settings",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		// Selecting a coarser level selects every finer one through CheckBoxListener; Hourly, the
		// finest, has nothing below it and so gets no listener.
		aggYearly = new JCheckBox(YEARLY);
		aggYearly.addItemListener(checkboxListener);
		aggregationPanel.add(aggYearly);
		aggQuarterly = new JCheckBox(QUARTERLY);
		aggQuarterly.addItemListener(checkboxListener);
		aggregationPanel.add(aggQuarterly);
		aggMonthly = new JCheckBox(MONTHLY);
		aggMonthly.addItemListener(checkboxListener);
		aggregationPanel.add(aggMonthly);
		aggWeekly = new JCheckBox(WEEKLY);
		aggWeekly.addItemListener(checkboxListener);
		aggregationPanel.add(aggWeekly);
		aggDaily = new JCheckBox(DAILY);
		aggDaily.addItemListener(checkboxListener);
		aggregationPanel.add(aggDaily);
		aggHourly = new JCheckBox(HOURLY);
		aggregationPanel.add(aggHourly);
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 3;

		jpanel.add(aggregationPanel, c);


		JPanel pruningPanel = makePruningPane();
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		jpanel.add(pruningPanel, c);


  		JPanel initialSettingsPanel = new JPanel(new BorderLayout());
		initialSettings = new JButton("Reset to initial settings");
		initialSettings.addActionListener(this);
		initialSettingsPanel.add(initialSettings, BorderLayout.WEST);
		c.anchor = GridBagConstraints.WEST;
		// gridy 7 leaves rows 4 to 6 empty; GridBagLayout gives empty rows no height.
		c.gridy = 7;
		c.gridwidth = 1;
		c.weightx = 0.0;
		jpanel.add(initialSettingsPanel, c);
		defaultsPane.getViewport().setView(jpanel);
		return defaultsPane;
	}

	/**
	 * Fills the Defaults tab from properties, checking each value and falling back, with a log
	 * line, when it is missing or not one of the accepted forms. A collection interval of "10",
	 * for example, is logged and shown as "5 minutes".
	 */
	public void populateDefaultsPane()
	throws IOException
	{
	
		String yearly = null;
		String quarterly = null;
		String monthly = null;
		String weekly = null;
		String daily = null;
		String hourly = null;
		String detailed = null;
		// useDefaults is checked unless the value starts with N; a missing value becomes N.
		String validString = validateYesNo(KSY_USE_DEFAULTS, (String)properties.get(KSY_USE_DEFAULTS), sNO);
		if (validString.toUpperCase().startsWith(sNO))
		{
			useDefaults.setSelected(false);
		}
		else
		{
			useDefaults.setSelected(true);
		}
		
		String interval = (String)properties.get(KSY_DEFAULT_COLLECTION_INTERVAL);
		if (interval == null)
		{
			// For a missing key the log line shows 'null' as the rejected value.
			logWriter.write(KSY_DEFAULT_COLLECTION_INTERVAL+" value of '"+interval+"' is invalid, reset to "+FIVE+".");
			logWriter.newLine();
			interval = new String(FIVE);
		}
		else if (
				   (!interval.equals(FIVE)) &&
		           (!interval.equals(FIFTEEN)) &&
		           (!interval.equals(THIRTY)) &&
		           (!interval.equals(SIXTY))
		         )
		{
			logWriter.write(KSY_DEFAULT_COLLECTION_INTERVAL+" value of '"+interval+"' is invalid, reset to "+FIVE+".");
			logWriter.newLine();
			interval = new String(FIVE);
		}
		if (interval.equals(FIFTEEN))
		{
			collectionInterval.setSelectedItem(FIFTEEN_MINUTES);
		}
		else if (interval.equals(THIRTY))
		{
			collectionInterval.setSelectedItem(THIRTY_MINUTES);
		}
		else if (interval.equals(SIXTY))
		{
			collectionInterval.setSelectedItem(SIXTY_MINUTES);
		}		
		else 
		{
			collectionInterval.setSelectedItem(FIVE_MINUTES);
		}

		String location = (String)properties.get(KSY_DEFAULT_COLLECTION_LOCATION);
		if (location == null)
		{
			logWriter.write(KSY_DEFAULT_COLLECTION_LOCATION+" value of '"+location+"' is invalid, reset to "+sAGENT+".");
			logWriter.newLine();
			location = new String(sAGENT);
		}
		else if (
				   (!location.toUpperCase().equals(sAGENT)) &&
		           (!location.toUpperCase().equals(sSERVER))
		         )
		{
			logWriter.write(KSY_DEFAULT_COLLECTION_LOCATION+" value of '"+location+"' is invalid, reset to "+sAGENT+".");
			logWriter.newLine();
			location = new String(sAGENT);
		}
		// "S" in any case selects TEMS; anything else, including the "A" fallback, selects TEMA.
		if (location.toUpperCase().startsWith(sSERVER))
		{
			collectionLocation.setSelectedItem(TEMS);
		}
		else
		{
			collectionLocation.setSelectedItem(TEMA);
		}
		
		// Accepted values are "1", "24" and "Off"; anything else becomes "24".
		String seconds = (String)properties.get(KSY_DEFAULT_WAREHOUSE_INTERVAL);
		if (seconds == null)
		{
			logWriter.write(KSY_DEFAULT_WAREHOUSE_INTERVAL+" value of '"+seconds+"' is invalid, reset to "+sONE_DAY+".");
			logWriter.newLine();
			seconds = new String(sONE_DAY);
		}
		else if (
				   (!seconds.equals(sONE_HOUR)) &&
		           (!seconds.equals(sONE_DAY)) &&
		           (!seconds.equals(OFF))
		         )
		{
			logWriter.write(KSY_DEFAULT_WAREHOUSE_INTERVAL+" value of '"+seconds+"' is invalid, reset to "+sONE_DAY+".");
			logWriter.newLine();
			seconds = new String(sONE_DAY);
		}
		// Among the accepted values only "24" starts with "2", so this picks one day.
		if (seconds.startsWith("2"))
		{
			warehouseInterval.setSelectedItem(ONE_DAY);
		}
		else if (seconds.startsWith(OFF))
		{
			warehouseInterval.setSelectedItem(OFF);
		}
		else
		{
			warehouseInterval.setSelectedItem(ONE_HOUR);
		}
		
		// A missing list becomes "hour,day"; a list with any unknown word, such as "hour,minute",
		// becomes all six levels.
		String aggregation = (String)properties.get(KSY_DEFAULT_AGGREGATION);
		if (aggregation == null)
		{
			logWriter.write(KSY_DEFAULT_AGGREGATION+" value of '"+aggregation+"' is invalid, reset to "+HOUR+","+DAY+".");
			logWriter.newLine();
			aggregation = new String(HOUR+","+DAY);
		}
				else
				{
					boolean invalid = false;
					StringTokenizer tokenizer = new StringTokenizer(aggregation, ",");
					while (tokenizer.hasMoreTokens() && (invalid == false))
					{
						String token = tokenizer.nextToken().trim();
						if (
								   (!token.toLowerCase().equals(HOUR)) &&
						           (!token.toLowerCase().equals(DAY)) &&
						           (!token.toLowerCase().equals(WEEK)) &&
						           (!token.toLowerCase().equals(MONTH)) &&
						           (!token.toLowerCase().equals(QUARTER)) &&
						           (!token.toLowerCase().equals(YEAR))
						)
						{
							invalid = true;
						}
					}
					if (invalid == true)
					{
						logWriter.write(KSY_DEFAULT_AGGREGATION+" value of '"+aggregation+"' is invalid, reset to "+defaultAggregation);
						logWriter.newLine();
						aggregation = new String(HOUR+","+DAY+","+WEEK+","+MONTH+","+QUARTER+","+YEAR);
					}
				}
		// Each checkbox follows a substring search of the lowered list. They are set finest first,
		// and each selection fires the cascade in CheckBoxListener, so the coarsest selected level
		// ends up selecting every finer one whatever the list says; "hour,month" ends with Hourly
		// through Monthly all checked.
		aggregation = aggregation.toLowerCase();
		if (aggregation.indexOf(HOUR) > -1)
		{
			aggHourly.setSelected(true);
		}
		else
		{
			aggHourly.setSelected(false);
		}
		if (aggregation.indexOf(DAY) > -1)
		{
			aggDaily.setSelected(true);
		}
		else
		{
			aggDaily.setSelected(false);
		}
		if (aggregation.indexOf(WEEK) > -1)
		{
			aggWeekly.setSelected(true);
		}
		else
		{
			aggWeekly.setSelected(false);
		}
		if (aggregation.indexOf(MONTH) > -1)
		{
			aggMonthly.setSelected(true);
		}
		else
		{
			aggMonthly.setSelected(false);
		}
		if (aggregation.indexOf(QUARTER) > -1)
		{
			aggQuarterly.setSelected(true);
		}
		else
		{
			aggQuarterly.setSelected(false);
		}
		if (aggregation.indexOf(YEAR) > -1)
		{
			aggYearly.setSelected(true);
		}
		else
		{
			aggYearly.setSelected(false);
		}

		// Each pruning entry needs at least three dot parts, a known level, an integer count and a
		// unit of day, month or year. One bad entry replaces the whole list with defaultPruning;
		// "hour.3.week" fails on its unit.
		String pruning = (String)properties.get(KSY_DEFAULT_PRUNING);
		if (pruning == null)
		{
			logWriter.write(KSY_DEFAULT_PRUNING+" value of '"+pruning+"' is invalid, reset to "+defaultPruning+".");
			logWriter.newLine();
			pruning = new String(defaultPruning);
		}
		else
		{
			boolean invalid = false;
			StringTokenizer tokenizer = new StringTokenizer(pruning, ",");
			while ((tokenizer.hasMoreTokens()) && !invalid)
			{
				// Lower-casing first makes "RAW.7.DAY" acceptable; split takes a regular
				// expression, hence the escaped dot.
				String[] parts = tokenizer.nextToken().toLowerCase().split("\\.");
				if (parts.length < 3)
				{
					invalid = true;
					break;
				}
				String expected = parts[INTERVAL];
				if (
						   (!expected.toLowerCase().equals(RAW)) &&
				           (!expected.toLowerCase().equals(HOUR)) &&
				           (!expected.toLowerCase().equals(DAY)) &&
				           (!expected.toLowerCase().equals(WEEK)) &&
				           (!expected.toLowerCase().equals(MONTH)) &&
				           (!expected.toLowerCase().equals(QUARTER)) &&
				           (!expected.toLowerCase().equals(YEAR))
				)
				{
					invalid = true;
				}
				try
				{
					Integer.parseInt(parts[NUMUNITS]);
				}
				catch (NumberFormatException nfe)
				{
					invalid = true;
				}
				expected = parts[UNITS];
				if (
						   (!expected.toLowerCase().equals(DAY)) &&
				           (!expected.toLowerCase().equals(MONTH)) &&
				           (!expected.toLowerCase().equals(YEAR))
				)
				{
					invalid = true;
				}
			}
			if (invalid == true)
			{
				logWriter.write(KSY_DEFAULT_PRUNING+" value of '"+pruning+"' is invalid, reset to "+defaultPruning+".");
				logWriter.newLine();
				pruning = new String(defaultPruning);
				invalid = false;
			}
			// Valid entries are sorted to levels by their first word; no level word is a prefix of
			// another, and a level listed twice keeps its last entry.
			tokenizer = new StringTokenizer(pruning, ",");
			while ((tokenizer.hasMoreTokens()) && !invalid)
			{
				String token = tokenizer.nextToken().toLowerCase();
				if (token.startsWith(RAW))
				{
					detailed = token;
				}
				else if (token.startsWith(YEAR))
				{
					yearly = token;
				}
				else if (token.startsWith(QUARTER))
				{
					quarterly = token;
				}
				else if (token.startsWith(MONTH))
				{
					monthly = token;
				}
				else if (token.startsWith(WEEK))
				{
					weekly = token;
				}
				else if (token.startsWith(DAY))
				{
					daily = token;
				}
				else if (token.startsWith(HOUR))
				{
					hourly = token;
				}
			}

			// A level with an entry gets its box checked and its count and unit filled, so
			// "month.3.year" shows Monthly checked, 3, Years; a level without one is unchecked and
			// its count and unit are cleared and disabled.
			String[] parts = null;
			if (yearly != null)
			{
				parts = yearly.split("\\.");
				yearlyCB.setSelected(true);
				yearlyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				yearlyCM.setSelectedItem(converted);
			}
			else
			{
				yearlyCB.setSelected(false);
				yearlyTF.setText("");
				yearlyCM.setSelectedItem(YEARS);
				yearlyTF.setEnabled(false);
				yearlyCM.setEnabled(false);
			}
			if (quarterly != null)
			{
				parts = quarterly.split("\\.");
				quarterlyCB.setSelected(true);
				quarterlyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				quarterlyCM.setSelectedItem(converted);
			}
			else
			{
				quarterlyCB.setSelected(false);
				quarterlyTF.setText("");
				quarterlyCM.setSelectedItem(YEARS);
				quarterlyTF.setEnabled(false);
				quarterlyCM.setEnabled(false);
			}
			if (monthly != null)
			{
				parts = monthly.split("\\.");
				monthlyCB.setSelected(true);
				monthlyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				monthlyCM.setSelectedItem(converted);
			}
			else
			{
				monthlyCB.setSelected(false);
				monthlyTF.setText("");
				monthlyCM.setSelectedItem(MONTHS);
				monthlyTF.setEnabled(false);
				monthlyCM.setEnabled(false);
			}
			if (weekly != null)
			{
				parts = weekly.split("\\.");
				weeklyCB.setSelected(true);
				weeklyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				weeklyCM.setSelectedItem(converted);
			}
			else
			{
				weeklyCB.setSelected(false);
				weeklyTF.setText("");
				weeklyCM.setSelectedItem(MONTHS);
				weeklyTF.setEnabled(false);
				weeklyCM.setEnabled(false);
			}
			if (daily != null)
			{
				parts = daily.split("\\.");
				dailyCB.setSelected(true);
				dailyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				dailyCM.setSelectedItem(converted);
			}
			else
			{
				dailyCB.setSelected(false);
				dailyTF.setText("");
				dailyCM.setSelectedItem(DAYS);
				dailyTF.setEnabled(false);
				dailyCM.setEnabled(false);
			}
			if (hourly != null)
			{
				parts = hourly.split("\\.");
				hourlyCB.setSelected(true);
				hourlyTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				hourlyCM.setSelectedItem(converted);
			}
			else
			{
				hourlyCB.setSelected(false);
				hourlyTF.setText("");
				hourlyCM.setSelectedItem(DAYS);
				hourlyTF.setEnabled(false);
				hourlyCM.setEnabled(false);
			}
			if (detailed != null)
			{
				parts = detailed.split("\\.");
				detailedCB.setSelected(true);
				detailedTF.setText(parts[NUMUNITS]);
				String converted = convertUnits(parts[UNITS]);
				detailedCM.setSelectedItem(converted);
			}
			else
			{
				detailedCB.setSelected(false);
				detailedTF.setText("");
				detailedCM.setSelectedItem(DAYS);
				detailedTF.setEnabled(false);
				detailedCM.setEnabled(false);
			}


		}
	}

	/**
	 * Maps a file unit to its combo label: "month" to Months, "year" to Years and anything else to
	 * Days.
	 */
	private String convertUnits(String units)
	{
		String converted = DAYS;
		if (units.toLowerCase().equals(MONTH))
		{
			converted = MONTHS;
		}
		else if (units.toLowerCase().equals(YEAR))
		{
			converted = YEARS;
		}
		return converted;
	}

	/**
	 * Harvests the Defaults tab into properties, turning labels back into stored codes, and sets
	 * valuesChanged on any difference from saveProperties or on a key missing there.
	 */
	public void retrieveDefaultsPaneValues()
	{
		String value = null;
		if (useDefaults.isSelected())
		{
			value = sYES;
		}
		else 
		{
			value = sNO;
		}
		
		properties.put(KSY_USE_DEFAULTS, value);
		String savedSetting = (String)saveProperties.get(KSY_USE_DEFAULTS);
		if (savedSetting != null)
		{
			if (!savedSetting.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		// The combo holds the constant label objects themselves, so comparing by reference finds
		// the one selected.
		if (collectionInterval.getSelectedItem() == FIVE_MINUTES)
		{
			value = FIVE;
		}
		else if (collectionInterval.getSelectedItem() == FIFTEEN_MINUTES)
		{
			value = FIFTEEN;
		}
		else if (collectionInterval.getSelectedItem() == THIRTY_MINUTES)
		{
			value = THIRTY;
		}
		else if (collectionInterval.getSelectedItem() == SIXTY_MINUTES)
		{
			value = SIXTY;
		}
		properties.put(KSY_DEFAULT_COLLECTION_INTERVAL, value);
		String savedInterval = (String)saveProperties.get(KSY_DEFAULT_COLLECTION_INTERVAL);
		if (savedInterval != null)
		{
			if (!savedInterval.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;
		
		if (collectionLocation.getSelectedItem() == TEMS)
		{
			value = sSERVER;
		}
		else 
		{
			value = sAGENT;
		}
		
		properties.put(KSY_DEFAULT_COLLECTION_LOCATION, value);
		String savedLocation = (String)saveProperties.get(KSY_DEFAULT_COLLECTION_LOCATION);
		if (savedLocation != null)
		{
			if (!savedLocation.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;
		
		if (warehouseInterval.getSelectedItem() == ONE_DAY)
		{
			value = sONE_DAY;
		}
		else if (warehouseInterval.getSelectedItem() == ONE_HOUR)
		{
			value = sONE_HOUR;
		}
		else 
		{
			value = OFF;
		}
		
		properties.put(KSY_DEFAULT_WAREHOUSE_INTERVAL, value);
		String savedWarehouse = (String)saveProperties.get(KSY_DEFAULT_WAREHOUSE_INTERVAL);
		if (savedWarehouse != null)
		{
			if (!savedWarehouse.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		// Levels are listed coarsest first; with Yearly and Daily checked the buffer reads
		// "year,day," and the trailing comma is removed below.
		StringBuffer aggs = new StringBuffer();
		if (aggYearly.isSelected())
		{
			aggs.append(YEAR+",");
		}
		if (aggQuarterly.isSelected())
		{
			aggs.append(QUARTER+",");
		}
		if (aggMonthly.isSelected())
		{
			aggs.append(MONTH+",");
		}
		if (aggWeekly.isSelected())
		{
			aggs.append(WEEK+",");
		}
		if (aggDaily.isSelected())
		{
			aggs.append(DAY+",");
		}
		if (aggHourly.isSelected())
		{
			aggs.append(HOUR);
		}
		// drop a trailing comma
		if ((aggs.length() > 0) && (aggs.lastIndexOf(",") == aggs.length()-1))
		{
			aggs = aggs.deleteCharAt(aggs.length()-1);
		}
		properties.put(KSY_DEFAULT_AGGREGATION, aggs.toString());
		String savedAgg = (String)saveProperties.get(KSY_DEFAULT_AGGREGATION);
		if (savedAgg != null)
		{
			if (!savedAgg.equals(aggs.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		// Entries are joined in the order year, quarter, month, week, day, hour, raw, each built
		// by createPruningString, so Detailed kept for 7 Days becomes "raw.7.day".
		StringBuffer purges = new StringBuffer();
		String token = null;
		if (yearlyCB.isSelected())
		{			
			purges.append(createPruningString(YEAR, yearlyTF, yearlyCM));
		}
		if (quarterlyCB.isSelected())
		{			
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(QUARTER, quarterlyTF, quarterlyCM));
		}
		if (monthlyCB.isSelected())
		{			
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(MONTH, monthlyTF, monthlyCM));
		}
		if (weeklyCB.isSelected())
		{
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(WEEK, weeklyTF, weeklyCM));
		}
		if (dailyCB.isSelected())
		{
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(DAY, dailyTF, dailyCM));
		}
		if (hourlyCB.isSelected())
		{
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(HOUR, hourlyTF, hourlyCM));
		}
		if (detailedCB.isSelected())
		{
			if (purges.length() > 0)
			{
				purges.append(",");
			}
			purges.append(createPruningString(RAW, detailedTF, detailedCM));
		}
		properties.put(KSY_DEFAULT_PRUNING, purges.toString());
		String savedPruning = (String)saveProperties.get(KSY_DEFAULT_PRUNING);
		if (savedPruning != null)
		{
			if (!savedPruning.equals(purges.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
	}

	/**
	 * Builds seven rows of checkbox, five-column count field and unit combo, one per level from
	 * yearly down to detailed; the counts take digits only and each checkbox enables its row
	 * through CheckBoxListener.
	 */
	public JPanel makePruningPane()
	{	
		JPanel pruningPanel = new JPanel(new GridBagLayout());
		pruningPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Pruning settings",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,5,5,5);
		
		yearlyCB = new JCheckBox("Keep yearly data for ");
		yearlyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 0;
		pruningPanel.add(yearlyCB, c);
		yearlyTF = new JTextField(5);
		yearlyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 0;
		pruningPanel.add(yearlyTF, c);
		yearlyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 0;
		pruningPanel.add(yearlyCM, c);
		quarterlyCB = new JCheckBox("Keep quarterly data for ");
		quarterlyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 1;
		pruningPanel.add(quarterlyCB, c);
		quarterlyTF = new JTextField(5);
		quarterlyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 1;
		pruningPanel.add(quarterlyTF, c);
		quarterlyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 1;
		pruningPanel.add(quarterlyCM, c);
		monthlyCB = new JCheckBox("Keep monthly data for ");
		monthlyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 2;
		pruningPanel.add(monthlyCB, c);
		monthlyTF = new JTextField(5);
		monthlyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 2;
		pruningPanel.add(monthlyTF, c);
		monthlyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 2;
		pruningPanel.add(monthlyCM, c);
		weeklyCB = new JCheckBox("Keep weekly data for ");
		weeklyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 3;
		pruningPanel.add(weeklyCB, c);
		weeklyTF = new JTextField(5);
		weeklyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 3;
		pruningPanel.add(weeklyTF, c);
		weeklyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 3;
		pruningPanel.add(weeklyCM, c);
		dailyCB = new JCheckBox("Keep daily data for ");
		dailyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 4;
		pruningPanel.add(dailyCB, c);
		dailyTF = new JTextField(5);
		dailyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 4;
		pruningPanel.add(dailyTF, c);
		dailyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 4;
		pruningPanel.add(dailyCM, c);
		hourlyCB = new JCheckBox("Keep hourly data for ");
		hourlyCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 5;
		pruningPanel.add(hourlyCB, c);
		hourlyTF = new JTextField(5);
		hourlyTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 5;
		pruningPanel.add(hourlyTF, c);
		hourlyCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 5;
		pruningPanel.add(hourlyCM, c);

		detailedCB = new JCheckBox("Keep detailed data for ");
		detailedCB.addItemListener(checkboxListener);
		c.weightx = 4.0;
		c.gridx = 0;
		c.gridy = 6;
		pruningPanel.add(detailedCB, c);
		detailedTF = new JTextField(5);
		detailedTF.addKeyListener(textFieldKeyListener);
		c.weightx = 3.0;
		c.gridx = 1;
		c.gridy = 6;
		pruningPanel.add(detailedTF, c);
		detailedCM = new JComboBox(units);
		c.weightx = 3.0;
		c.gridx = 2;
		c.gridy = 6;
		pruningPanel.add(detailedCM, c);
		return pruningPanel;
	}

	/**
	 * Builds the Scheduling tab: a spinner for the number of days between runs and a time spinner
	 * showing only HH:mm.
	 */
	public JPanel makeSchedulingPane()
	{	
		JPanel schedulingPanel = new JPanel(new GridBagLayout());
		schedulingPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Schedule settings",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
						 );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,5,5,5);
		

		JLabel everyDays = new JLabel("Run every");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		schedulingPanel.add(everyDays, c);

		// Starts at 7 with range 0 to 100 and step 1; populateSchedulePane replaces the 7 with the
		// stored or default count.
		SpinnerNumberModel snm = new SpinnerNumberModel(7, 0, 100, 1);
		scheduleDate = new JSpinner(snm); 
		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 0;
		schedulingPanel.add(scheduleDate, c);
		JLabel daysLabel = new JLabel("days");
		c.weightx = 0.8;
		c.gridx = 2;
		c.gridy = 0;
		schedulingPanel.add(daysLabel, c);
		JLabel runAt = new JLabel("at");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 1;
		schedulingPanel.add(runAt, c);


		// Only hour and minute of this date matter; the editor shows HH:mm and
		// retrieveSchedulePaneValues reads just those two fields.
		Date date = new GregorianCalendar(0,0,0,12,00).getTime();
		SpinnerDateModel sdm = new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY);
		timeSpinner = new JSpinner(sdm);
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm"));
		JFormattedTextField tf 
		= ((JSpinner.DefaultEditor) timeSpinner.getEditor())
				.getTextField();
		// The text is not editable, so the time changes only through the spinner arrows.
		tf.setEditable(false);
		DefaultFormatterFactory factory 
			= (DefaultFormatterFactory) tf.getFormatterFactory();
		DateFormatter formatter = (DateFormatter) factory.getDefaultFormatter();
		formatter.setFormat(new SimpleDateFormat("HH:mm"));

		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 1;
		schedulingPanel.add(timeSpinner, c);
		tf.requestFocus();
		return schedulingPanel;
	}

	/**
	 * Sets the spinners from the stored 12-hour schedule. Hour and minute are range-checked (0-23,
	 * 0-59) and the marker must be AM or PM; bad ones become 2, 0 and AM. The hour is then turned
	 * into 24-hour form: "2" with PM gives 14, "12" with AM gives 0, and "12" with PM stays 12.
	 */
	public void populateSchedulePane()
	throws IOException
	{
		SpinnerNumberModel model = (SpinnerNumberModel)scheduleDate.getModel();
		String everyString = validateIntegerValue(KSY_EVERY_N_DAYS, (String)properties.get(KSY_EVERY_N_DAYS),defaultDay);
		// everyString has already passed the integer check, so this conversion cannot throw.
		Integer every = new Integer(everyString);
		model.setValue(every);
		String hourString = validateIntegerValue(KSY_HOUR_TO_RUN,(String)properties.get(KSY_HOUR_TO_RUN),defaultHour);
		int hour = Integer.parseInt(hourString);
		if ((hour < 0) ||
			(hour > 23))
		{
			logWriter.write(KSY_HOUR_TO_RUN+" value of '"+hourString+"' is invalid, reset to "+defaultHour+".");
			logWriter.newLine();
			hourString = new String(defaultHour);
		}
		String minuteString = validateIntegerValue(KSY_MINUTE_TO_RUN,(String)properties.get(KSY_MINUTE_TO_RUN),defaultMin);
		int minute = Integer.parseInt(minuteString);
		if ((minute < 0) ||
			(minute > 59))
		{
			logWriter.write(KSY_MINUTE_TO_RUN+" value of '"+minuteString+"' is invalid, reset to "+defaultMin+".");
			logWriter.newLine();
			minuteString = new String(defaultMin);
		}
		String amString = (String)properties.get(KSY_HOUR_AM_PM);
		if (amString == null)
		{
			logWriter.write(KSY_HOUR_AM_PM+" value of '"+amString+"' is invalid, reset to "+AM+".");
			logWriter.newLine();
			amString = new String(AM);
		}
		else if (
				   (!amString.toUpperCase().equals(AM)) &&
		           (!amString.toUpperCase().equals(PM))
		         )
		{
			logWriter.write(KSY_HOUR_AM_PM+" value of "+amString+" is invalid, reset to "+AM+".");
			logWriter.newLine();
			amString = new String(AM);
		}
		// Today's date with the chosen hour and minute; the other fields stay as now and are not
		// read back.
		GregorianCalendar calendar = new GregorianCalendar();
		// Parsed again because hourString may have been replaced by the default above.
		hour = new Integer(hourString).intValue();
		if (
			(amString.toUpperCase().equals(PM))&&
			(hour < 12)
		   )
		{
			hour = hour + 12;
		}
		else if (
			     (amString.toUpperCase().equals(AM))&&
			     (hour == 12)
		   )
		{
			hour = hour - 12;
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, new Integer(minuteString).intValue());
		SpinnerDateModel sdm = (SpinnerDateModel)timeSpinner.getModel();
		sdm.setValue(calendar.getTime());		
	}

	/**
	 * Returns aValue when it parses as an int, otherwise aDefault after logging; no range is
	 * checked here, so "abc" for the port returns "1920" while "-5" passes.
	 */
	public String validateIntegerValue(String aKey, String aValue, String aDefault)
	throws IOException
	{
		String value = aValue;
		if (value == null)
		{
			logWriter.write(aKey+" value of '"+value+"' is invalid, reset to "+aDefault);
			logWriter.newLine();
			value = new String(aDefault);
		}
		else
		{
			try
			{
				Integer.parseInt(value);
			}
			catch (NumberFormatException nfe)
			{
				logWriter.write(aKey+" value of '"+value+"' is invalid, reset to "+aDefault);
				logWriter.newLine();
				value = new String(aDefault);
			}
		}
		return value;
	}

	/**
	 * Writes the day count and the run time back in the file's 12-hour form and flags changes:
	 * 14:30 becomes hour "2", "PM", minute "30"; 00:15 becomes "12", "AM", "15"; 12:00 becomes
	 * "12", "PM".
	 */
	public void retrieveSchedulePaneValues()
	{
		// The spinner model holds an Integer.
		Integer value = (Integer)scheduleDate.getValue();
		properties.put(KSY_EVERY_N_DAYS, value.toString());
		String savedEveryNdays = (String)saveProperties.get(KSY_EVERY_N_DAYS);
		if (savedEveryNdays != null)
		{
			if (!savedEveryNdays.equals(value.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		Date date = (Date)timeSpinner.getValue();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String ampm = AM;
		if (hour > 12)
		{
			hour = hour - 12;
			ampm = PM;
		}
		else if (hour == 12)
		{
			ampm = PM;
		}
		else if (hour == 0)
		{
			hour = 12;
		}
		properties.put(KSY_HOUR_TO_RUN, String.valueOf(hour));
		properties.put(KSY_HOUR_AM_PM, ampm);
		String savedHour = (String)saveProperties.get(KSY_HOUR_TO_RUN);
		String savedAmPm = (String)saveProperties.get(KSY_HOUR_AM_PM);		
		// Hour and marker are compared together; either one missing from saveProperties counts as
		// a change.
		if ((savedHour != null)
		   &&(savedAmPm != null))
		{
			if ((!savedHour.equals(String.valueOf(hour)))||(!savedAmPm.equals(ampm)))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		int minute = calendar.get(Calendar.MINUTE);
		properties.put(KSY_MINUTE_TO_RUN, String.valueOf(minute));
		String savedMinute = (String)saveProperties.get(KSY_MINUTE_TO_RUN);
		if (savedMinute != null)
		{
			if (!savedMinute.equals(String.valueOf(minute)))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
	}

	/**
	 * Builds the Work Days tab: the week start, the shift panel with off-peak and peak hour lists
	 * and the buttons that move hours between them, and the vacation panel with its weekend option
	 * and date list.
	 */
	public JScrollPane makeWorkDaysPane()
	{
		JScrollPane	workDaysPane = new JScrollPane();
		JPanel workDaysPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,5,5,5);

		JLabel startsOnLabel = new JLabel("Week starts on");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		workDaysPanel.add(startsOnLabel, c);

		startOfWeek = new JComboBox(sundayMonday);
		c.weightx = 0.0;
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;;
		workDaysPanel.add(startOfWeek, c);
        c.fill = GridBagConstraints.HORIZONTAL;;
		c.anchor = GridBagConstraints.NORTH;;
		JPanel shiftsPanel = new JPanel(new GridBagLayout());
		shiftsPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Shift Information",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		shiftsEnabled = new JCheckBox("Specify shifts");
		shiftsEnabled.addItemListener(checkboxListener);
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		shiftsPanel.add(shiftsEnabled, c);

		JPanel offpeakShiftPanel = new JPanel(new BorderLayout(   ));
		offpeakShiftPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Off Peak Shift Hours",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		DefaultListModel offpeakListModel = new DefaultListModel();
		offPeakShiftList = new JList(offpeakListModel);
		offPeakShiftList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.getViewport().setView(offPeakShiftList);
		Dimension listSize = new Dimension(100, 150);
		listScrollPane.setMinimumSize(listSize);
		listScrollPane.setPreferredSize(listSize);
		offpeakShiftPanel.add(listScrollPane,BorderLayout.CENTER);
		c.weightx = 0.4;
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 3;
        c.fill = GridBagConstraints.BOTH;
		shiftsPanel.add(offpeakShiftPanel, c);

		JPanel shiftButtonPanel = new JPanel(new GridLayout(2,1));
		// ">" moves the selected off-peak hours to peak and "<" moves them back; actionPerformed
		// keeps each list in hour order.
		toPeak = new JButton(">");
		toPeak.addActionListener(this);
		shiftButtonPanel.add(toPeak);
		fromPeak = new JButton("<");
		fromPeak.addActionListener(this);
		shiftButtonPanel.add(fromPeak);
		c.weightx = 0.2;
		c.gridx = 1;
		c.gridy = 2;
			c.anchor = GridBagConstraints.CENTER;
    	    c.fill = GridBagConstraints.HORIZONTAL;
		shiftsPanel.add(shiftButtonPanel, c);

		JPanel peakShiftPanel = new JPanel(new BorderLayout(   ));
		peakShiftPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Peak Shift Hours",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		DefaultListModel peakListModel = new DefaultListModel();
		peakShiftList = new JList(peakListModel);
		peakShiftList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane peaklistScrollPane = new JScrollPane();
        peaklistScrollPane.getViewport().setView(peakShiftList);
		peaklistScrollPane.setMinimumSize(listSize);
		peaklistScrollPane.setPreferredSize(listSize);
		peakShiftPanel.add(peaklistScrollPane,BorderLayout.CENTER);
			c.anchor = GridBagConstraints.NORTH;;
        	c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.4;
		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 3;
		shiftsPanel.add(peakShiftPanel, c);

		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
		workDaysPanel.add(shiftsPanel, c);

		JPanel vacationPanel = new JPanel(new GridBagLayout());
		vacationPanel.setBorder(BorderFactory.createTitledBorder(
		   BorderFactory.createEtchedBorder( ),
		   "Vacation settings",
		   TitledBorder.LEFT,
		   TitledBorder.DEFAULT_POSITION,
		   null,
		   Colors.borderTextForeground()
										)
									 );
		c.anchor = GridBagConstraints.NORTH;;
		vacationEnabled = new JCheckBox("Specify vacation days");
		vacationEnabled.addItemListener(checkboxListener);
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;;
		c.gridheight = 1;
		vacationPanel.add(vacationEnabled, c);


	JLabel weekendLabel = new JLabel("Count weekends as vacation");
	c.weightx = 0.0;
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	vacationPanel.add(weekendLabel, c);


		weekendVacation = new JComboBox(yesNo);
		c.weightx = 0.1;
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		vacationPanel.add(weekendVacation, c);

		vacationLM = new DefaultListModel();
		vacationDaysList = new JList(vacationLM);
		vacationDaysList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane vacationscrollPane = new JScrollPane();
        vacationscrollPane.getViewport().setView(vacationDaysList);
		Dimension vacationSize = new Dimension(50, 100);
		vacationscrollPane.setMinimumSize(vacationSize);
		vacationscrollPane.setPreferredSize(vacationSize);		
		c.weightx = 0.1;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 2;
		vacationPanel.add(vacationscrollPane,c);
		JPanel vacationButtonPanel = new JPanel(new GridLayout(2,1));
		addVacation = new JButton("Add");
		addVacation.addActionListener(this);
		vacationButtonPanel.add(addVacation);
		deleteVacation = new JButton("Delete");
		deleteVacation.addActionListener(this);
		vacationButtonPanel.add(deleteVacation);
		c.weightx = 0.0;
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		vacationPanel.add(vacationButtonPanel, c);

		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTH;
		workDaysPanel.add(vacationPanel, c);

        workDaysPane.getViewport().setView(workDaysPanel);
		return workDaysPane;
	}

	/**
	 * Fills the Work Days tab from properties, checking the week start, the two shift lists and
	 * the vacation dates.
	 */
	public void populateWorkDaysPane()
	throws IOException
	{		
		// The week start must be "0" (Sunday) or "1" (Monday); anything else becomes "0".
		String start = (String)properties.get(KSY_START_OF_WEEK_DAY);
		if (start == null)
		{
			logWriter.write(KSY_START_OF_WEEK_DAY+" value of '"+start+"' is invalid, reset to "+strSUNDAY+".");
			logWriter.newLine();
			start = new String(strSUNDAY);
		}
		else if (
				   (!start.toUpperCase().equals(strSUNDAY)) &&
		           (!start.toUpperCase().equals(strMONDAY))
		         )
		{
			logWriter.write(KSY_START_OF_WEEK_DAY+" value of '"+start+"' is invalid, reset to "+strSUNDAY+".");
			logWriter.newLine();
			start = new String(strSUNDAY);
		}
		if (start.equals(strSUNDAY))
		{
			startOfWeek.setSelectedIndex(SUNDAY);
		}
		else
		{
			startOfWeek.setSelectedIndex(MONDAY);
		}


		String validString = null;
		// The checkbox is first set to the opposite of the stored value and then toggled with
		// doClick, so it ends in the stored state and its listener fires to enable or disable the
		// shift controls; "Y" sets false, doClick makes it true and enables the lists.
		validString = validateYesNo(KSY_SHIFTS_ENABLED, (String)properties.get(KSY_SHIFTS_ENABLED), sYES);
		if (validString.toUpperCase().startsWith(sYES))
		{
			shiftsEnabled.setSelected(false);
		}
		else 
		{
			shiftsEnabled.setSelected(true);
		}

		shiftsEnabled.doClick();

		// Both lists are cleared before refilling so a Reload does not add hours twice.
		DefaultListModel offpeakLM = (DefaultListModel)offPeakShiftList.getModel();
		offpeakLM.clear();
		// Each shift list is checked alone by validateShifts, then the two are checked against
		// each other below.
		String offpeakHours = validateShifts(KSY_SHIFT1_HOURS, (String)properties.get(KSY_SHIFT1_HOURS), defaultShift1);

		DefaultListModel peakLM = (DefaultListModel)peakShiftList.getModel();
		peakLM.clear();
		String peakHours = validateShifts(KSY_SHIFT2_HOURS, (String)properties.get(KSY_SHIFT2_HOURS), defaultShift2);

		boolean invalid = false;
		String[] peakStrings = peakHours.split(",");
		ArrayList peakAL = new ArrayList();
		for (int i=0; i<peakStrings.length; i++)
		{
			peakAL.add(peakStrings[i]);
		}
		String[] offpeakStrings = offpeakHours.split(",");
		ArrayList offpeakAL = new ArrayList();
		for (int i=0; i<offpeakStrings.length; i++)
		{
			offpeakAL.add(offpeakStrings[i]);
		}
		// Both lists go back to the defaults if any hour 0..23 appears in both lists or twice in
		// one; peak "9,10" and off-peak "10,11" share 10, so both revert. An hour in neither list
		// is allowed.
		for (int i=0; i<24 && invalid == false; i++)
		{
			String test = String.valueOf(i);
			if (
			    (offpeakAL.indexOf(test)>-1)&&
			    (peakAL.indexOf(test) >-1)
			   )
			{
				invalid = true;
			}
			if (
			    (offpeakAL.indexOf(test)!= offpeakAL.lastIndexOf(test))||
			    (peakAL.indexOf(test) != peakAL.lastIndexOf(test))
			   )
			{
				invalid = true;
			}
		}
		if (invalid == true)
		{
			logWriter.write("KSY_SHIFT2_HOURS and KSY_SHIFT1_HOURS must be mutually exclusive lists with each hour only appearing once between the 2 lists");
			logWriter.write(KSY_SHIFT2_HOURS+" value of '"+peakHours+"' reset to "+defaultShift2+".");
			logWriter.write(KSY_SHIFT1_HOURS+" value of '"+offpeakHours+"' reset to "+defaultShift1+".");
			logWriter.newLine();
			peakHours = defaultShift2;
			offpeakHours = defaultShift1;
		}


		// Hours are shown as "9:00"; retrieveWorkDaysPaneValues strips the ":00" again.
		StringTokenizer tokenizer = new StringTokenizer(offpeakHours, ",");
		while (tokenizer.hasMoreTokens())
		{
			String value = tokenizer.nextToken();
			offpeakLM.addElement(value+":00");
		}
		tokenizer = null;
		tokenizer = new StringTokenizer(peakHours, ",");
		while (tokenizer.hasMoreTokens())
		{
			String value = tokenizer.nextToken();
			peakLM.addElement(value+":00");
		}

		// Same set-opposite-then-doClick pattern as the shifts; vacations default to disabled.
		validString = validateYesNo(KSY_VACATIONS_ENABLED, (String)properties.get(KSY_VACATIONS_ENABLED), sNO);
		if (validString.toUpperCase().startsWith(sYES))
		{
			vacationEnabled.setSelected(false);
		}
		else 
		{
			vacationEnabled.setSelected(true);
		}

		vacationEnabled.doClick();

		// Weekends count as vacation unless the stored value is N.
		validString = validateYesNo(KSY_WEEKENDS_AS_VACATIONS, (String)properties.get(KSY_WEEKENDS_AS_VACATIONS), sYES);
		if (validString.toUpperCase().startsWith(sYES))
		{
			weekendVacation.setSelectedIndex(YES);
		}
		else
		{
			weekendVacation.setSelectedIndex(NO);
		}

		vacationLM.clear();
		// Each vacation day must parse as an integer, which the calendar's yyyyMMdd text does; one
		// non-numeric entry empties the whole list.
		String vacationDays = (String)properties.get(KSY_VACATION_DAYS);
		if (vacationDays == null)
		{
			logWriter.write(KSY_VACATION_DAYS+" value of '"+vacationDays+"' is invalid, reset to ''.");
			logWriter.newLine();
			vacationDays = new String("");
		}
		else
		{
			tokenizer = new StringTokenizer(vacationDays, ",");
			invalid = false;
			int i=0;
			while (tokenizer.hasMoreTokens() && invalid == false)
			{
				String test = tokenizer.nextToken();
				try
				{
					i = Integer.parseInt(test);
				}
				catch (NumberFormatException nfe)
				{
					invalid = true;
					break;
				}
			}
			if (invalid == true)
			{
				logWriter.write(KSY_VACATION_DAYS+" value of '"+vacationDays+"' is invalid, reset to ''.");
				logWriter.newLine();
				vacationDays = new String("");
			}
		}
		tokenizer = null;
		tokenizer = new StringTokenizer(vacationDays, ",");
		while (tokenizer.hasMoreTokens())
		{
			String value = tokenizer.nextToken();
			vacationLM.addElement(value);
		}
	}

	/**
	 * Returns aValue if it is empty or a comma list of integers 0..23, otherwise aDefault after
	 * logging. An empty string passes as it is; a string of commas only, such as ",", has no
	 * tokens and is rejected; "8,24" fails on 24.
	 */
	public String validateShifts(String aKey, String aValue, String aDefault)
	throws IOException
	{
		String hours = aValue;
		if (hours == null)
		{
			logWriter.write(aKey+" value of '"+hours+"' is invalid, reset to "+aDefault+".");
			logWriter.newLine();
			hours = new String(aDefault);
		}
		else
		{
			boolean invalid = false;
			if (hours.length() > 0)
			{
				StringTokenizer tokenizer = new StringTokenizer(hours, ",");
				int i = 0;
				if (tokenizer.hasMoreTokens())
				{
					while (tokenizer.hasMoreTokens() && invalid == false)
					{
						String token = tokenizer.nextToken();
						try
						{
							i = Integer.parseInt(token);
						}
						catch (NumberFormatException nfe)
						{
							invalid = true;
							break;					
						}
						if ((i < 0) ||
							(i > 23))
						{
							invalid = true;
						}
					}
				}
				else
				{
					invalid = true;
				}
			}
			if (invalid == true)
			{
				logWriter.write(aKey+" value of '"+hours+"' is invalid, reset to "+aDefault+".");
				logWriter.newLine();
				hours = new String(aDefault);
			}
		}
		return hours;
	}

	/**
	 * Accepts Y or N in any case and returns the value as given; null or anything else gives
	 * aDefault after logging. Callers upper-case the result and test it with startsWith.
	 */
	public String validateYesNo(String aKey, String aValue, String aDefault)
	throws IOException
	{
		String value = aValue;
		if (value == null)
		{
			logWriter.write(aKey+" value of '"+value+"' is invalid, reset to "+aDefault+".");
			logWriter.newLine();
			value = new String(aDefault);
		}
		else if (
				   (!value.toUpperCase().equals(sYES)) &&
		           (!value.toUpperCase().equals(sNO))
		         )
		{
			logWriter.write(aKey+" value of '"+value+"' is invalid, reset to "+aDefault+".");
			logWriter.newLine();
			value = new String(aDefault);
		}
		return value;
	}
	
	/**
	 * Harvests the Work Days tab. Shift lists are turned from "9:00" items back into "9,10" style
	 * lists; when they differ from the saved ones the user is asked whether to go on, since the
	 * dialog warns that changing shifts can disrupt data already summarized.
	 */
	public void retrieveWorkDaysPaneValues()
	{
		String value = null;
		// The week start is stored as the index, "0" for Sunday and "1" for Monday, the forms
		// populateWorkDaysPane accepts.
		if (((String)startOfWeek.getSelectedItem()).equals(sSUNDAY))
		{
			value = String.valueOf(SUNDAY);
		}
		else 
		{
			value = String.valueOf(MONDAY);;
		}
		properties.put(KSY_START_OF_WEEK_DAY, value);
		String savedWeekDay = (String)saveProperties.get(KSY_START_OF_WEEK_DAY);
		if (savedWeekDay != null)
		{
			if (!savedWeekDay.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;
		
		if (shiftsEnabled.isSelected())
		{
			value = sYES;
		}
		else 
		{
			value = sNO;
		}
		
		properties.put(KSY_SHIFTS_ENABLED, value);
		String savedShiftEnabled = (String)saveProperties.get(KSY_SHIFTS_ENABLED);
		if (savedShiftEnabled != null)
		{
			if (!savedShiftEnabled.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}

		StringBuffer offpeakShift = new StringBuffer();
		DefaultListModel offpeakLM = (DefaultListModel)offPeakShiftList.getModel();
		Object values[] = offpeakLM.toArray();
		for (int i=0; i<values.length; i++)
		{
			String retrievedValue = (String)values[i];
			// Splitting on ':' keeps the hour, so "17:00" becomes "17".
			String totrim[] = retrievedValue.split("\\:");
			retrievedValue = totrim[0];
			offpeakShift.append(retrievedValue);
			if (i < values.length - 1)
			{
				offpeakShift.append(",");
			}
		}

		StringBuffer peakShift = new StringBuffer();
		DefaultListModel peakLM = (DefaultListModel)peakShiftList.getModel();
		values = peakLM.toArray();
		Object foo[] = peakShiftList.getSelectedValues();
		for (int i=0; i<values.length; i++)
		{
			String retrievedValue = (String)values[i];
			String totrim[] = retrievedValue.split("\\:");
			retrievedValue = totrim[0];
			peakShift.append(retrievedValue);
			if (i < values.length - 1)
			{
				peakShift.append(",");
			}
		}
		
		String savedOffPeakShift = (String)saveProperties.get(KSY_SHIFT1_HOURS);
		String savedPeakShift = (String)saveProperties.get(KSY_SHIFT2_HOURS);
		if ((savedOffPeakShift != null)&&
		    (savedPeakShift != null))
		{
			if ((!savedOffPeakShift.equals(offpeakShift.toString())) ||
				(!savedPeakShift.equals(peakShift.toString())))
			{
				// The dialog shows only while confirmRetValue is -1, so at most once per run. No
				// puts the saved hours back into both list models and leaves the shift keys in
				// properties as they were; Yes stores the new lists and marks a change.
				if (confirmRetValue == -1)
				{
					confirmRetValue = JOptionPane.showConfirmDialog(frame, "If you have already collected summarized data, changing the shifts can disrupt the continuity of the data being summarized. Do you want to continue?", "Shift parameters changed", JOptionPane.YES_NO_OPTION);
					if (confirmRetValue == JOptionPane.NO_OPTION)
					{
						offpeakLM = (DefaultListModel)offPeakShiftList.getModel();
						offpeakLM.clear();
						StringTokenizer tokenizer = new StringTokenizer(savedOffPeakShift, ",");
						while (tokenizer.hasMoreTokens())
						{
							String temp = tokenizer.nextToken();
							offpeakLM.addElement(temp+":00");
						}
						peakLM = (DefaultListModel)peakShiftList.getModel();
						peakLM.clear();
						tokenizer = null;
						tokenizer = new StringTokenizer(savedPeakShift, ",");
						while (tokenizer.hasMoreTokens())
						{
							String temp = tokenizer.nextToken();
							peakLM.addElement(temp+":00");
						}
					}
					else
					{
						properties.put(KSY_SHIFT1_HOURS, offpeakShift.toString());
						properties.put(KSY_SHIFT2_HOURS, peakShift.toString());
						valuesChanged = true;
					}
				}
				else
				{
					// Once the confirmation has been answered, later differences are stored here
					// without asking again.
					properties.put(KSY_SHIFT1_HOURS, offpeakShift.toString());
					properties.put(KSY_SHIFT2_HOURS, peakShift.toString());
					valuesChanged = true;
				}
			}
		}
		else
		{
			valuesChanged = true;
		}
		
 		if (vacationEnabled.isSelected())
		{
			value = sYES;
		}
		else 
		{
			value = sNO;
		}
		
		properties.put(KSY_VACATIONS_ENABLED, value);
		String savedVacationEnabled = (String)saveProperties.get(KSY_VACATIONS_ENABLED);
		if (savedVacationEnabled != null)
		{
			if (!savedVacationEnabled.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		
		
		if (((String)weekendVacation.getSelectedItem()).equals(YES_STRING))
		{
			value = sYES;
		}
		else 
		{
			value = sNO;
		}
		
		properties.put(KSY_WEEKENDS_AS_VACATIONS, value);
		String savedWeekendsAsVacation = (String)saveProperties.get(KSY_WEEKENDS_AS_VACATIONS);
		if (savedWeekendsAsVacation != null)
		{
			if (!savedWeekendsAsVacation.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}

		StringBuffer vacationDays = new StringBuffer();
		DefaultListModel vacationLM = (DefaultListModel)vacationDaysList.getModel();
		for (int i=0; i<vacationLM.size(); i++)
		{
			vacationDays.append((String)vacationLM.elementAt(i));
			if (i < vacationLM.size() - 1)
			{
				vacationDays.append(",");
			}
		}
		properties.put(KSY_VACATION_DAYS, vacationDays.toString());
		String savedVacationDays = (String)saveProperties.get(KSY_VACATION_DAYS);
		if (savedVacationDays != null)
		{
			if (!savedVacationDays.equals(vacationDays.toString()))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}

	}

	/**
	 * Builds the Additional Parameters tab: rows per transaction, the timezone source and the
	 * minimum ages for hourly and daily summarization; the three text fields take digits only.
	 */
	public JPanel makeAdditionalParametersPane()
	{
		JPanel additionalParametersPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,5,5,5);

		JLabel rowsLabel = new JLabel("Maximum rows per database transaction");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		additionalParametersPanel.add(rowsLabel,c);
		
		rowsPerTransaction = new JTextField();
		rowsPerTransaction.addKeyListener(textFieldKeyListener);
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = 0;
		additionalParametersPanel.add(rowsPerTransaction,c);


		JLabel timeZoneLabel = new JLabel("Use timezone offset from");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		additionalParametersPanel.add(timeZoneLabel,c);
		
		timeZone = new JComboBox(agentWarehouse);
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = 1;
		additionalParametersPanel.add(timeZone,c);

		JLabel minHourAgeLabel = new JLabel("Summarize hourly data older than");;
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		additionalParametersPanel.add(minHourAgeLabel,c);
		
		minimumHourlyAge = new JTextField();
		minimumHourlyAge.addKeyListener(textFieldKeyListener);
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = 2;
		additionalParametersPanel.add(minimumHourlyAge,c);
		JLabel hLabel = new JLabel("hours");
		c.weightx = 0.0;
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		additionalParametersPanel.add(hLabel,c);

		JLabel minDayAgeLabel = new JLabel("Summarize daily data older than");
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		additionalParametersPanel.add(minDayAgeLabel,c);
		
		minimumDailyAge = new JTextField();
		minimumDailyAge.addKeyListener(textFieldKeyListener);
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = 3;
		additionalParametersPanel.add(minimumDailyAge,c);
		JLabel dLabel = new JLabel("days");
		c.weightx = 0.0;
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		additionalParametersPanel.add(dLabel,c);
		
		return additionalParametersPanel;
	}

	/**
	 * Fills the tab; missing or non-numeric numbers fall back to 1000 rows, 1 hour and 0 days. The
	 * timezone key must be exactly AGENT or WAREHOUSE, case included, otherwise AGENT is used.
	 */
	public void populateAdditionalParametersPane()
	throws IOException
	{
		String parameter = validateIntegerValue(KSY_MAX_ROWS_PER_TRANSACTION, (String)properties.get(KSY_MAX_ROWS_PER_TRANSACTION),defaultRPT);
		rowsPerTransaction.setText(parameter);

		parameter = validateIntegerValue(KSY_HOUR_AGE_UNITS, (String)properties.get(KSY_HOUR_AGE_UNITS),defaultHourAge);
		minimumHourlyAge.setText(parameter);

		parameter = validateIntegerValue(KSY_DAY_AGE_UNITS, (String)properties.get(KSY_DAY_AGE_UNITS),defaultDayAge);
		minimumDailyAge.setText(parameter);

		String tzString = (String)properties.get(KSY_TIMEZONE_IND);
		if (tzString == null)
		{
			logWriter.write(KSY_TIMEZONE_IND+" value of '"+tzString+"' is invalid, reset to "+tzAGENT+".");
			logWriter.newLine();
			tzString = new String(tzAGENT);
		}
		else if (
				   (!tzString.equals(tzAGENT)) &&
		           (!tzString.equals(tzWAREHOUSE))
		         )
		{
			logWriter.write(KSY_TIMEZONE_IND+" value of '"+tzString+"' is invalid, reset to "+tzAGENT+".");
			logWriter.newLine();
			tzString = new String(tzAGENT);
		}
		// A value starting with "A" selects Agent, anything else Warehouse.
		if (tzString.toUpperCase().startsWith("A"))
		{
			timeZone.setSelectedIndex(AGENT);
		}
		else
		{
			timeZone.setSelectedIndex(SERVER);
		}
		
	}

	/**
	 * Stores the three text fields as typed, with no range check, and the timezone as AGENT or
	 * WAREHOUSE by combo index, flagging each difference from saveProperties.
	 */
	public void retrieveAdditionalParametersPaneValues()
	{
		String value = null;
		value = rowsPerTransaction.getText();
		properties.put(KSY_MAX_ROWS_PER_TRANSACTION, value);
		String savedTransLimit = (String)saveProperties.get(KSY_MAX_ROWS_PER_TRANSACTION);
		if (savedTransLimit != null)
		{
			if (!savedTransLimit.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;
		
		value = minimumHourlyAge.getText();
		properties.put(KSY_HOUR_AGE_UNITS, value);
		String savedHour = (String)saveProperties.get(KSY_HOUR_AGE_UNITS);
		if (savedHour != null)
		{
			if (!savedHour.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;

		value = minimumDailyAge.getText();
		properties.put(KSY_DAY_AGE_UNITS, value);
		String savedDay = (String)saveProperties.get(KSY_DAY_AGE_UNITS);
		if (savedDay != null)
		{
			if (!savedDay.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;

		if (timeZone.getSelectedIndex() == AGENT)
		{
			value = tzAGENT;
		}
		else 
		{
			value = tzWAREHOUSE;
		}
		properties.put(KSY_TIMEZONE_IND, value);
		String savedTZ = (String)saveProperties.get(KSY_TIMEZONE_IND);
		if (savedTZ != null)
		{
			if (!savedTZ.equals(value))
			{
				valuesChanged = true;
			}
		}
		else
		{
			valuesChanged = true;
		}
		value = null;
	}

	/**
	 * Builds Save, Reload and Close, anchored to the right; on Windows they sit side by side in
	 * one row, elsewhere they are stacked in one column.
	 */
	public JComponent makeAgentButtons()
	{	
		JPanel agentButtonsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,0,5,5);
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		agentButtonsPanel.add(saveButton, c);
		reloadButton = new JButton("Reload");
		reloadButton.addActionListener(this);
		c.weightx = 0.0;
		if (windows)
		{
			c.gridx = 1;
			c.gridy = 0;
		}
		else
		{
			c.gridx = 0;
			c.gridy = 1;			
		}
		agentButtonsPanel.add(reloadButton, c);
		cancelButton = new JButton("Close");
		cancelButton.addActionListener(this);
		if (windows)
		{
			c.gridx = 2;
			c.gridy = 0;
		}
		else
		{
			c.gridx = 0;
			c.gridy = 2;			
		}
		agentButtonsPanel.add(cancelButton, c);

		return agentButtonsPanel;
	}

	/**
	 * Handles every button and the warehouse-interval combo, picking the branch by comparing the
	 * event source with the stored widget references.
	 */
	public void actionPerformed(ActionEvent e)
	{
		DefaultListModel fromLM = null;
		DefaultListModel toLM = null;
		Object source = e.getSource();
	
		// Moves the selected hours from one shift list to the other.
		if ((source == toPeak)||
		(source == fromPeak))
		{
			JList fromList = null;
			JList toList = null;
			if (source == toPeak)
			{
				fromList = offPeakShiftList;
				toList = peakShiftList;
			}
			else
			if (source == fromPeak)
			{
				fromList = peakShiftList;
				toList = offPeakShiftList;
			}
	
			fromLM = (DefaultListModel)fromList.getModel();
			toLM = (DefaultListModel)toList.getModel();
	
			Object[] values = fromList.getSelectedValues();
			for (int i=0; i<values.length; i++)
			{
				// The insertion point is found by walking the target list until an hour larger
				// than the moved one. Replacing ':' with '0' turns "9:00" into 9000 and "10:00"
				// into 10000, so the numbers compare as the hour times 1000; moving 9:00 into
				// [8:00, 10:00] stops at index 1.
				int insertPoint = 0;
				boolean inserted = false;
				for (int j=0; j<toLM.getSize() && !inserted; j++)
				{
					String temp = (String)values[i];
					String newTemp = temp.replace(':', '0');
					Integer fromValue = new Integer(newTemp);
					String insertAfter = (String)toLM.elementAt(j);
					newTemp = insertAfter.replace(':', '0');
					Integer toValue = new Integer(newTemp);
					if (fromValue.intValue() < toValue.intValue())
					{
						inserted = true;
					}
					else
					{
						insertPoint++;
					}
				}
				// The item object itself is moved, so its "9:00" text is unchanged.
				toLM.add(insertPoint, values[i]);
				fromLM.removeElement(values[i]);
			}
		}
		else if (source == initialSettings)
		{
			// Resets the Defaults tab widgets to their initial values, with pruning rows matching
			// defaultPruning; nothing reaches properties or the file until the tab is left or Save
			// is pressed.
			collectionInterval.setSelectedItem(FIVE_MINUTES);
			collectionLocation.setSelectedItem(TEMA);
			warehouseInterval.setSelectedItem(ONE_HOUR);
			aggYearly.setSelected(true);
			aggQuarterly.setSelected(true);
			aggMonthly.setSelected(true);
			aggWeekly.setSelected(true);
			aggHourly.setSelected(true);
			aggDaily.setSelected(true);
			detailedCB.setSelected(true);
			detailedTF.setText("7");
			detailedCM.setSelectedItem(DAYS);
			hourlyCB.setSelected(true);
			hourlyTF.setText("3");
			hourlyCM.setSelectedItem(MONTHS);
			dailyCB.setSelected(true);
			dailyTF.setText("1");
			dailyCM.setSelectedItem(YEARS);
			weeklyCB.setSelected(true);
			weeklyTF.setText("2");
			weeklyCM.setSelectedItem(YEARS);
			monthlyCB.setSelected(true);
			monthlyTF.setText("3");
			monthlyCM.setSelectedItem(YEARS);
			quarterlyCB.setSelected(true);
			quarterlyTF.setText("3");
			quarterlyCM.setSelectedItem(YEARS);
			yearlyCB.setSelected(true);
			yearlyTF.setText("3");
			yearlyCM.setSelectedItem(YEARS);
		}
		else if (source == addVacation)
		{
			// The modal calendar gives null or "" when nothing was chosen; a date already in the
			// list is ignored, and the list holds at most 50 entries.
			String vacation = new CalendarDialog(this).showDialog();
			if ((vacation != null) && !vacation.equals(""))
			{
				boolean found = false;
				for (int i=0; i<vacationLM.getSize()&& (found==false); i++)
				{
					String temp = (String)vacationLM.elementAt(i);
					if (vacation.equals(temp))
					{
						found = true;
					}
				}
				if ((found == false)&&(vacationLM.size() < 50))
				{
					vacationLM.addElement(vacation);
				}
			}
		}
		else if (source == deleteVacation)
		{
			int[] indices = vacationDaysList.getSelectedIndices();
			// Removal runs from the highest index down so earlier indices stay valid; with indices
			// 1 and 3 selected, 3 goes first.
			for (int i=indices.length-1; i>=0; i--)
			{
				vacationLM.remove(indices[i]);
			}
		}
		else if (source == addJDBCButton)
		{
			fromLM = (DefaultListModel)jdbcDrivers.getModel();
			JFileChooser jdbcDriverChooser = new JFileChooser();
			jdbcDriverChooser.setDialogTitle("Select JDBC Drivers");
			jdbcDriverChooser.setMultiSelectionEnabled(true);
			// The chooser opens in the working directory when one is known; each chosen file is
			// added by its full path.
			jdbcDriverChooser.setCurrentDirectory(workingDir != null ? new File(workingDir) : null);
			int returnVal = jdbcDriverChooser.showOpenDialog(frame);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File[] jarfiles = jdbcDriverChooser.getSelectedFiles();
				// add jar files to list
				for (int i=0; i<jarfiles.length; i++)
				{
					fromLM.addElement(jarfiles[i].getPath());					
				}
			}
		}
		else if (source == deleteJDBCButton)
		{
			fromLM = (DefaultListModel)jdbcDrivers.getModel();
			Object jars[] = jdbcDrivers.getSelectedValues();
			for (int i=0; i<jars.length; i++)
			{
				fromLM.removeElement(jars[i]);
			}
		}
		else if (source == warehouseInterval)
		{
			// Off unchecks and disables every summarization and pruning control. Other values
			// re-enable only the checkboxes, so each pruning row's count and unit stay disabled
			// until its box is checked again.
			if (warehouseInterval.getSelectedItem().equals(OFF))
			{
				aggYearly.setSelected(false);
				aggYearly.setEnabled(false);
				aggQuarterly.setSelected(false);
				aggQuarterly.setEnabled(false);
				aggMonthly.setSelected(false);
				aggMonthly.setEnabled(false);
				aggWeekly.setSelected(false);
				aggWeekly.setEnabled(false);
				aggDaily.setSelected(false);
				aggDaily.setEnabled(false);
				aggHourly.setSelected(false);
				aggHourly.setEnabled(false);
				yearlyCB.setSelected(false);
				yearlyCB.setEnabled(false);
				yearlyTF.setEnabled(false);
				yearlyCM.setEnabled(false);
				quarterlyCB.setSelected(false);
				quarterlyCB.setEnabled(false);
				quarterlyTF.setEnabled(false);
				quarterlyCM.setEnabled(false);
				monthlyCB.setSelected(false);
				monthlyCB.setEnabled(false);
				monthlyTF.setEnabled(false);
				monthlyCM.setEnabled(false);
				weeklyCB.setSelected(false);
				weeklyCB.setEnabled(false);
				weeklyTF.setEnabled(false);
				weeklyCM.setEnabled(false);
				dailyCB.setSelected(false);
				dailyCB.setEnabled(false);
				dailyTF.setEnabled(false);
				dailyCM.setEnabled(false);
				hourlyCB.setSelected(false);
				hourlyCB.setEnabled(false);
				hourlyTF.setEnabled(false);
				hourlyCM.setEnabled(false);
				detailedCB.setSelected(false);
				detailedCB.setEnabled(false);
				detailedTF.setEnabled(false);
				detailedCM.setEnabled(false);
			}
			else
			{
				aggYearly.setEnabled(true);
				aggQuarterly.setEnabled(true);
				aggMonthly.setEnabled(true);
				aggWeekly.setEnabled(true);
				aggDaily.setEnabled(true);
				aggHourly.setEnabled(true);
				yearlyCB.setEnabled(true);
				quarterlyCB.setEnabled(true);
				monthlyCB.setEnabled(true);
				weeklyCB.setEnabled(true);
				dailyCB.setEnabled(true);
				hourlyCB.setEnabled(true);
				detailedCB.setEnabled(true);
			}
		}
		else if (source == saveButton)
		{
			// All five tabs are harvested, not only the visible one, before the file is rewritten.
			// The changed flag is cleared first and set again if the save fails.
			retrievePaneValues();
			valuesChanged = false;
			saveFile();
		}	
		else if (source == reloadButton)
		{
			reload();
		}
		else if (source == cancelButton)
		{
			// stateChanged harvests a tab only when the user leaves it, so the tab still shown is
			// harvested here before valuesChanged is read.
			checkLastPane();
			if (valuesChanged == true)
			{
				int returnVal = JOptionPane.showConfirmDialog(frame, "Entries have changed. Click yes to save changes made.", "Values changed", JOptionPane.YES_NO_OPTION);
				// Yes returns 0, the value of OK_OPTION, and harvests all tabs and saves; either
				// way the log is closed and the process exits.
				if (returnVal == JOptionPane.OK_OPTION)
				{
					retrievePaneValues();
					saveFile();
				}
			}
			try
			{
				logWriter.flush();
				logWriter.close();
				logger.close();
			}
			catch (IOException ioe)
			{
				System.out.println("IOException caught closing log file");				
			}
			frame.dispose();
			System.exit(0);
		}
		else if (source == testDBConnection)
		{
			// Tests the connection with the values on screen, not those in properties; success and
			// failure are both reported in a dialog.
			Connection con = null;
			try
			{
			    fromLM = (DefaultListModel)jdbcDrivers.getModel();
				for (int i=0; i<fromLM.size(); i++)
				{
					String file = (String)fromLM.getElementAt(i);
					// Each listed jar is added to ClassPathAdder's loader before the driver class
					// is loaded through it.
					ClassPathAdder.addFile(file);
				}
			    // The driver is loaded through the listed jars and asked directly, since
			    // DriverManager hands out only drivers this class's own loader sees.
			    Driver driver = (Driver)Class.forName(driverField.getText(), true, ClassPathAdder.loader).newInstance();
			    String url      = urlField.getText();
			    String username = userField.getText();
			    char[] password = passwordField.getPassword();
			    Properties info = new Properties();
			    info.put("user", username);
			    info.put("password", new String(password));
			    con = driver.connect(url, info);
			    // A URL this driver does not take (connect gives null) goes to DriverManager, which
			    // tries the drivers on the class path and otherwise fails with "No suitable driver".
			    if (con == null)
			    {
			    	con = DriverManager.getConnection(url, username, new String(password));
			    }
			    JOptionPane.showMessageDialog(frame, "Database connection successful.", "Test Database Connection", JOptionPane.PLAIN_MESSAGE);
			    con.close();
			    con = null;
			}
			catch (SQLException sqle)
			{
				// The dialog shows the message and then toString, which repeats the message after
				// the exception's class name.
				String s = sqle.toString();
				String dialogMsg = "Database connection failed. "+sqle.getMessage()+s;
				JOptionPane.showMessageDialog(frame, dialogMsg, "Test Database Connection", JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception ex)
			{
				String s = ex.toString();
				String dialogMsg = "Database connection failed. "+ex.getMessage()+s;
				JOptionPane.showMessageDialog(frame, dialogMsg, "Test Database Connection", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Re-reads the .BAK copy made at start-up without writing a new one, so each key found there
	 * returns to its start-up value in both properties and saveProperties; the tabs are then
	 * refilled and the changed flag cleared.
	 */
	public void reload()
	{
		readFile(backupFilePath, false);
		populatePanes();
		valuesChanged = false;
	}
	
	/**
	 * The same harvest stateChanged does, applied to the tab currently shown, run before Close
	 * decides whether anything changed.
	 */
	private void checkLastPane()
	{
		if (previousTab != null)
		{
			if (previousTab == sourcePane)
			{
				retrieveSourcePaneValues();
			}
			else if (previousTab == defaultsPane)
			{
				retrieveDefaultsPaneValues();
			}
			else if (previousTab == schedulePane)
			{
				retrieveSchedulePaneValues();
			}
			else if (previousTab == workDaysPane)
			{
				retrieveWorkDaysPaneValues();
			}
			else if (previousTab == additionalParametersPane)
			{
				retrieveAdditionalParametersPaneValues();
			}
		}
	}

	/**
	 * Rewrites the config file through tmpFilePath: every line is copied, but each KSY/KSZ line
	 * containing '=' gets its value from properties, and that value also goes into saveProperties.
	 * Keys that exist only in properties are not added. After writing, the original is deleted and
	 * the temp file renamed in its place; if the delete fails the original stays and the temp file
	 * remains. An IOException is shown to the user and sets valuesChanged again so Close still
	 * offers to save.
	 */
	public void saveFile()
	{
		FileReader  ksyCfgReader        = null;
		FileWriter  fileWriter          = null;
		BufferedWriter bufferedWriter   = null;
		String      variable            = "";
		String      value               = "";
		int         counter             = 0;
		int 		index				= 0;
		ArrayList	nameValues			= new ArrayList();
		try 
		{
			logWriter.newLine();
			logWriter.write("Saving file with new values");
			logWriter.newLine();
			logWriter.flush();
			File ksy_config = new File(configFilePath);
			File tmpFile = new File(tmpFilePath);
			ksyCfgReader = new FileReader(ksy_config);
			BufferedReader bufReader = new BufferedReader(ksyCfgReader);
			fileWriter = new FileWriter(tmpFile);
			bufferedWriter = new BufferedWriter(fileWriter);
			String line = null;
			while ((line = bufReader.readLine()) !=null) 
			{                    
				variable = "";
				value = "";
				if (((line.startsWith(KSYPROD))||(line.startsWith(KSZPROD))) && (line.indexOf('=') > -1))
				{
					// The key is the text before the first '='; the old value is dropped in favor
					// of the one in properties.
					StringTokenizer st = new StringTokenizer(line,"=");
					variable = st.nextToken();
					value = (String)properties.get(variable);
					line = variable+"="+value;
					saveProperties.put(variable, value);
					// keep the warehouse password out of the log
					logWriter.write(KSY_WAREHOUSE_PASSWORD.equals(variable) ? variable+"=********" : line);
					logWriter.newLine();
					logWriter.flush();
				}
				// Lines that are not KSY/KSZ settings, blank lines included, are written back
				// unchanged.
				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
			bufReader.close();
			bufferedWriter.close();
			ksyCfgReader.close();
			fileWriter.close();
			fileWriter = null;
			if (ksy_config.delete() == true)
			{
				if(!tmpFile.renameTo(ksy_config))
				{
					System.out.println("rename failed");
				}
			}

		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
			String IOstring = ioe.toString();
			System.out.println(IOstring);
			valuesChanged = true;
			JOptionPane.showMessageDialog(frame, "Saving the configuration failed. "+IOstring, "Save", JOptionPane.ERROR_MESSAGE);
		} 
		finally
		{
			// Closing again in finally covers the error path; closing a reader or writer that is
			// already closed does nothing.
			try
			{
				if (ksyCfgReader != null)
				{
					ksyCfgReader.close();
				}
				if (bufferedWriter != null)
				{
					bufferedWriter.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Runs when the selected tab changes: harvests the tab being left into properties, then
	 * records the tab now shown so the next change or Close knows what to harvest.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (previousTab != null)
		{
			if (previousTab == sourcePane)
			{
				retrieveSourcePaneValues();
			}
			else if (previousTab == defaultsPane)
			{
				retrieveDefaultsPaneValues();
			}
			else if (previousTab == schedulePane)
			{
				retrieveSchedulePaneValues();
			}
			else if (previousTab == workDaysPane)
			{
				retrieveWorkDaysPaneValues();
			}
			else if (previousTab == additionalParametersPane)
			{
				retrieveAdditionalParametersPaneValues();
			}
		}
		// Recorded after the harvest so that the test above always sees the tab being left.
		previousTab = (JComponent)agentTabs.getSelectedComponent();

	}

	/**
	 * Builds one pruning entry from a level word, the count as typed and the unit label, so
	 * ("quarter", "3", Years) gives "quarter.3.year"; any label other than Days or Months is
	 * written as year.
	 */
	public String createPruningString(String adesc, JTextField amountTF, JComboBox periodCM)
	{
		StringBuffer pruneString = new StringBuffer();
		pruneString.append(adesc);
		pruneString.append(".");
		String number = amountTF.getText();
		pruneString.append(number);
		pruneString.append(".");
		String timePeriod = (String)periodCM.getSelectedItem();
		if (timePeriod.equals(DAYS))
		{
				pruneString.append(DAY);
		}
		else if (timePeriod.equals(MONTHS))
		{
				pruneString.append(MONTH);
		}
		else
		{
				pruneString.append(YEAR);
		}
		return pruneString.toString();
	}

	/**
	 * Constructing the agent reads the file; makeWindowsPanel then builds and shows the window.
	 */
	public static void main(String[] args) 
	{
		KSYConfigureAgent configureAgent = new KSYConfigureAgent(args);
		configureAgent.makeWindowsPanel();
	}

	/**
	 * Keeps dependent controls in step with the checkboxes: shift and vacation controls follow
	 * their enable boxes, each pruning row's count and unit are enabled only when its box is both
	 * checked and enabled, and selecting a summarization level selects every finer one.
	 */
	private class CheckBoxListener implements ItemListener
	{
		public void itemStateChanged( ItemEvent itemEvent )
		{
			int state = itemEvent.getStateChange();
			Object source = itemEvent.getSource();

			if (source == shiftsEnabled)
			{
				if (peakShiftList != null)
				{
					peakShiftList.setEnabled(shiftsEnabled.isSelected());
				}
	
				if (offPeakShiftList != null)
				{
					offPeakShiftList.setEnabled(shiftsEnabled.isSelected());
				}
	
				if (toPeak != null)
				{
					toPeak.setEnabled(shiftsEnabled.isSelected());
				}
	
				if (fromPeak != null)
				{
					fromPeak.setEnabled(shiftsEnabled.isSelected());
				}
			}
			else if (source == vacationEnabled)
			{
				weekendVacation.setEnabled(vacationEnabled.isSelected());
				vacationDaysList.setEnabled(vacationEnabled.isSelected());
				addVacation.setEnabled(vacationEnabled.isSelected());
				deleteVacation.setEnabled(vacationEnabled.isSelected());
			}
			else 
			if (source == yearlyCB)
			{
				// Requiring isEnabled as well keeps a row off when the warehouse interval is Off,
				// since that path unchecks and disables the boxes.
				yearlyTF.setEnabled(yearlyCB.isSelected()&&yearlyCB.isEnabled());
				yearlyCM.setEnabled(yearlyCB.isSelected()&&yearlyCB.isEnabled());
			}
			else 
			if (source == quarterlyCB)
			{
				quarterlyTF.setEnabled(quarterlyCB.isSelected()&&quarterlyCB.isEnabled());
				quarterlyCM.setEnabled(quarterlyCB.isSelected()&&quarterlyCB.isEnabled());
			}
			else 
			if (source == monthlyCB)
			{
				monthlyTF.setEnabled(monthlyCB.isSelected()&&monthlyCB.isEnabled());
				monthlyCM.setEnabled(monthlyCB.isSelected()&&monthlyCB.isEnabled());
			}
			else
			if (source == weeklyCB)
			{
				weeklyTF.setEnabled(weeklyCB.isSelected()&&weeklyCB.isEnabled());
				weeklyCM.setEnabled(weeklyCB.isSelected()&&weeklyCB.isEnabled());
			}
			else
			if (source == dailyCB)
			{
				dailyTF.setEnabled(dailyCB.isSelected()&&dailyCB.isEnabled());
				dailyCM.setEnabled(dailyCB.isSelected()&&dailyCB.isEnabled());
			}
			else
			if (source == hourlyCB)
			{
				hourlyTF.setEnabled(hourlyCB.isSelected()&&hourlyCB.isEnabled());
				hourlyCM.setEnabled(hourlyCB.isSelected()&&hourlyCB.isEnabled());
			}
			else
			if (source == detailedCB)
			{
				detailedTF.setEnabled(detailedCB.isSelected()&&detailedCB.isEnabled());
				detailedCM.setEnabled(detailedCB.isSelected()&&detailedCB.isEnabled());
			}
			else 
			if (source == aggYearly)
			{
				// Only selection cascades: checking Yearly sets Quarterly, which fires this
				// listener again on down the chain; unchecking a level leaves the finer ones as
				// they are.
				if (state == ItemEvent.SELECTED)
				{
					aggQuarterly.setSelected(true);
					aggMonthly.setSelected(true);
					aggWeekly.setSelected(true);
					aggDaily.setSelected(true);
					aggHourly.setSelected(true);
				}
			}
			else if (source == aggQuarterly)
			{
				if (state == ItemEvent.SELECTED)
				{
					aggMonthly.setSelected(true);
					aggWeekly.setSelected(true);
					aggDaily.setSelected(true);
					aggHourly.setSelected(true);
				}
			}
			else if (source == aggMonthly)
			{
				if (state == ItemEvent.SELECTED)
				{
					aggWeekly.setSelected(true);
					aggDaily.setSelected(true);
					aggHourly.setSelected(true);
				}
			}
			else if (source == aggWeekly)
			{
				if (state == ItemEvent.SELECTED)
				{
					aggDaily.setSelected(true);
					aggHourly.setSelected(true);
				}
			}
			else if (source == aggDaily)
			{
				if (state == ItemEvent.SELECTED)
				{
					aggHourly.setSelected(true);
				}
			}
		}
	}

	/**
	 * On selecting a database type, restores the stored URL, driver, user and password if the
	 * stored URL names that type, otherwise fills that type's URL template and driver. The test
	 * upper-cases the URL and looks for "SQL", "ORACLE" or "DB2", so a stored "jdbc:db2:..." URL
	 * is kept when DB2 is chosen.
	 */
	private class ComboBoxListener implements ItemListener
	{
		public void itemStateChanged( ItemEvent itemEvent )
		{
			int state = itemEvent.getStateChange();
			if (state == ItemEvent.SELECTED)
			{
				JComboBox cb = (JComboBox)itemEvent.getSource();
				int type = cb.getSelectedIndex();
				String url = null;
				String driver = null;
				String user = null;
				String password =  null;
				switch (type)
				{
					case MSSQL:
					{
					  url = (String)properties.get(KSY_WAREHOUSE_URL);				
					  if ((url != null) && (url.toUpperCase().indexOf(sMSSQL) > -1))
					  {						
						urlField.setText(url);
						driver = (String)properties.get(KSY_WAREHOUSE_DRIVER);
						driverField.setText(driver);
						user = (String)properties.get(KSY_WAREHOUSE_USER);
						// If KSZDecrypt returns null the stored text is shown as it is.
						String newUser = util.KSZDecrypt(user);
						if (newUser != null)
						{
							userField.setText(newUser);
						}
						else
						{
							userField.setText(user);
						}
						password = (String)properties.get(KSY_WAREHOUSE_PASSWORD);
						String newPassword = util.KSZDecrypt(password);
						if (newPassword != null)
						{
							passwordField.setText(newPassword);
						}
						else
						{
							passwordField.setText(password);
						}
					  }
					  else
					  {
						// Templates replace URL and driver only; the user and password fields keep
						// what they held.
						urlField.setText(MSSQLURL);
						driverField.setText(MSSQLDRIVER);
					  }
					}
					break;
					case ORACLE:
					{
					  url = (String)properties.get(KSY_WAREHOUSE_URL);
					  if ((url != null) && (url.toUpperCase().indexOf(sORACLE) > -1))
					  {
						urlField.setText(url);
						driver = (String)properties.get(KSY_WAREHOUSE_DRIVER);
						driverField.setText(driver);
						user = (String)properties.get(KSY_WAREHOUSE_USER);
						String newUser = util.KSZDecrypt(user);
						if (newUser != null)
						{
							userField.setText(newUser);
						}
						else
						{
							userField.setText(user);
						}
						password = (String)properties.get(KSY_WAREHOUSE_PASSWORD);
						String newPassword = util.KSZDecrypt(password);
						if (newPassword != null)
						{
							passwordField.setText(newPassword);
						}
						else
						{
							passwordField.setText(password);
						}
					  }
					  else
					  {
						urlField.setText(ORACLEURL);
						driverField.setText(ORACLEDRIVER);
					  }
					}
					break;
					case DB2:
					{
					  url = (String)properties.get(KSY_WAREHOUSE_URL);
					  if ((url != null) && (url.toUpperCase().indexOf(sDB2) > -1))
					  {						
						urlField.setText(url);
						driver = (String)properties.get(KSY_WAREHOUSE_DRIVER);
						driverField.setText(driver);
						user = (String)properties.get(KSY_WAREHOUSE_USER);
						String newUser = util.KSZDecrypt(user);
						if (newUser != null)
						{
							userField.setText(newUser);
						}
						else
						{
							userField.setText(user);
						}
						password = (String)properties.get(KSY_WAREHOUSE_PASSWORD);
						String newPassword = util.KSZDecrypt(password);
						if (newPassword != null)
						{
							passwordField.setText(newPassword);
						}
						else
						{
							passwordField.setText(password);
						}
					  }
					  else
					  {
						urlField.setText(DB2URL);
						driverField.setText(DB2DRIVER);
					  }
					  // Shows the start of the URL in the field.
					  urlField.setCaretPosition(0);
					}
				}
			}
		}
	}
	
	/**
	 * Stops non-digit typing in numeric fields: keyTyped consumes and beeps at any character that
	 * is not a digit, unless it is a control character or one of the listed editing keys.
	 */
	private static class TextFieldKeyListener extends KeyAdapter
	{
	  public void keyTyped(KeyEvent event)
	  {
		char c = event.getKeyChar();
		int keyCode = event.getKeyCode();
		boolean legalKey = false;
		JTextField source = (JTextField)event.getComponent();

		// allow for Backspace, Clear, Home, Cursor left/right, Delete and Insert
		switch (keyCode)
		{
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_CLEAR:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_INSERT:
				legalKey = true;
		}

		// allow for control characters
		if (Character.getType(c) == Character.CONTROL)
		{
			// Backspace and Delete arrive in key-typed events as control characters, so this test
			// lets them through.
			legalKey = true;
		}

		// allow for digits - others return false
		switch (c)
		{
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				break;
			default:
				if (legalKey == false)
				{
					((JTextField)event.getSource()).getToolkit().beep();
					event.consume();
				}
		}
	  }
	}

 /**
  * Calendar popup with a white background and the format "yyyymmdd"; CalendarDialog calls
  * setFormat("yyyyMMdd") on it right after construction.
  */
 private static class JCCalendar extends JCCalendarPopupAdapter
 {
	private final KSYConfigureAgent owner;
    private static final long serialVersionUID = 0;
    public JCCalendar(KSYConfigureAgent foo)
	{
	  owner = foo;
      this.setFormat("yyyymmdd");
	  this.setBackground(Color.white);
    }
  }

	/**
	 * Modal dialog for picking one vacation date. Text the calendar puts into its read-only editor
	 * field is copied into dayDate by the document listener; Ok keeps it, Cancel sets it to "",
	 * and both hide the dialog, which lets showDialog return.
	 */
	private static class CalendarDialog extends JDialog implements DocumentListener, ActionListener
	{
		String dayDate;
		JButton okCDButton;
		JButton cancelCDButton;

		private final KSYConfigureAgent owner;

		public CalendarDialog(KSYConfigureAgent foo)
		{
			super();
			owner = foo;
			dayDate = null;
			okCDButton = null;
			cancelCDButton = null;
			JPanel outerPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.fill = GridBagConstraints.HORIZONTAL;
        	gbc.anchor = GridBagConstraints.CENTER;
			gbc.insets = new Insets(20,30,5,30);
			JLabel instructions = new JLabel("Add a new vacation day");
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			outerPanel.add(instructions, gbc);
			JCCalendarPopupAdapter jc = new JCCalendar(foo);
			jc.setFormat("yyyyMMdd");
			// The editor text is read-only and watched, so only dates picked in the calendar reach
			// dayDate.
			JTextField textField = (JTextField) jc.getEditor().getEditorComponent();
			textField.setText("");
			textField.setEditable(false);
			textField.getDocument().addDocumentListener(this);
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(0,30,20,30);
			outerPanel.add(jc, gbc);

			JPanel buttonPanel = new JPanel(new FlowLayout());
			okCDButton = new JButton("Ok");
			okCDButton.addActionListener(this);
			buttonPanel.add(okCDButton);
			cancelCDButton = new JButton("Cancel");
			cancelCDButton.addActionListener(this);
			buttonPanel.add(cancelCDButton);
			getContentPane().add(outerPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			this.setTitle("Add vacation days");
			this.setModal(true);
			pack();
			Dimension frameSize = getToolkit().getScreenSize();
			Dimension windowSize = getSize();
			Point location = new Point ((frameSize.width - windowSize.width)/2,
								(frameSize.height - windowSize.height)/2);
			this.setLocation(location);
		}

		/**
		 * show() blocks because the dialog is modal; dayDate is read once it is hidden and stays
		 * null if no date was picked.
		 */
		public String showDialog()
		{
			this.show();
			return dayDate;
		}

		public void removeUpdate(DocumentEvent documentEvent) {}
		public void changedUpdate(DocumentEvent documentEvent) {}
		/**
		 * Each insert copies the whole field text, so the last date picked is the one kept.
		 */
		public void insertUpdate(DocumentEvent documentEvent) 
		{
			Document doc = documentEvent.getDocument();
			try
			{
				dayDate = doc.getText(0,doc.getLength());
			}
			catch (Exception ex)
			{
				dayDate = "";
			}
		}

		//listener for the Ok and Cancel buttons
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("e.getSource = "+e.getSource());
			System.out.println("cancelCDButton = "+cancelCDButton);
			if (e.getSource() == cancelCDButton)
			{
				dayDate = "";
			}
			this.hide();
		}
	}

	/**
	 * Adds jar files to a class loader at run time. This lets drivers chosen in the JDBC list be
	 * loaded in the running process.
	 */
	public static class ClassPathAdder
	{
		/**
		 * Starts at the system loader and is replaced by a new child loader for each added jar;
		 * the connection test loads the driver class through the newest one.
		 */
		static ClassLoader loader = ClassLoader.getSystemClassLoader();

		public static void addFile(String s) throws IOException
		{
			File f = new File(s);
			addFile(f);
		}//end method

		public static void addFile(File f) throws IOException
		{
			addURL(f.toURL());
		}//end method

		public static void addURL(URL u) throws IOException
		{
			// The system class loader is no URLClassLoader since Java 9, so each jar is chained
			// onto the loaders before it, parent first: classes on -cp still win.
			if (!isAdded(u))
			{
				loader = new URLClassLoader(new URL[] {u}, loader);
			}
	   }//end method

		/**
		 * Walks from the newest loader down the URLClassLoader chain, so adding the same jar twice
		 * has no effect; the walk stops at the first loader that is not a URLClassLoader.
		 */
		private static boolean isAdded(URL u)
		{
			for (ClassLoader l = loader; l instanceof URLClassLoader; l = l.getParent())
			{
				URL[] urls = ((URLClassLoader)l).getURLs();
				for (int i=0; i<urls.length; i++)
				{
					if (urls[i].equals(u))
					{
						return true;
					}
				}
			}
			return false;
		}
	}//end class
}
