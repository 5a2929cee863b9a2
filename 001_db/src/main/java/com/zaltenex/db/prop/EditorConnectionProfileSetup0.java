/*
 * Holds one shared PropCnrEditorProperties built from PluginActivator.setup and a fixed table.
 * Each entry in the table pairs a connection profile property name, on the left of "=", with a cp_
 * name on the right. getEditProperties ignores its container argument and returns that same
 * instance to every caller.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class EditorConnectionProfileSetup0 implements IPropCnrEditorProperties
{
  private static final Object [] propertyMappings=
    {
    Atom.NAME.getAtomName()+"=cp_name",
    "vendor=cp_vendor",
    "version=cp_version",
    "classpath=cp_classpath",
    "driverClassName=cp_driverClassName",
    "databaseName=cp_databaseName",
    "url=cp_url",
    "username=cp_username",
    "password=cp_password",
    "poolSize=cp_poolSize",
    "poolTimeout=cp_poolTimeout",
    "validTimeout=cp_validTimeout",
    "isolation=cp_isolation",
    "defaultAutoCommit=cp_defaultAutoCommit"
    };

  private static final PropCnrEditorProperties editProperties=new PropCnrEditorProperties(PluginActivator.setup, propertyMappings);

  public PropCnrEditorProperties getEditProperties(PropCnr propertyContainer)
  {
  return editProperties;
  }

}
