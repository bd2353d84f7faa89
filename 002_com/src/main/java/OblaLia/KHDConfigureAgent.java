/*
 * Runs a Swing dialog that edits the KHD lines of a warehouse proxy agent config file and can test
 * a JDBC connection with the entered values. The constructor works out the working directory and
 * the config, backup, temporary and log paths. On hosts other than Windows it also reads
 * env.config. It then calls readFile, which copies the config to the backup and loads each KHD
 * name=value pair into two tables: properties holds the working values and saveProperties the last
 * loaded or saved ones. makeWindowsPanel must be called next; it builds the tab and the buttons
 * and fills the fields from properties. retrieveSourcePaneValues copies the fields back into
 * properties and flags differences from saveProperties, and saveFile rewrites the config's KHD
 * lines from properties through a temporary file.
 */
package OblaLia;

import com.syrerio.twh.khd.KHDFilePathTool;
import com.syrerio.twh.ksz.kszutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every button goes through actionPerformed, which tells them apart by the event source, and tab
 * switches go through stateChanged; the two inner listeners handle the database combo box and the
 * batch checkbox.
 */
public class KHDConfigureAgent implements ActionListener, ChangeListener
{
	// constants
	private static final long serialVersionUID   	 = 0L;

	// constants for db type
	private static final int DB2								= 0;
	private static final int MSSQL							= 1;
	private static final int ORACLE							= 2;

	// constants for file and directory names
	private static final String BAKEXT					    = ".BAK";
	private static final String TMPEXT					    = ".TMP";
	private static final String KHDLOG					    = "KHDCFG.LOG";
	private static final String KHDPROD					    = "KHD";
	private static final String KHDENVCFG		 			= "/config/env.config";
	private static final String WINDOWSSEPARATOR		    = ";";

	// misc constants
	private static final String sDB2                        = "DB2";
	/**
	 * sMSSQL is only a substring test used when reading KHD_DBMS or a URL, while sMSSQL1 is the
	 * value written back, so a stored "MSSQL" still matches the test.
	 */
	private static final String sMSSQL			            = "SQL";
	private static final String sMSSQL1						= "MSSQL";
	private static final String sORACLE                    = "ORACLE";
	/**
	 * The order must stay DB2, MSSQL, Oracle so that the DB2, MSSQL and ORACLE indices above line
	 * up with setSelectedIndex and getSelectedIndex on dbType.
	 */
	private static final String[] dbTypes		            = {sDB2, sMSSQL1, "Oracle"};
	private static final String sAGENT						= "A";
	private static final String TEMS					    = "TEMS";
	private static final String sSERVER                     = "S";
	private static final String sYES                        = "Y";
	private static final String sNO                         = "N";

	// database constants
	private static final String DB2URL                      = "jdbc:db2:<database>";
	private static final String DB2DRIVER                   = "COM.ibm.db2.jdbc.app.DB2Driver";
	/**
	 * The templates keep their <server>, <port> and <database> placeholders literally; they are
	 * shown in urlField for the user to fill in when KHD_JDBCURL is empty or when another database
	 * is picked.
	 */
	private static final String MSSQLURL                    = "jdbc:sqlserver://<server>:<port>;databasename=<database>;SelectMethod=cursor";
	private static final String MSSQLDRIVER                 = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static final String ORACLEURL                   = "jdbc:oracle:thin:@<server>:<port>:<database>";
	private static final String ORACLEDRIVER                = "oracle.jdbc.driver.OracleDriver";

	// other constants
	private static final String WORKDIR			   		        = "ibm.tdw.workDir";

	/**
	 * Key names as they appear before '=' in the config file; readFile and saveFile only touch
	 * lines that start with "KHD".
	 */
	private static final String KHD_WAREHOUSE_JARS        = "KHD_WAREHOUSE_JARS";
	private static final String KHD_DBMS                  = "KHD_DBMS";
	private static final String KHD_WAREHOUSE_URL         = "KHD_JDBCURL";
	private static final String KHD_JDBC_DRIVER           = "KHD_JDBCDRIVER";
	private static final String KHD_WAREHOUSE_SCHEMA      = "KHD_WAREHOUSE_SCHEMA";
	private static final String KHD_WAREHOUSE_USER        = "KHD_WAREHOUSE_USER";
	private static final String KHD_WAREHOUSE_PASSWORD    = "KHD_WAREHOUSE_PASSWORD";
	private static final String KHD_BATCH_USE             = "KHD_BATCH_USE";
	private static final String KHD_CLASSPATH             = "KHD_CLASSPATH";

	/**
	 * Compared with upper-cased names from env.config, so a line starting "classpath=" also
	 * matches.
	 */
	private static final String CLASSPATH                 = "CLASSPATH";
	private static final String JAVA_HOME                 = "JAVA_HOME";

	/**
	 * These keys lack the KHD prefix, so saveFile never writes them to the config file even when
	 * properties holds them.
	 */
	private static final String KSY_USE_DEFAULTS          = "KSY_USE_DEFAULTS";
	private static final String KSY_DEFAULT_COLLECTION_LOCATION		= "KSY_DEFAULT_COLLECTION_LOCATION";

	// instance variables
	private JFrame frame						= null;
	private JButton saveButton					= null;
	private JButton reloadButton            	= null;
	private JButton cancelButton            	= null;

	private JTabbedPane agentTabs       		= null;
	private JComponent previousTab				= null;

	private JScrollPane sourcePane 				= null;
	private JList jdbcDrivers					= null;
	private JButton addJDBCButton          	    = null;
	private JButton deleteJDBCButton       	    = null;
	private JComboBox dbType                	= null;
	private JTextField urlField					= null;
	private JTextField driverField				= null;
	private JTextField userField				= null;
	private JPasswordField passwordField		= null;
	private JButton testDBConnection       	    = null;

	private JCheckBox useDefaults				= null;
	private JCheckBox useBatch					= null;

	private JComboBox collectionLocation	    = null;

	/**
	 * One instance is shared by the checkboxes; it is created with the object, so it exists before
	 * makeSourcePane registers it.
	 */
	private CheckBoxListener checkboxListener   = new CheckBoxListener();

	/**
	 * properties holds the values being edited and saveProperties the values last read or saved;
	 * each change check compares the two under the same key.
	 */
	private Hashtable properties				= new Hashtable();
	private Hashtable saveProperties			= new Hashtable();

