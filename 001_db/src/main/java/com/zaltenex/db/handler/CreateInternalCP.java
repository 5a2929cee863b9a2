/*
 * Command handler that creates the "iiziServer" Derby connection profile through PluginActivator
 * and reports the outcome in dialogs on the active shell. A first call tries to create the
 * profile. If it returns false, the user is asked whether to replace the profile, and only a yes
 * leads to the second overload. A ConnectionProfileException from either call ends in an error
 * dialog instead of the success message.
 */
package com.zaltenex.db.handler;

import com.zaltenex.Activator;
import com.zaltenex.db.PluginActivator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateInternalCP extends AbstractHandler 
{
  public Object execute(ExecutionEvent event) throws ExecutionException 
  {
    // The checked variant throws ExecutionException when there is no active shell, so every later
    // dialog has a parent.
    Shell shell=HandlerUtil.getActiveShellChecked(event);    
    
    try
    {
    boolean created=PluginActivator.createDerbyConnectionProfile("iiziServer", "iiziServer", false, "iiziServer", "iizi");
          
    // A false result is taken to mean the profile already exists, which is what the question below
    // tells the user.
    if(!created)
    {
      String title="Connection Profile Exists",msg=
          "The Connection Profile \"iiziServer\" already exists.\n\nDo you wish to replace it?";
       if(!MessageDialog.openQuestion(shell,title,msg))
      {
      // Declining leaves the existing profile as it is and shows no success message.
      return null;              // No replace
      }
       
      PluginActivator.createDerbyConnectionProfile("iiziServer", 0, "iiziServer", false, "iiziServer", "iizi", true);      
    }
    }
    catch(ConnectionProfileException e)
    {
    String errorTitle="Connection Profile Error",errorMessage="Failed creating the Connection Profile"+
        " \"iiziServer\" for the internal IIZI Derby database.";
    // Returning here skips the success dialog, so the user sees only the error.
    Activator.openError(shell,errorTitle,errorMessage,e);
    return null;
    }
    
    String title="Connection Profile Created",msg="Successfully created the Connection Profile \"iiziServer\" for"+
       " the internal IIZI Derby database.";
    MessageDialog.openInformation(shell,title,msg);
  
  return null;
  }
}
