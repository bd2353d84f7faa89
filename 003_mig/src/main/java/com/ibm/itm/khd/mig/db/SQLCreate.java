package com.ibm.itm.khd.mig.db;

import candle.kjr.trace.Unit;

import com.ibm.itm.khd.mig.MigTool;
import com.ibm.itm.khd.mig.common.DataTable;

/**
 * Builds CREATE TABLE, VIEW, FUNCTION or INDEX text. The objectType fixed at construction picks
 * which form the parts take.
 */
public class SQLCreate extends SQLStatement {
	//*************************************************************************
	// Declare buffers
	private StringBuffer createParts;
	private String objectType = null;
	private String objectName = null;
	//*************************************************************************

	static Unit unit=null;
	static {
		unit = new Unit("SQLSelect","com.ibm.itm.khd.mig.common","Revision: 1.0"); //$NON-NLS-1$ $NON-NLS-2$
	}

	public SQLCreate(String stmtName, DataTable dataTable) {
		super(stmtName, dataTable);
	}
	
//	objectType selects "CREATE INDEX", "CREATE VIEW" or "CREATE FUNCTION"; null means "CREATE TABLE"
	public SQLCreate(String stmtName, DataTable dataTable, String objectType, String objectName) {
		super(stmtName, dataTable);
		this.objectType = objectType;
		this.objectName = objectName;
	}	
	//*************************************************************************
	public String getCreateParts() {
		return this.createParts.toString();
	}

	/**
	 * For a table, each call adds a quoted column and its type. For a view, it adds only a quoted
	 * column name. For a function, it adds the text unquoted, joined by single spaces. Any other
	 * objectType, INDEX included, adds nothing here.
	 */
	public void addCreatePart(String columnName, String columnType) {
		if (this.objectType == null) {														//table
			if (this.createParts == null) {
				this.createParts = new StringBuffer();
				this.createParts.append("CREATE TABLE "); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
				this.createParts.append("."); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getTableName()));
				this.createParts.append(" ( "); //$NON-NLS-1$
			} else {
				this.createParts.append(" , "); //$NON-NLS-1$
			}
			this.createParts.append(MigTool.quote(columnName));
			this.createParts.append(" "); //$NON-NLS-1$
			this.createParts.append(columnType);
		} else if (this.objectType.equals("VIEW")) {								//view
			if (this.createParts == null) {
				this.createParts = new StringBuffer();
				this.createParts.append("CREATE VIEW "); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
				this.createParts.append("."); //$NON-NLS-1$
				// View and function names come from objectName. Only the schema is taken from the
				// DataTable.
				this.createParts.append(MigTool.quote(this.objectName));
				this.createParts.append(" ( "); //$NON-NLS-1$
			} else {
				this.createParts.append(" , "); //$NON-NLS-1$
			}
			this.createParts.append(MigTool.quote(columnName));
		} else if (this.objectType.equals("FUNCTION")) {							//function
			if (this.createParts == null) {
				this.createParts = new StringBuffer();
				this.createParts.append("CREATE FUNCTION "); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
				this.createParts.append("."); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.objectName));
			} else {
				this.createParts.append(" "); //$NON-NLS-1$
			}
			this.createParts.append(columnName);
		}
	}
	
	/**
	 * Index form only, and it needs a non-null objectType. With "MICROSOFT" the index name is left
	 * unqualified; any other value puts the quoted schema in front. The index name and columns are
	 * not quoted. isUnique "true" (any case) on the first part makes it a unique index; null or any
	 * other value a plain one.
	 */
	public void addCreatePart(String iToolVal, String columnName, String isUnique) {
		if (this.objectType.equals("INDEX")) {										//index
			if (this.createParts == null) {
				this.createParts = new StringBuffer();
				this.createParts.append(Boolean.parseBoolean(isUnique) ? "CREATE UNIQUE INDEX " : "CREATE INDEX "); //$NON-NLS-1$ //$NON-NLS-2$
				if (!iToolVal.equals("MICROSOFT")) {
					this.createParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
					this.createParts.append("."); //$NON-NLS-1$
				}
				this.createParts.append(objectName);
				this.createParts.append(" ON "); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getSchemaName()));
				this.createParts.append("."); //$NON-NLS-1$
				this.createParts.append(MigTool.quote(this.getDataTable().getTableName()));
				this.createParts.append(" ( "); //$NON-NLS-1$
			} else {
				this.createParts.append(" , "); //$NON-NLS-1$
			}
			this.createParts.append(columnName);
		}
	}	

	/**
	 * Only the table and index forms get a closing parenthesis and an SQL string. View and
	 * function parts leave the SQL unset here.
	 */
	public void setupSQL() {
		StringBuffer buffer = new StringBuffer();
		if (this.objectType==null) {
			buffer.append(getCreateParts());
			buffer.append(" )");	
			this.setSQL(buffer.toString());
		} else if (this.objectType.equals("INDEX")) {
			buffer.append(getCreateParts());
			buffer.append(" ) ");
			this.setSQL(buffer.toString());
		}
	}	
}