	/**
	 * Set by the retrieve methods when a field differs from saveProperties, and cleared by Save
	 * and Reload; the Close button reads it to decide whether to ask about saving.
	 */
	private boolean valuesChanged     		= false;

	/**
	 * True when os.name contains "Window"; it selects the path separator, the look and feel,
	 * whether env.config is read and the button layout.
	 */
	private boolean windows					= false;
	private String workingDir				= null;
	private String configFilePath           = null;
	private String backupFilePath           = null;
	private String logFilePath              = null;
	private String tmpFilePath              = null;

	/**
	 * logWriter wraps logger; both stay open for the whole run and are closed only by the Close
	 * button.
	 */
	private BufferedWriter logWriter        = null;
	private FileWriter logger               = null;

	private kszutil util                    = new kszutil();

	private int confirmRetValue	        	= -1;
	private String classPathString			= "";
	private String java_homeString			= "";
	/**
	 * Used to join jar paths onto KHD_CLASSPATH: ":" by default and ";" on Windows.
	 */
	private String separator                = ":";

	/**
	 * The steps run in a fixed order: platform detection, frame, working directory, file paths,
	 * log file, env.config, then readFile. readFile needs logWriter already open, and the backup
	 * path must be set before readFile copies the config into it.
	 */
	public KHDConfigureAgent(String[] args)
	{
		Properties props = System.getProperties();

		// For example "Windows 10" contains "Window" and sets the flag, while "Linux" leaves it
		// false.
		if ( props.getProperty("os.name").indexOf("Window") > -1 ) {
			this.windows = true;
		}

		frame = new JFrame("Configure Warehouse Proxy Agent");
		// The frame ignores the window's close box by itself; windowClosing clicks Close instead,
		// so closing the window goes through the same save prompt and exit.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancelButton.doClick();
			}
		});

		if ( this.windows) {
			try{
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}catch(Exception e){
				e.printStackTrace();
			}
			separator = WINDOWSSEPARATOR;
		}

		// The ibm.tdw.workDir system property wins; the first argument is used only when it is
		// missing, and with neither, workingDir stays null.
		workingDir = props.getProperty(WORKDIR);

        if ( workingDir == null ) {
			if ( args.length > 0 ) workingDir = args[0];
		}

        // The directory and the file name are joined with no separator inserted between them.
        String agentPath = KHDFilePathTool.getEnvFileDir(workingDir, KHDPROD);
		System.out.println("agentPath: " + agentPath);

        String agentFile = KHDFilePathTool.getEnvFileName( KHDPROD );
		this.configFilePath = agentPath + agentFile;

		// For example, ".../hd.config" gives ".../hd.config.BAK" and ".../hd.config.TMP".
		this.backupFilePath = this.configFilePath + BAKEXT;
		this.tmpFilePath = this.configFilePath + TMPEXT;

		// When the log directory is null, logFilePath, logger and logWriter all stay null.
		String logPath = KHDFilePathTool.getLogFileDir(workingDir);
		if (logPath == null)
		{
		    System.out.println("Path to log file was null.");
		}
		else
		{
	        logFilePath = logPath + KHDLOG;
	        try {
		        File log = new File(logFilePath);
				if ( !log.exists() ) {
					log.createNewFile();
				}
				if ( log.exists() ) {
					// FileWriter(File) truncates, so each run starts a fresh log.
					logger = new FileWriter(log);
					logWriter = new BufferedWriter(logger);
				}
				else System.out.println("could not create output log file");
	        } catch (IOException ioe) {
	            System.out.println("could not create output log file");
	            ioe.printStackTrace();
	        }
		}

		// Only non-Windows hosts read workingDir + /config/env.config; on Windows classPathString
		// and java_homeString keep their empty defaults.
		if ( !this.windows ) {

			String envcfg = null;
            BufferedReader br = null;
			try {
				envcfg = new String( workingDir + KHDENVCFG );
				System.out.println("envcfg: " + envcfg);
				File envFile = new File(envcfg);
				FileReader fr = new FileReader(envFile);
				br = new BufferedReader( fr );
				String envLine = null;
				while (null != ((envLine = br.readLine()))) {
					// skip comment, indented and blank lines
					if ( envLine.startsWith("*") ||
						 envLine.startsWith(" ") ||
						 (envLine.length() <= 0) ) {
						continue;
					}
				    String name = null;
				    String value = null;
				    // StringTokenizer drops empty tokens and the code reads at most two, so
				    // "CLASSPATH=a.jar" gives value "a.jar", "JAVA_HOME=" gives "", and
				    // "CLASSPATH=a=b" gives only "a".
				    StringTokenizer st1 = new StringTokenizer( envLine, "=" );
					name = st1.nextToken();
					if ( st1.hasMoreTokens() )
						value = st1.nextToken();
					else value = "";
				    if ( name.toUpperCase().equals(CLASSPATH) ) {
				    	this.classPathString = value;
                		continue;
				    }
					if ( name.toUpperCase().equals(JAVA_HOME) ) {
					    this.java_homeString = value;
					}
				}
				fr.close();
				br.close();
			} catch (IOException ex) {
				System.out.println("failure opening env file");
			}
		}

        // The true flag makes readFile also write the backup, so the backup holds the config as it
        // was at startup; reload later reads that backup rather than the live file.
        readFile(this.configFilePath, true);
	}

	/**
	 * The window is centred by halving the spare screen space: a 1920x1080 screen with a 600x400
	 * frame puts the frame at (660, 340). pack must run first so that getSize returns the real
	 * size.
	 */
	public void makeWindowsPanel()
	{
	    // populate panes from the input file
		JComponent top = makeAgentPanel();
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(top, BorderLayout.CENTER);
		frame.getContentPane().add(p1, BorderLayout.CENTER);
		frame.getContentPane().add(makeAgentButtons(), BorderLayout.SOUTH);

		frame.pack();
		Dimension screenSize = frame.getToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
	    Point location = new Point((screenSize.width - frameSize.width) / 2,
	        					   (screenSize.height - frameSize.height) / 2);
		frame.setLocation(location);
		frame.setVisible(true);
	}

	/**
	 * Reads the file line by line. When backupFile is true, each line is copied unchanged to
	 * backupFilePath. Lines starting with "KHD" are put into both properties and saveProperties,
	 * so right after a read nothing counts as changed. Keys already in the tables and absent from
	 * the file keep their old values.
	 */
	public void readFile(String filename, boolean backupFile)
	{
		FileWriter outputFile = null;
		BufferedWriter outWriter = null;
	    try {
			logWriter.write("Reading config file");
			logWriter.newLine();
			logWriter.flush();

	        File inFile = new File(filename);
			FileReader fr = new FileReader(inFile);
		    BufferedReader br = new BufferedReader(fr);

		    if ( backupFile ) {
		        File backupFile1 = new File(this.backupFilePath);
			    outputFile = new FileWriter(backupFile1);
			    outWriter = new BufferedWriter(outputFile);
		    }
			String fileLine = null;

	    	while (null != ((fileLine = br.readLine()))) {

	    		// write line to backup file
	    		if ( backupFile ) {
	    		    outWriter.write(fileLine);
	    		    outWriter.newLine();
	    		}
    			String itemValue = "";
			    String itemName = "";

	    		// A KHD line without '=' leaves both name and value empty, so it is stored under
	    		// the key "".
	    		if ( fileLine.startsWith("KHD") ) {

		    		// get name,value pair
				    int pos = fileLine.indexOf('=');
					if ( pos > -1 ) {
	    				itemName = fileLine.substring(0,pos);
					    itemValue= fileLine.substring(pos + 1);
	    			}

    			    // The password value is masked in the log; every other value is logged as
    			    // read.
    			    logWriter.write(itemName + "=" + (itemName.equals(KHD_WAREHOUSE_PASSWORD) ? "********" : itemValue));
					logWriter.newLine();
					logWriter.flush();

					// put name, value in properties hash table
				    properties.put(itemName, itemValue);

				    // put name, value in save properties hash table
				    saveProperties.put(itemName, itemValue);
	    		}
	    	}
	    	fr.close();
	    	br.close();
    		if ( backupFile ) {
    		    outWriter.close();
    		    outputFile.close();
    		}
	    } catch ( Exception ex ) {
	    	ex.printStackTrace();
	    }
	}

	/**
	 * Wraps the text in a centred label that fills a one-cell grid.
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

	public JComponent makeAgentPanel()
	{
		agentTabs = new JTabbedPane();
		// The listener is registered before the tab is added, so stateChanged also sees the first
		// selection and records the Sources tab as previousTab.
		agentTabs.addChangeListener(this);

		sourcePane = makeSourcePane();
		agentTabs.add("Sources", sourcePane);

		populatePanes();

		return agentTabs;
	}

	/**
	 * The only IOException that populateSourcePane can throw comes from validateYesNo writing to
	 * the log; it is printed and the remaining fields keep their state.
	 */
	public void populatePanes()
	{
		try {
			populateSourcePane();
		} catch (IOException ex) {
	        System.out.println("IO Exception occurred");
	        ex.printStackTrace();
	    }
	}

	public void retrievePaneValues()
	{
		retrieveSourcePaneValues();
	}

	/**
	 * One GridBagConstraints object is reused for every add, so each setting carries over until it
	 * is changed; each component sets only what differs from the one before.
	 */
	public JScrollPane makeSourcePane()
	{
		JScrollPane scrollPane = new JScrollPane();

	    JPanel pane = new JPanel(new GridBagLayout());

	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.fill = 2; // NONE = 0, BOTH = 1, HORIZONTAL = 2, VERTICAL = 3
	    gbc.anchor = 17; // CENTER = 10, NORTH = 11, NORTHEAST = 12, EAST = 13, SOUTHEAST = 14, SOUTH = 15, SOUTHWEST = 16, WEST = 17
	    gbc.insets = new Insets(5, 5, 5, 5);

	    JLabel label = new JLabel("JDBC Drivers");
	    gbc.weightx = 1.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    pane.add(label, gbc);

	    JPanel jdbcPane = new JPanel(new GridBagLayout());
	    DefaultListModel jdbcList = new DefaultListModel();
	    this.jdbcDrivers = new JList(jdbcList);
	    // Note that the selection model is MULTIPLE_INTERVAL_SELECTION
	    this.jdbcDrivers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    JScrollPane scrollList = new JScrollPane();  // Make the list scrollable
	    scrollList.getViewport().setView(this.jdbcDrivers);  // Show the list inside the scroll pane
	    Dimension dim = new Dimension(250, 100);          // Make the scroll pane small
	    scrollList.setMinimumSize(dim);
	    scrollList.setPreferredSize(dim);
	    gbc.weightx = 1.0D;
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    // Inside jdbcPane the list spans four rows in column 0, and the Add/Delete pair sits in
	    // column 1, row 1, beside it.
	    gbc.gridheight = 4;
	    gbc.fill = 1; // NONE = 0, BOTH = 1, HORIZONTAL = 2, VERTICAL = 3
	    gbc.insets = new Insets(0, 5, 5, 5);
	    jdbcPane.add(scrollList, gbc);
	    gbc.insets = new Insets(5, 5, 5, 5);

	    JPanel buttonPane = new JPanel(new GridLayout(2, 1));
	    // Create both buttons, and connect them to the application
	    this.addJDBCButton = new JButton("Add");
	    this.addJDBCButton.addActionListener(this);
	    buttonPane.add(this.addJDBCButton);

	    this.deleteJDBCButton = new JButton("Delete");
	    this.deleteJDBCButton.addActionListener(this);
	    buttonPane.add(this.deleteJDBCButton);
	    gbc.weightx = 0.0D;
	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.fill = 0;
	    jdbcPane.add(buttonPane, gbc);

	    gbc.weightx = 0.0D;
	    gbc.weighty = 0.0D;
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    // gridheight is still 4 and fill is still NONE here, so jdbcPane takes rows 0 to 3 of the
	    // outer pane and the Database row starts at 4; gridheight is reset just after.
	    pane.add(jdbcPane, gbc);
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;

	    // DBMS Panel
	    label = new JLabel("Database");
	    gbc.weightx = 0.5D;
	    gbc.gridx = 0;
	    gbc.gridy = 4;
	    gbc.fill = 2;
	    pane.add(label, gbc);

	    this.dbType = new JComboBox();
	    ComboBoxListener comboListener = new ComboBoxListener();
	    this.dbType.setModel(new DefaultComboBoxModel(dbTypes));
	    // The listener is added after the model, which already selects DB2, so no event fires
	    // until a later selection change.
	    this.dbType.addItemListener(comboListener);
	    gbc.weightx = 0.5D;
	    gbc.gridx = 1;
	    gbc.gridy = 4;
	    pane.add(this.dbType, gbc);

	    label = new JLabel("Warehouse URL");
	    gbc.weightx = 0.5D;
	    gbc.gridx = 0;
	    gbc.gridy = 6;
	    gbc.gridwidth = 1;
	    pane.add(label, gbc);

	    this.urlField = new JTextField();
	    gbc.weightx = 0.5D;
	    gbc.gridx = 1;
	    gbc.gridy = 6;
	    pane.add(this.urlField, gbc);

	    label = new JLabel("Warehouse Driver");
	    gbc.weightx = 0.5D;
	    gbc.gridx = 0;
	    gbc.gridy = 7;
	    pane.add(label, gbc);

	    this.driverField = new JTextField();
	    gbc.weightx = 0.5D;
	    gbc.gridx = 1;
	    gbc.gridy = 7;
	    pane.add(this.driverField, gbc);

	    label = new JLabel("Warehouse User");
	    gbc.weightx = 0.5D;
	    gbc.gridx = 0;
	    gbc.gridy = 8;
	    pane.add(label, gbc);

	    this.userField = new JTextField();
	    gbc.weightx = 0.5D;
	    gbc.gridx = 1;
	    gbc.gridy = 8;
	    pane.add(this.userField, gbc);

	    label = new JLabel("Warehouse Password");
	    gbc.weightx = 0.5D;
	    gbc.gridx = 0;
	    gbc.gridy = 9;
	    pane.add(label, gbc);

	    this.passwordField = new JPasswordField();
	    gbc.weightx = 0.5D;
	    gbc.gridx = 1;
	    gbc.gridy = 9;
	    pane.add(this.passwordField, gbc);

	    this.testDBConnection = new JButton("Test database connection");
	    this.testDBConnection.addActionListener(this);
	    gbc.weightx = 0.0D;
	    gbc.gridx = 1;
	    gbc.gridy = 10;
	    gbc.fill = 0;
	    pane.add(this.testDBConnection, gbc);

		// use batch
		this.useBatch = new JCheckBox("Use Batch");
		this.useBatch.addItemListener(this.checkboxListener);
		gbc.gridx = 0;
		gbc.gridy = 12;
		pane.add(this.useBatch, gbc);

	    gbc.gridwidth = 3;
		scrollPane.getViewport().setView(pane);

		return scrollPane;
	}

	public void populateSourcePane() throws IOException
	{
		// The list is cleared first so that Reload does not append the jars a second time.
		DefaultListModel jdbcList = (DefaultListModel)this.jdbcDrivers.getModel();
		jdbcList.clear();

		String agentJDBCJars = (String)properties.get(KHD_WAREHOUSE_JARS);
		if (agentJDBCJars != null) {
			// KHD_WAREHOUSE_JARS is a comma-separated list, one entry per jar; for example
			// "a.jar,b.jar" gives two rows.
			StringTokenizer jdbcElements = new StringTokenizer(agentJDBCJars, ",");
			while (jdbcElements.hasMoreTokens()) {
				jdbcList.addElement(jdbcElements.nextToken());
			}
		}

		String dbtype = (String)properties.get(KHD_DBMS);

		if (dbtype != null && dbtype.length() > 0)
		{
		    // The match ignores case: "oracle" selects index 2, any value containing "SQL" such as
		    // "MSSQL" selects 1, and anything else, or a missing value, selects DB2. A change of
		    // index fires ComboBoxListener, but the fields it sets are overwritten by the lines
		    // below.
		    if (dbtype.toUpperCase().equals(sORACLE))
		        this.dbType.setSelectedIndex(ORACLE);
		    else if (dbtype.toUpperCase().indexOf(sMSSQL) > -1)
		        this.dbType.setSelectedIndex(MSSQL);
		    else this.dbType.setSelectedIndex(DB2);
		}
    	else this.dbType.setSelectedIndex(DB2);

    	// Set warehouse url
		String warehouseUrl = (String)properties.get(KHD_WAREHOUSE_URL);

        // A stored URL is kept as it is; only an empty or missing one gets the template for the
        // selected database.
        if (warehouseUrl != null && warehouseUrl.length() > 0)
        	this.urlField.setText(warehouseUrl);
    	else {
            switch (this.dbType.getSelectedIndex())
	        {
	            case MSSQL:
	                this.urlField.setText(MSSQLURL);
	                break;
	            case ORACLE:
	                this.urlField.setText(ORACLEURL);
	                break;
	            default:
	                this.urlField.setText(DB2URL);
	                break;
	        }
    	}

    	// Set warehouse jdbc driver
		String warehouseJdbcDriver = (String)properties.get(KHD_JDBC_DRIVER);

		if (warehouseJdbcDriver != null && warehouseJdbcDriver.length() > 0)
        	this.driverField.setText(warehouseJdbcDriver);
    	else {
            switch (this.dbType.getSelectedIndex())
	        {
	            case MSSQL:
	                this.driverField.setText(MSSQLDRIVER);
	                break;
	            case ORACLE:
	                this.driverField.setText(ORACLEDRIVER);
	                break;
	            default:
	                this.driverField.setText(DB2DRIVER);
	                break;
	        }
    	}

		// Set warehouse user name
		String warehouseUser = (String)properties.get(KHD_WAREHOUSE_USER);

	    if (warehouseUser != null && warehouseUser.length() > 0)
        {
	        // Stored users and passwords go through util.KSZDecrypt before display; empty or
	        // missing ones clear the field.
	        warehouseUser = util.KSZDecrypt(warehouseUser);
	        this.userField.setText(warehouseUser);
        }
        else this.userField.setText("");

    	// Set warehouse user's password
		String warehousePassword = (String)properties.get(KHD_WAREHOUSE_PASSWORD);

	    if (warehousePassword != null && warehousePassword.length() > 0)
        {
	        warehousePassword = util.KSZDecrypt(warehousePassword);
	        this.passwordField.setText(warehousePassword);
        }
        else this.passwordField.setText("");

	    // set use batch
	    String batchUse =  validateYesNo(KHD_BATCH_USE, (String)properties.get(KHD_BATCH_USE), sNO);
	    if ( batchUse.toUpperCase().startsWith(sNO) )
	    	this.useBatch.setSelected(false);
	    else this.useBatch.setSelected(true);
	}

	/**
	 * Copies every field of the Sources tab into properties and sets valuesChanged when a value
	 * differs from saveProperties or has no saved value. It is called on tab change, on Save, on
	 * Close and before the save prompt, so it must be safe to repeat; repeated calls only re-put
	 * the same values and never remove anything.
	 */
	public void retrieveSourcePaneValues()
	{
		StringBuffer agentParms = new StringBuffer();
		DefaultListModel jList = (DefaultListModel)this.jdbcDrivers.getModel();
		for (int i = 0; i < jList.size(); ++i)
		{
			agentParms.append(jList.elementAt(i));
			// Entries are joined with commas and no trailing comma, the form populateSourcePane
			// splits again.
			if (i < jList.size() - 1) agentParms.append(",");
		}
		// put name, value in properties hash table
		properties.put(KHD_WAREHOUSE_JARS, agentParms.toString());

		// Despite its name, newJDBCJars is the last loaded or saved list, taken from
		// saveProperties; when it is null the classpath is left alone.
		String newJDBCJars = (String)saveProperties.get(KHD_WAREHOUSE_JARS);
		String oldClassPath = (String)properties.get(KHD_CLASSPATH);

		if (newJDBCJars != null)
		{
			if (!(newJDBCJars.equals(agentParms.toString())))
			{
				this.valuesChanged = true;
                // make sure new jars are in the classpath
                if (oldClassPath == null) oldClassPath = "";
                StringBuffer newClassPath = new StringBuffer(oldClassPath);

                // Each jar missing from the classpath is appended after the separator: with
                // classpath "a.jar", list "a.jar,b.jar" and ":", the result is "a.jar:b.jar". A
                // jar whose path already appears anywhere in the string is skipped, and an empty
                // list leaves KHD_CLASSPATH untouched.
                StringTokenizer jdbcDrivers = new StringTokenizer(agentParms.toString(), ",");
			if (jdbcDrivers.hasMoreTokens())
			{
                    while (jdbcDrivers.hasMoreTokens())
                    {
                        String jdbcJar = jdbcDrivers.nextToken();
                        int pos = newClassPath.indexOf(jdbcJar);
                        if (pos == -1)
                        {
                            if (newClassPath.length() > 0) newClassPath.append(this.separator);
                            newClassPath.append(jdbcJar);
                        }
                    }

                    properties.put(KHD_CLASSPATH, newClassPath.toString());
                }
            } else {
                // With the list unchanged, jars are still checked against the classpath, and an
                // existing trailing separator is reused rather than doubled: "a.jar:" plus b.jar
                // gives "a.jar:b.jar".
                if (oldClassPath == null) oldClassPath = "";
                boolean jarXchange = false;
                // make sure each jar is in the classpath
                for (int jx = 0; jx < jList.size(); ++jx)
                {
                    String jar = (String)jList.elementAt(jx);
                    int i = oldClassPath.indexOf(jar);
                    if (i == -1)
                    {
                        if (oldClassPath.endsWith(this.separator))
                        {
                            // classpath already ends with the separator
                            oldClassPath += jar;
                        }
                        else oldClassPath += (this.separator + jar);

                        jarXchange = true;
                    }
                }

                // KHD_CLASSPATH is rewritten only when a jar was actually appended.
                if (jarXchange) properties.put(KHD_CLASSPATH, oldClassPath);
            }
        }

		// put dbms, value in properties hash table
		String dbtype = null;
		// The index maps back to the value written to the file: 2 to "ORACLE", 1 to "MSSQL",
		// anything else to "DB2".
		int index = this.dbType.getSelectedIndex();
		if (index == ORACLE)
		    dbtype = sORACLE;
		else if (index == MSSQL)
		    dbtype = sMSSQL1;
		else dbtype = sDB2;

		properties.put(KHD_DBMS, dbtype);
		// check for changed value
		String oldDBType = (String)saveProperties.get(KHD_DBMS);
		if (oldDBType != null)
		{
	        if (!(oldDBType.equals(dbtype)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put url, value in properties hash table
		String newUrl = this.urlField.getText();
		properties.put(KHD_WAREHOUSE_URL, newUrl);
		String oldUrl = (String)saveProperties.get(KHD_WAREHOUSE_URL);
		if (oldUrl != null)
		{
	        if (!(oldUrl.equals(newUrl)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put driver, value in properties hash table
		String newDriver = this.driverField.getText();
		properties.put(KHD_JDBC_DRIVER, newDriver);
		String oldDriver = (String)saveProperties.get(KHD_JDBC_DRIVER);
		if (oldDriver != null)
		{
	        if (!(oldDriver.equals(newDriver)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put name, value in properties hash table
		String user = this.userField.getText();
		// When util.KSZEncrypt returns null the plain user is stored, and the change check below
		// compares with whichever form was stored.
		String encryptuser = util.KSZEncrypt(user);
		if (encryptuser != null)
	        properties.put(KHD_WAREHOUSE_USER, encryptuser);
	    else properties.put(KHD_WAREHOUSE_USER, user);

		// put schema in properties hash table and check for changed user
		String oldUser = (String)saveProperties.get(KHD_WAREHOUSE_USER);
		// The schema is the plain user name upper-cased, for example "dbuser" gives "DBUSER"; it
		// is stored but not checked for change.
		String schema = user.toUpperCase();
		properties.put(KHD_WAREHOUSE_SCHEMA, schema);
		if (oldUser != null)
		{
	        if (encryptuser != null)
            {
    	        if (!(oldUser.equals(encryptuser)))
    	            this.valuesChanged = true;
            }
            else if (!(oldUser.equals(user)))
                    this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put password in properties hash table

		char[] password = this.passwordField.getPassword();
		String newPassword = new String(password);

		// Same scheme as the user: the KSZEncrypt result is stored and compared when it is not
		// null, and the plain text otherwise.
		String encryptstring = util.KSZEncrypt(newPassword);

		if (encryptstring != null)
	        properties.put(KHD_WAREHOUSE_PASSWORD, encryptstring);
	    else properties.put(KHD_WAREHOUSE_PASSWORD, newPassword);

		// check if we need to update the warehouse user password
		String oldPassword = (String)saveProperties.get(KHD_WAREHOUSE_PASSWORD);
		if (oldPassword != null)
		{
	        if (encryptstring != null)
            {
    	        if (!(oldPassword.equals(encryptstring)))
    	            this.valuesChanged = true;
            }
            else if (!(oldPassword.equals(newPassword)))
                    this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put name, value in properties hash table
		String batch = null;
	    if (this.useBatch.isSelected())
	        batch = sYES;
	    else batch = sNO;

		properties.put(KHD_BATCH_USE, batch);

		// check for changed value
		String oldBatch = (String)saveProperties.get(KHD_BATCH_USE);
		if (oldBatch != null)
		{
	        if (!(oldBatch.equals(batch)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;
	}

	/**
	 * Stores "Y" or "N" for the defaults checkbox and "S" or "A" for the collection location, and
	 * flags a change in the same way as the Sources tab.
	 */
	public void retrieveDefaultsPaneValues()
	{
		// put name, value in properties hash table
		String agentParm = null;
		if (this.useDefaults.isSelected())
	        agentParm = sYES;
	    else agentParm = sNO;

		properties.put(KSY_USE_DEFAULTS, agentParm);

		String oldVal = (String)saveProperties.get(KSY_USE_DEFAULTS);
		if (oldVal != null)
		{
	        if (!(oldVal.equals(agentParm)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;

		// put name, value in properties hash table
		if (this.collectionLocation.getSelectedItem() == TEMS)
	        agentParm = sSERVER;
	    else agentParm = sAGENT;

		// agentParm is "S" when the combo box's selected item is the TEMS constant and "A"
		// otherwise.
		properties.put(KSY_DEFAULT_COLLECTION_LOCATION, agentParm);

		oldVal = (String)saveProperties.get(KSY_DEFAULT_COLLECTION_LOCATION);
		if (oldVal != null)
		{
	        if (!(oldVal.equals(agentParm)))
	            this.valuesChanged = true;
		}
		else this.valuesChanged = true;
	}

    /**
     * Returns value unchanged, in its original case, when it is Y or N in any case; otherwise it
     * logs the key and value and returns a copy of noval. The log lines are not flushed here.
     */
    public String validateYesNo(String key, String value, String noval)
    throws IOException
    {
	    if (value == null)
	    {
            // write exception to log
            logWriter.write(key + " value of '" + value + "' " + "is invalid, reset to "+ noval + ".");
    		logWriter.newLine();
            value = new String(noval);
	    }
	    else
	    {
	        if ((!value.toUpperCase().equals(sYES)) &&
	            (!value.toUpperCase().equals(sNO)))
		    {
                // write exception to log
                logWriter.write(key + " value of '" + value + "' " + "is invalid, reset to "+ noval + ".");
        		logWriter.newLine();
                value = new String(noval);
		    }
	    }

	    return value;
    }

	/**
	 * On Windows the three buttons share row 0 in columns 0 to 2; elsewhere they stack in column
	 * 0, rows 0 to 2. Only Save has weightx 1.0, so it takes the spare width.
	 */
	public JComponent makeAgentButtons()
	{
		// Create the panel holding the save, reload and close buttons.
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,0,5,5);

		// create new update button
		saveButton = new JButton("Save");
		saveButton.addActionListener(this);
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		buttonPanel.add(saveButton, gbc);

		// create new reload button
		reloadButton = new JButton("Reload");
		reloadButton.addActionListener(this);
		gbc.weightx = 0.0;

		if ( this.windows )
		{
    		gbc.gridx = 1;
		    gbc.gridy = 0;
		}
		else
		{
		    gbc.gridx = 0;
		    gbc.gridy = 1;
		}
		buttonPanel.add(reloadButton, gbc);

		// create new close button
		cancelButton = new JButton("Close");
		cancelButton.addActionListener(this);

		if ( this.windows ) {
    		gbc.gridx = 2;
		    gbc.gridy = 0;
		}
		else {
			gbc.gridx = 0;
	    	gbc.gridy = 2;
		}
		buttonPanel.add(cancelButton, gbc);

return buttonPanel;
	}

	public void actionPerformed(ActionEvent event)
	{
    	Object src = event.getSource();

	    // add jdbc jar to list
	    if (src == this.addJDBCButton)
	    {
	        DefaultListModel jList = (DefaultListModel)this.jdbcDrivers.getModel();

	        JFileChooser fc = new JFileChooser();
	        fc.setDialogTitle("Select JDBC Drivers");
	        fc.setMultiSelectionEnabled(true);
	        System.out.println("this is workingDir: " + workingDir);
	        // A null directory makes the chooser open at its default location.
	        fc.setCurrentDirectory(workingDir != null ? new File(workingDir) : null);

	        if(fc.showOpenDialog(this.frame) == JFileChooser.APPROVE_OPTION)
	        {
                File[] sf = fc.getSelectedFiles();

	            for (int i = 0; i < sf.length; ++i)
	            {
	                // Each chosen file adds its path as a new row; a path picked twice appears
	                // twice.
	                jList.addElement(sf[i].getPath());
	            }
	        }
	    }

	    // delete jdbc jar from list
	    else if (src == this.deleteJDBCButton)
	    {
	        DefaultListModel jList = (DefaultListModel)this.jdbcDrivers.getModel();
		  	// Remove all the selected items
		  	Object[] selectedValues = this.jdbcDrivers.getSelectedValues();

		  	for (int i = 0; i < selectedValues.length; ++i)
		  		jList.removeElement(selectedValues[i]);
	    }

	    // save properties to file
		else if (src == this.saveButton) {
	        retrievePaneValues();
	        // Clearing the flag after the fields are read means a later Close does not ask again;
	        // saveFile sets it back to true if writing fails.
	        valuesChanged = false;
	        saveFile();
		}

	    // reload the properties
	    else if (src == this.reloadButton) reload();

	    // cancel update and exit program
	    else if (src == this.cancelButton)
	    {
	        // Pulls the last tab's field values into properties first, so edits not yet retrieved
	        // still count as changes.
	        checkLastPane();

	        if (this.valuesChanged == true)
	        {
                if (JOptionPane.showConfirmDialog(frame, "Entries have changed. Click yes to save changes made.", "Values changed", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
   		            retrievePaneValues();
                    saveFile();
                }
	        }

	        try {
	            logWriter.flush();
	            logWriter.close();
	            logger.close();
	        }
	        catch (IOException ex)
	        {
	            System.out.println("IOException caught closing log file");
	        }
	        this.frame.dispose();
            // System.exit runs whether or not closing the log succeeded.
            System.exit(0);
	    }

		else if (src == this.testDBConnection)
		{

			try
			{
				// The jars are added to ClassPathAdder's loader, through which the driver class is
				// loaded, so a driver inside them can be found. The connection uses the plain field values, not
				// the encrypted ones.
				DefaultListModel jList = (DefaultListModel)this.jdbcDrivers.getModel();
				for (int i = 0; i < jList.size(); ++i)
			        ClassPathAdder.addFile((String)jList.getElementAt(i));

	            // The driver class named in driverField is loaded through the chain ClassPathAdder
	            // has built, so a driver inside one of the listed jars is found.
	            Driver driver = (Driver)Class.forName(this.driverField.getText(), true, ClassPathAdder.loader).newInstance();
	            String url = this.urlField.getText();
	            String username = this.userField.getText();
	            char[] password = this.passwordField.getPassword();
	            String passwordStr = new String(password);
	            Properties info = new Properties();
	            info.put("user", username);
	            info.put("password", passwordStr);
	            Connection con = driver.connect(url, info);
	            // A URL this driver does not take (connect gives null) goes to DriverManager, which tries the
	            // drivers on the class path and otherwise fails with "No suitable driver".
	            if (con == null)
	            {
	                con = DriverManager.getConnection(url, username, passwordStr);
	            }

	            JOptionPane.showMessageDialog(this.frame, "Database connection successful.", "Test Database Connection", JOptionPane.PLAIN_MESSAGE);
	            con.close();
	        }
	        catch (SQLException ex)
	        {
	            String errStack = ex.toString();
	            JOptionPane.showMessageDialog(this.frame, "Database connection failed. " + ex.getMessage() + errStack, "Test Database Connection", JOptionPane.ERROR_MESSAGE);
	        }
		    catch (Exception ex)
	        {
	    		String errStack = ex.toString();
	        	JOptionPane.showMessageDialog(this.frame, "Database connection failed. " + ex.getMessage() + errStack, "Test Database Connection", JOptionPane.ERROR_MESSAGE);
	        }
		}
	}

	/**
	 * Restores the values the backup held at startup, not the last save, then refreshes the fields
	 * and clears the change flag.
	 */
	public void reload()
	{
		// false keeps the backup file from being overwritten while it is being read.
		this.readFile(this.backupFilePath, false);
		this.populatePanes();
		this.valuesChanged = false;
	}

	/**
	 * Once any tab selection has been recorded, the Sources fields are copied into properties
	 * before the Close button checks valuesChanged.
	 */
	private void checkLastPane()
	{
		// if there is a value for the previous tab
		if ( this.previousTab != null ) {
			this.retrieveSourcePaneValues();
		}
	}

	/**
	 * Copies the config to the temporary file line by line, replacing the value of each KHD
	 * name=value line with the one in properties and leaving all other lines as they are. It then
	 * deletes the config and renames the temporary file to the config's name. Only keys already
	 * present as lines are written, and saveProperties is updated to the written values so later
	 * change checks compare against them.
	 */
	public void saveFile()
	{
		FileReader inputFile = null;
		BufferedReader inReader = null;
		FileWriter outputFile = null;
		BufferedWriter outWriter = null;
		try {
			logWriter.newLine();
			logWriter.write("Saving file with new values");
			logWriter.newLine();
			logWriter.flush();

			File inputFile1 = new File(this.configFilePath);
			File outputFile1 = new File(this.tmpFilePath);

            inputFile = new FileReader(inputFile1);
            inReader = new BufferedReader(inputFile);

            outputFile = new FileWriter(outputFile1);
            outWriter = new BufferedWriter(outputFile);

			String line = null;
			while ((line = inReader.readLine()) != null)
			{
			    String name = "";
			    String value = "";
				if ( line.startsWith("KHD") && line.indexOf('=') > -1 ) {
				    // The name is the text before the first '=', the same key readFile used, so
				    // the lookup in properties finds it.
				    StringTokenizer st = new StringTokenizer(line, "=");
					name = st.nextToken();

					value = (String) properties.get(name);
				    line = name + "=" + value;

					// save in saved properties hash table
				    saveProperties.put(name, value);
				    logWriter.write(name.equals(KHD_WAREHOUSE_PASSWORD) ? name + "=********" : line);
					logWriter.newLine();
					logWriter.flush();
				}
				outWriter.write(line);
				outWriter.newLine();
			}
			inReader.close();
			outWriter.close();
			inputFile.close();
			outputFile.close();
	        // When the delete fails, the rename is skipped, the old config stays as it was and the
	        // temporary file remains beside it.
	        if (inputFile1.delete())
	        {
	            if(outputFile1.renameTo(inputFile1) == false)
	                System.out.println("rename failed");
	        }
        } catch (IOException ex) {
                 ex.printStackTrace();
                 // The flag goes back to true so that Close still offers to save.
                 this.valuesChanged = true;
                 JOptionPane.showMessageDialog(this.frame, "The configuration could not be saved. " + ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (inReader != null) inReader.close();
                if (outWriter != null) outWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
	}

	/**
	 * Called when the selected tab changes; values are retrieved from the tab being left, and the
	 * newly selected one is recorded for next time.
	 */
	public void stateChanged(ChangeEvent ce){
		// if there is a value for the previous tab
		if ( this.previousTab != null ) {
			if ( this.previousTab == this.sourcePane )
				this.retrieveSourcePaneValues();
		}

		// get selected tab
		this.previousTab = (JComponent)agentTabs.getSelectedComponent();
	}

	/**
	 * When a database is picked, a stored URL that contains that database's tag brings back the
	 * stored URL, driver, user and password. Otherwise the URL and driver templates are loaded and
	 * the user and password fields are left as they are.
	 */
	private class ComboBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
	    {
	        if (event.getStateChange() == ItemEvent.SELECTED)
	        {
	            int index = ((JComboBox) event.getSource()).getSelectedIndex();
                // properties is read here, so after a tab change this is the URL last retrieved
                // from the field, not the one in the file.
                String currentUrl = (String)properties.get(KHD_WAREHOUSE_URL);
                // no saved url: fall back to the defaults of the chosen database
                if (currentUrl == null) currentUrl = "";
                switch (index)
		        {
		            case DB2:
	                    // For example, a stored "jdbc:db2:WH" contains "DB2", so picking DB2
	                    // restores it; picking MSSQL afterwards finds no "SQL" and shows the MSSQL
	                    // template.
	                    if (currentUrl.toUpperCase().indexOf(sDB2) > -1)
                        {
                            urlField.setText(currentUrl);

                            // Get and set driver
                            String db2Driver = (String)properties.get(KHD_JDBC_DRIVER);
                            driverField.setText(db2Driver);

                            // Get and set user name
                            String db2User = (String)properties.get(KHD_WAREHOUSE_USER);
                            // When KSZDecrypt returns null, the raw stored text is shown instead.
                            db2User = util.KSZDecrypt(db2User);

                            if (db2User != null)
                                userField.setText(db2User);
                            else
                                userField.setText((String)properties.get(KHD_WAREHOUSE_USER));

                    		// Set warehouse user's password
							String db2Password = (String)properties.get(KHD_WAREHOUSE_PASSWORD);
							db2Password = util.KSZDecrypt(db2Password);
                            if (db2Password != null)
                                passwordField.setText(db2Password);
                            else
                            	passwordField.setText((String)properties.get(KHD_WAREHOUSE_PASSWORD));
                        }
                        else
		                {
		                    urlField.setText(DB2URL);
		                    driverField.setText(DB2DRIVER);
		                }
                        // Moves the caret to the start so the beginning of a long URL is visible;
                        // only the DB2 case does this.
                        urlField.setCaretPosition(0);
		                break;
		            case MSSQL:
	                    if (currentUrl.toUpperCase().indexOf(sMSSQL) > -1)
                        {
                            urlField.setText(currentUrl);

                            // Get and set driver
                            String db2Driver = (String)properties.get(KHD_JDBC_DRIVER);
                            driverField.setText(db2Driver);

                            // Get and set user name
                            String db2User = (String)properties.get(KHD_WAREHOUSE_USER);
                            db2User = util.KSZDecrypt(db2User);
                            if (db2User != null)
                                userField.setText(db2User);
                            else
                                userField.setText((String)properties.get(KHD_WAREHOUSE_USER));

                    		// Set warehouse user's password
                            String db2Password = (String)properties.get(KHD_WAREHOUSE_PASSWORD);

				                db2Password = util.KSZDecrypt(db2Password);
                            if (db2Password != null)
                                passwordField.setText(db2Password);
                            else
                                passwordField.setText((String)properties.get(KHD_WAREHOUSE_PASSWORD));
                        }
                        else
		                {
		                    urlField.setText(MSSQLURL);
		                    driverField.setText(MSSQLDRIVER);
		                }
		                break;
		            case ORACLE:
	                    if (currentUrl.toUpperCase().indexOf(sORACLE) > -1)
                        {
                            urlField.setText(currentUrl);

                            // Get and set driver
                            String db2Driver = (String)properties.get(KHD_JDBC_DRIVER);
                            driverField.setText(db2Driver);

                            // Get and set user name
                            String db2User = (String)properties.get(KHD_WAREHOUSE_USER);
                            db2User = util.KSZDecrypt(db2User);
                            if (db2User != null)
                                userField.setText(db2User);
                            else
                                userField.setText((String)properties.get(KHD_WAREHOUSE_USER));

                    		// Set warehouse user's password
                            String db2Password = (String)properties.get(KHD_WAREHOUSE_PASSWORD);
                            db2Password = util.KSZDecrypt(db2Password);
                            if (db2Password != null)
                                passwordField.setText(db2Password);
                            else
                            	passwordField.setText((String)properties.get(KHD_WAREHOUSE_PASSWORD));
                        }
                        else
		                {
                    	    urlField.setText(ORACLEURL);
		                    driverField.setText(ORACLEDRIVER);
		                }
		                break;
		            default:
	                    break;
		        }
	        }
		}
	}

	/**
	 * The Use Batch state is read straight from the checkbox in retrieveSourcePaneValues, so this
	 * listener changes no stored state.
	 */
	private class CheckBoxListener implements ItemListener{
		public void itemStateChanged(ItemEvent event){
		   	// Check the state
		   	int stateChange = event.getStateChange();

		   	if (event.getSource() == useBatch)
            {
            }
		}
	}

	/**
	 * Lets the connection test load driver classes from jars chosen at run time by chaining one
	 * URLClassLoader per jar onto loader.
	 */
	public static class ClassPathAdder {
	  /**
	   * Adds a file to the classpath.
	   * @param s a String pointing to the file
	   * @throws IOException
	   */
	  public static void addFile(String s) throws IOException {
	    // File.toURL builds the URL from the absolute path, so a relative path is resolved against
	    // the current directory.
	    File f = new File(s);
	    addFile(f);
	  }//end method

	  /**
	   * Adds a file to the classpath
	   * @param f the file to be added
	   * @throws IOException
	   */
	  public static void addFile(File f) throws IOException {
	    addURL(f.toURL());
	  }//end method

	  /**
	   * Adds the content pointed by the URL to the classpath.
	   * @param u the URL pointing to the content to be added
	   * @throws IOException
	   */
	  public static void addURL(URL u) throws IOException {
	    // Since Java 9 the system class loader is no URLClassLoader, so each jar goes into a loader
	    // of its own, chained onto the loaders before it (classes on the class path still come first).
	    // A jar already added is not added again.
	    if (!added.add(u.toString())) return;
	    loader = new URLClassLoader(new URL[] {u}, loader);
	  }//end method

	  /**
	   * The loader that sees the class path and every jar added so far.
	   */
	  static ClassLoader loader = ClassLoader.getSystemClassLoader();

	  /**
	   * Holds the URL strings already chained, so testing the connection twice with the same jars
	   * adds no second loader for any of them.
	   */
	  private static final HashSet added = new HashSet();

	}//end class

	/**
	 * The constructor reads the env and config files and opens the log before makeWindowsPanel
	 * builds and shows the window.
	 */
	public static void main(String[] args)
	{
		KHDConfigureAgent ka = new KHDConfigureAgent(args);
		ka.makeWindowsPanel();
	}

}
