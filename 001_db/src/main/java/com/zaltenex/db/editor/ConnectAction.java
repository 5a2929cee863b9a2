/*
 * Reconnects the SQL builder's connection profile and reports whether its shared JDBC connection
 * is usable. isConnectionAlive reads the builder's connection info and checks that a shared
 * connection exists and is open. If that connection is closed, it clears the stored connection by
 * reflection, then enables the action only while disconnected. run disconnects and reconnects the
 * profile under a busy cursor, then calls isConnectionAlive to confirm the result. setBuilder must
 * be called before either method, because both use the builder.
 */
package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.galvedor.ILog;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorConnectionInfo;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

class ConnectAction extends Action
{
	private CustomSQLBuilder builder;
	
	ConnectAction()
	{
		super("Connect to database");
	}
	
	void setBuilder(SQLBuilder builder)
	{
		// The cast requires a CustomSQLBuilder; any other SQLBuilder subtype throws
		// ClassCastException here.
		this.builder = (CustomSQLBuilder)builder;
	}
	
	boolean isConnectionAlive()
	{
		ISQLEditorConnectionInfo info = builder.getConnectionInfo();
		boolean connected = false;
		if (info != null)
		{
			connected = info.isConnected();
			if (connected)
			{
				Connection connection = info.getSharedConnection();
				if (connection == null)
				{
					connected = false;
				}
				else
				{
					try
					{
						// If the driver fails to report the state, the connection is treated as
						// dead rather than letting the exception escape.
						connected = !connection.isClosed();
					}
					catch (SQLException e)
					{
						connected = false;
					}
					
					// Clear the closed shared connection
					if (!connected && info instanceof SQLEditorConnectionInfo)
					{
						Field field;
						try
						{
							field = info.getClass().getDeclaredField("_sharedConn");
							field.setAccessible(true);
							field.set(info, null);
						}
						catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
						{
							// A reflection failure is only logged; the method still returns false
							// and enables the action.
							ILog.SEVERE(getClass(), "Failed accessing declared field '_sharedConn'", e);
						}
					}
				}
			}
		}
		
		// Enabled exactly when no live connection was found, so each liveness check also refreshes
		// the action's state.
		setEnabled(!connected);
		return connected;
	}
	
	@Override
	public void run()
	{
		ISQLEditorConnectionInfo info = builder.getConnectionInfo();
		if (info != null)
		{
			final IConnectionProfile connectionProfile = info.getConnectionProfile();
			if (connectionProfile != null)
			{
				// A one-element array lets the lambda hand the connect status back out, since a
				// lambda cannot assign a local variable.
				final IStatus[] status = new IStatus[1];
				
				final Shell parent = builder.getDatabaseEditor().getEditorSite().getWorkbenchWindow().getShell();
				BusyIndicator.showWhile(parent.getDisplay(), () -> {
					// Disconnecting first forces a fresh connection even when the profile already
					// reports itself connected.
					connectionProfile.disconnect();
					status[0] = connectionProfile.connect();
				});
				
				// showWhile runs the lambda synchronously, so status[0] is set by the time it is
				// read here.
				if (!status[0].isOK())
				{
					Activator.openError(parent, "Connection Error", status[0] );
				}
				else if (!isConnectionAlive())
				{
					Activator.openError(parent, "Connection to database", "Connection to database failed.");
				}
			}
		}
	}
}
