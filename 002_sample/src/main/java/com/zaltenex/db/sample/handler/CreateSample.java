/*
 * Builds the ClassicModels sample database from a menu command: execute first makes sure a
 * connection profile named "ClassicModels" exists, creating it or, after asking, replacing it,
 * then connects through the Datatools profile and hands the raw JDBC connection to createTables.
 * createTables walks tableNames and tableScripts in step, checks database metadata for each table,
 * and prompts to create, replace or repopulate it. Each table's rows come from a classpath text
 * file read by loadTableData, with column names taken from the table's script by parseColumnNames.
 * The three counter fields are reset in execute, incremented in createTables, and read back in
 * execute to build the summary dialog.
 */
package com.zaltenex.db.sample.handler;

import com.zaltenex.Activator;
import com.zaltenex.db.PluginActivator;
import com.galvedor.ILog;
import com.galvedor.jdbc.DefaultTableLoader;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to create the BIRT Classic Models Sample database
 *
 */
public class CreateSample extends AbstractHandler {
    
    /**
     * Table names in creation order; each name is also used in DROP and DELETE statements, in the
     * metadata lookup, and to locate the data resource "resources/<name>.txt".
     */
    private static final String[] tableNames = {
        "Customers", "Employees", "Offices", "OrderDetails", "Orders", "Payments", "Products"
    };
    
    /**
     * CREATE TABLE statements indexed in parallel with tableNames, so entry i must be the script
     * for tableNames[i]. parseColumnNames depends on the layout: a header line, then one column
     * per line with its name before the first space, then a PRIMARY KEY line.
     */
    private static final String[] tableScripts = {
        // Customers
        "CREATE TABLE Customers (\n" + 
        "customerNumber INTEGER NOT NULL,\n" + 
        "customerName VARCHAR(50) NOT NULL,\n" + 
        "contactLastName VARCHAR(50) NOT NULL,\n" + 
        "contactFirstName VARCHAR(50) NOT NULL,\n" + 
        "phone VARCHAR(50) NOT NULL,\n" + 
        "addressLine1 VARCHAR(50) NOT NULL,\n" + 
        "addressLine2 VARCHAR(50),\n" + 
        "city VARCHAR(50) NOT NULL,\n" + 
        "state VARCHAR(50),\n" + 
        "postalCode VARCHAR(15),\n" + 
        "country VARCHAR(50) NOT NULL,\n" + 
        "salesRepEmployeeNumber INTEGER,\n" + 
        "creditLimit DOUBLE,\n" + 
        "PRIMARY KEY (customerNumber)\n" + 
        ")",
        
        // Employees
        "CREATE TABLE Employees (\n" + 
        "employeeNumber INTEGER NOT NULL,\n" + 
        "lastName VARCHAR(50) NOT NULL,\n" + 
        "firstName VARCHAR(50) NOT NULL,\n" + 
        "extension VARCHAR(10) NOT NULL,\n" + 
        "email VARCHAR(100) NOT NULL,\n" + 
        "officeCode VARCHAR(20) NOT NULL,\n" + 
        "reportsTo INTEGER,\n" + 
        "jobTitle VARCHAR(50) NOT NULL,\n" + 
        "PRIMARY KEY (employeeNumber)\n" + 
        ")",
        
        // Office
        "CREATE TABLE Offices (\n" + 
        "officeCode VARCHAR(50) NOT NULL,\n" + 
        "city VARCHAR(50) NOT NULL,\n" + 
        "phone VARCHAR(50) NOT NULL,\n" + 
        "addressLine1 VARCHAR(50) NOT NULL,\n" + 
        "addressLine2 VARCHAR(50),\n" + 
        "state VARCHAR(50),\n" + 
        "country VARCHAR(50) NOT NULL,\n" + 
        "postalCode VARCHAR(10) NOT NULL,\n" + 
        "territory VARCHAR(10) NOT NULL,\n" + 
        "PRIMARY KEY (officeCode)\n" + 
        ")",
        
        // OrderDetails
        "CREATE TABLE OrderDetails (\n" + 
        "orderNumber INTEGER NOT NULL,\n" + 
        "productCode VARCHAR(50) NOT NULL,\n" + 
        "quantityOrdered INTEGER NOT NULL,\n" + 
        "priceEach DOUBLE NOT NULL,\n" + 
        "orderLineNumber SMALLINT NOT NULL,\n" + 
        "PRIMARY KEY (orderNumber, productCode)\n" + 
        ")",
        
        // Orders
        "CREATE TABLE Orders (\n" + 
        "orderNumber INTEGER NOT NULL,\n" + 
        "orderDate TIMESTAMP NOT NULL,\n" + 
        "requiredDate TIMESTAMP NOT NULL,\n" + 
        "shippedDate TIMESTAMP,\n" + 
        "status VARCHAR(15) NOT NULL,\n" + 
        "comments VARCHAR(2048),\n" + 
        "customerNumber INTEGER NOT NULL,\n" + 
        "PRIMARY KEY (orderNumber)\n" + 
        ")",
        
        // Payments
        "CREATE TABLE Payments (\n" + 
        "customerNumber INTEGER NOT NULL,\n" + 
        "checkNumber VARCHAR(50) NOT NULL,\n" + 
        "paymentDate TIMESTAMP NOT NULL,\n" + 
        "amount DOUBLE NOT NULL,\n" + 
        "PRIMARY KEY (customerNumber, checkNumber)\n" + 
        ")",
        
        // Products
        "CREATE TABLE Products (\n" + 
        "productCode VARCHAR(50) NOT NULL,\n" + 
        "productName VARCHAR(70) NOT NULL,\n" + 
        "productLine VARCHAR(50) NOT NULL,\n" + 
        "productScale VARCHAR(10) NOT NULL,\n" + 
        "productVendor VARCHAR(50) NOT NULL,\n" + 
        "productDescription VARCHAR(2048) NOT NULL,\n" + 
        "quantityInStock SMALLINT NOT NULL,\n" + 
        "buyPrice DOUBLE NOT NULL,\n" + 
        "MSRP DOUBLE NOT NULL,\n" + 
        "PRIMARY KEY (productCode)\n" + 
        ")"
    };
    /**
     * Count of tables that did not exist and were created during the current execute run.
     */
    private int createdTables;
    /**
     * Count of existing tables dropped and recreated during the current run.
     */
    private int replacedTables;
    /**
     * Count of existing tables kept but emptied and reloaded during the current run.
     */
    private int restoredTables;
    
    /**
     * 
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Throws ExecutionException if the event has no active shell, so every dialog below has a
        // parent.
        Shell activeShell = HandlerUtil.getActiveShellChecked(event);
        // Setup connection profiles
        String success = "";
        // Plural by default because a created or replaced profile counts as one operation on top
        // of the table work; it turns singular at the "No" answer, when only table operations can
        // be reported.
        String wasOrWere = "s were";
        try {
            // A true result means a new profile was made; false means one already exists, and the
            // user is asked whether to replace it.
            if (PluginActivator.createDerbyConnectionProfile("ClassicModels", "ClassicModels", true, "sample", "changeit")) {
                // New connection profile was created
                success = "\n - Created Connection Profile \"ClassicModels\".";
            } else {
                boolean replace = MessageDialog.openQuestion(activeShell, "Connection Profile Exists",
                        "The Connection Profile \"ClassicModels\" already exists.\n"
                        + "\n"
                        + "Do you wish to replace it?");
                if (replace) {
                    // Uses the longer overload with extra arguments to overwrite the existing
                    // profile rather than add a new one.
                    PluginActivator.createDerbyConnectionProfile("ClassicModels", 0, "ClassicModels",
                            true, "sample", "changeit", true);
                    success = "\n - Replaced Connection Profile \"ClassicModels\" with a new one.";
                } else {
                    wasOrWere = " was";
                }
            }
        } catch (ConnectionProfileException e) {
            // A profile failure ends the command before any database work, because the steps below
            // need the profile.
            Activator.openError(activeShell, "Connection Profile Error",
                    "Failed creating the Connection Profile \"ClassicModels\" for the BIRT Classic Models Sample database.",
                    e);
            return null;
        }
        // Create tables
        this.restoredTables = this.replacedTables = this.createdTables = 0;
        IManagedConnection managedConnection;
        IConnectionProfile profile;
        IConnection connection;
        Throwable connectException;
        IStatus connectStatus;
        // Stays null on success; any branch that fails sets it, and the check after the try uses
        // it to choose between the error and the summary dialog.
        String statusMessage = null;
        try {
            // If no profile has this name, the lookup yields null and the connect call below
            // throws the NullPointerException handled as "not found".
            profile = ProfileManager.getInstance().getProfileByName("ClassicModels");
            ILog.INFO(this.getClass(), "Connecting to ClassicModels database");
            connectStatus = profile.connect();
            if (connectStatus.isOK()) {
                // Requests the connection adapted to the JDBC type, so getRawConnection below can
                // be cast to java.sql.Connection.
                managedConnection = profile.getManagedConnection("java.sql.Connection");
                if (managedConnection == null) {
                    statusMessage = "Failed retrieving a Datatools Platform Managed Connection to \"ClassicModels\" database";
                } else {
                    connection = managedConnection.getConnection();
                    connectException = connection.getConnectException();
                    if (connectException != null) {
                        statusMessage = "Failed connecting to \"ClassicModels\" database: " + connectException.getMessage();
                        ILog.SEVERE(this.getClass(), statusMessage, connectException);
                    } else {
                        // Create tables
                        try (Connection rawConnection = (Connection) connection.getRawConnection()) {
                            // createTables never commits, so auto-commit makes each DROP, CREATE,
                            // DELETE and insert permanent as it runs; a failure midway leaves the
                            // earlier tables in place.
                            rawConnection.setAutoCommit(true);
                            statusMessage = createTables(activeShell, rawConnection);
                        }
                        profile.disconnect(); // DTP's connection is closed above, so the next run connects anew
                    }
                }
            } else { // Failed connecting to database
                statusMessage = "Failed connecting to \"ClassicModels\" database: "
                        + connectStatus.getMessage();
                // The status may carry the underlying exception; it is logged with the message
                // when present.
                connectException = connectStatus.getException();
                if (connectException != null) {
                    ILog.SEVERE(this.getClass(), statusMessage, connectException);
                } else {
                    ILog.SEVERE(this.getClass(), statusMessage);
                }
            }
        } catch (NullPointerException e) { // Profile not found
            statusMessage = "Connection profile \"ClassicModels\" not found";
            ILog.SEVERE(this.getClass(), statusMessage, e);
        } catch (SQLException e) {
            statusMessage = "Failed creating tables: " + e.getMessage();
        }
        if (statusMessage != null) {
            MessageDialog.openError(activeShell, "Failed BIRT Classic Models Sample database creation", statusMessage);
        } else {
            // Confirm that all ran smooth
            if (this.createdTables + this.replacedTables + this.restoredTables == 0) {
                success = success.concat("\n - Tables already exists and left intact.");
            } else {
                // Counts how many kinds of operation happened; for example, a declined profile
                // replacement plus 2 created and 1 restored tables gives 2 kinds, so the heading
                // turns plural again.
                if ((this.createdTables > 0 ? 1 : 0) + (this.replacedTables > 0 ? 1 : 0) + (this.restoredTables > 0 ? 1 : 0) > 1) {
                    wasOrWere = "s were";
                }
                if (this.createdTables > 0) {
                    success = success.concat("\n - Created " + this.createdTables + " table");
                    // Pluralizes the noun only for counts above one: 1 gives "Created 1 table."
                    // and 7 gives "Created 7 tables.".
                    success = success.concat(this.createdTables > 1 ? "s." : ".");
                }
                if (this.replacedTables > 0) {
                    success = success.concat("\n - Replaced " + this.replacedTables + " table");
                    success = success.concat(this.replacedTables > 1 ? "s." : ".");
                }
                if (this.restoredTables > 0) {
                    success = success.concat("\n - Restored " + this.restoredTables + " table");
                    success = success.concat(this.restoredTables > 1 ? "s" : "");
                    success = success.concat(" original data.");
                }
            }
            MessageDialog.openInformation(activeShell, "BIRT Classic Models Sample database",
                    "The following operation" + wasOrWere + " successful:\n" + success);
        }
        return null;
    }

    /**
     * Parse the list of columns from the table script.
     * 
     * @param index the table index
     * @return the columns
     */
    private static String[] parseColumnNames(int index) {
        // Example with the Payments script: the header line is skipped, the next four lines give
        // "customerNumber", "checkNumber", "paymentDate" and "amount", and the PRIMARY KEY line
        // stops the loop.
        ArrayList<String> columns = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(tableScripts[index], "\n");
        tokenizer.nextToken(); // Skip CREATE TABLE <tableName> (
        String line;
        while (tokenizer.hasMoreTokens()) {
            line = tokenizer.nextToken();
            // The stop test ends the column list at the key clause or at the closing parenthesis,
            // so neither is returned as a column.
            if (line.equals(")") || line.startsWith("PRIMARY")) {
                break;
            }
            // Keeps the text before the first space, which is the column name under the script
            // layout; a line with no space would make indexOf return -1 and substring throw.
            columns.add(line.substring(0, line.indexOf(' ')));
        }
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Create the BIRT Classic Models Sample database tables.
     * 
     * @param activeShell a SWT Shell to use for message display
     * @param connection a JDBC connection
     * @return either the error message or <code>null</code> if success.
     */
    private String createTables(Shell activeShell, Connection connection) {
        // One pair of flags per prompt: the first records "No to All", the second "Yes to All".
        // Either flag stops that prompt from being shown again for the remaining tables.
        boolean hasUsedPromptReplaceOption = false, replaceAllTables = false;
        boolean hasUsedPromptPopulateOption = false, populateWithOriginalData = false;
        // Stays null until the loop starts, so the outer SQLException handler can tell a failure
        // in getMetaData from a failure while a table was being populated.
        String tableName = null;
        try {
            ILog.INFO(this.getClass(), "Retrieving ClassicModels database meta data");
            DatabaseMetaData metaData = connection.getMetaData();
            String script;
            for (int i = 0; i < tableNames.length; i++) {
                tableName = tableNames[i];
                boolean mustCreateTable = false;
                // Unquoted names in the scripts are stored in upper case by the database under
                // standard SQL rules, so the lookup uses the upper-cased name; any returned row
                // means the table exists.
                try (ResultSet tableProperties = metaData.getTables(null, null, tableName.toUpperCase(), null)) {
                    mustCreateTable = !tableProperties.next();
                } catch (SQLException e) {
                    ILog.SEVERE(this.getClass(), "Failed checking database metadata for table " + tableName, e);
                    return "Failed checking database metadata for table " + tableName + ": " + e.getMessage();
                }
                // Three outcomes per table: replace it (drop, create, load), restore it (delete
                // rows, load), or create it when it is missing. Each outcome increments its own
                // counter.
                if (!mustCreateTable) { // Table already exists
                    // The prompt is skipped once either "to All" answer has been given; after "No
                    // to All", each later existing table falls through to the keep-and-restore
                    // branch.
                    if (!hasUsedPromptReplaceOption && !replaceAllTables) {
                        String prompt = "The table \"" + tableName + "\" already exists.\n\nDo you wish to DROP/CREATE it?";
                        // MessageDialog.open returns the index of the pressed button in the label
                        // array, with index 0 ("Yes to All") as the default. The switch maps index
                        // 4, or any other value, to Cancel.
                        int promptOption = MessageDialog.open(MessageDialog.QUESTION, activeShell,
                                "Replace Table",
                                prompt, 0,
                                new String[] {"Yes to All", "Yes", "No", "No to All", "Cancel"});
                        switch (promptOption) {
                        // Falls through to the "Yes" case on purpose, so "Yes to All" also
                        // replaces the current table.
                        case 0: //Yes to All
                            replaceAllTables = true;
                        case 1: //Yes
                            mustCreateTable = true;
                            break;
                        case 2: //No - Ok
                            break;
                        case 3: //No to All
                            hasUsedPromptReplaceOption = true;
                            break;
                        default: //Cancel
                            return null;
                        }
                    }
                    // After "Yes to All" the prompt is skipped for later tables and
                    // mustCreateTable stays false because the table exists, so replaceAllTables is
                    // tested as well.
                    if (mustCreateTable || replaceAllTables) {
                        // Drop existing table
                        ILog.INFO(this.getClass(), "Dropping table " + tableName);
                        try (Statement statement = connection.createStatement()) {
                            statement.execute("DROP TABLE " + tableName);
                        } catch (SQLException e) {
                            return "Failed dropping table " + tableName + ": " + e.getMessage();
                        }
                        // Recreate
                        ILog.INFO(this.getClass(), "Creating table " + tableName);
                        try (Statement statement = connection.createStatement()) {
                            script = tableScripts[i];
                            ILog.INFO(this.getClass(), "Executing SQL statement:\n  "
                                    + script.replace("\n", "\n    "));
                            statement.execute(script);
                        } catch (SQLException e) {
                            ILog.SEVERE(this.getClass(), "Failed creating table " + tableName, e);
                            return "Failed creating table " + tableName + ": " + e.getMessage();
                        }
                        // Add default rows in table
                        loadTableData(connection, tableName, parseColumnNames(i));
                        ++this.replacedTables;
                    } else { // Keep existing table
                        // Reached only for a table that is kept, so the restore question is asked
                        // only after replacement was declined for it.
                        if (!hasUsedPromptPopulateOption && !populateWithOriginalData) {
                            String prompt = "The table \"" + tableName + "\" already exists.\n\nDo you wish to restore the original data?";
                            int promptOption = MessageDialog.open(MessageDialog.QUESTION, activeShell,
                                    "Replace Table Content",
                                    prompt, 0,
                                    new String[] {"Yes to All", "Yes", "No", "No to All", "Cancel"});
                            switch (promptOption) {
                            // Falls through so that "Yes to All" also restores the current table.
                            case 0: //Yes to All
                                populateWithOriginalData = true;
                            case 1: //Yes
                                mustCreateTable = true;
                                break;
                            case 2: //No - Ok
                                break;
                            case 3: //No to All
                                hasUsedPromptPopulateOption = true;
                                break;
                            default: //Cancel
                                return null;
                            }
                        }
                        // mustCreateTable is reused here to mean "restore this table";
                        // populateWithOriginalData covers later tables after "Yes to All".
                        if (mustCreateTable || populateWithOriginalData) { // Delete all rows
                            ILog.INFO(this.getClass(), "Deleting all rows in table " + tableName);
                            try (Statement statement = connection.createStatement()) {
                                statement.execute("DELETE FROM " + tableName);
                            } catch (SQLException e) {
                                return "Failed removing all rows in table " + tableName + ": " + e.getMessage();
                            }
                            // Load default rows
                            loadTableData(connection, tableName, parseColumnNames(i));
                            ++this.restoredTables;
                        }
                    }
                } else { // Table does not exists
                    ILog.INFO(this.getClass(), "Creating table " + tableName);
                    script = tableScripts[i];
                    try (Statement statement = connection.createStatement()) {
                        ILog.INFO(this.getClass(), "Executing SQL statement:\n  "
                                + script.replace("\n", "\n    "));
                        statement.execute(script);
                    } catch (SQLException e) {
                        // Unlike the replace path, this log also records the failing SQL text
                        // beside the exception.
                        ILog.SEVERE(this.getClass(), "Failed creating table " + tableName,
                                new Object[] {
                                    "SQL =\n" + script,
                                    e});
                        return "Failed creating table " + tableName + ": " + e.getMessage();
                    }
                    loadTableData(connection, tableName, parseColumnNames(i));
                    ++this.createdTables;
                }
            }
        } catch (SQLException e) {
            ILog.SEVERE(this.getClass(), "Table failure", e);
            // A null tableName means getMetaData failed before the loop. Otherwise the exception
            // came from loadTableData, because the other SQL steps catch their own errors.
            return tableName != null ?
                    "Failed populating table " + tableName + " with data: " + e.getMessage()
                    :
                    "Failed reading database metadata";
        } catch (IOException e) {
            String statusMessage = "Failed populating table " + tableName + " with data: "
                    + e.getMessage();
            ILog.SEVERE(this.getClass(), statusMessage, e);
            return statusMessage;
        } catch (Throwable e) {
            String statusMessage = "Critical error for table " + tableName + ": "
                    + e.getMessage();
            ILog.SEVERE(this.getClass(), statusMessage, e);
            return statusMessage;
        }
        ILog.INFO(this.getClass(), "Completed creation of ClassicModels database");
        return null;
    }

    /**
     * Load data into table specified.
     * 
     * @param connection a SQL connection to a ClassicModels database
     * @param tableName the table name
     * @param columns the column names
     * @throws IOException if table data resource not found
     * @throws SQLException if failed loading table
     */
    private void loadTableData(Connection connection, String tableName, String[] columns) throws IOException, SQLException {
        // The file is looked up through the class loader by table name, for example
        // "resources/Payments.txt". A missing file becomes an IOException, which createTables
        // reports as a failure to populate that table.
        URL tableData = this.getClass().getClassLoader().getResource("resources/" + tableName + ".txt");
        if (tableData == null) {
            throw new IOException("Table " + tableName + " data not found");
        }
        ILog.INFO(this.getClass(), "Adding rows to table " + tableName + ": columns "
                + String.join(", ", columns));
        // The data file is decoded as ISO-8859-1 and bound to the table and column list from
        // parseColumnNames. try-with-resources closes the loader after processReader returns or
        // throws.
        try (DefaultTableLoader loader = new DefaultTableLoader(
                tableData.openStream(),
                StandardCharsets.ISO_8859_1, connection,
                tableName, false,
                columns);) {
            loader.processReader();
        }
    }

}
