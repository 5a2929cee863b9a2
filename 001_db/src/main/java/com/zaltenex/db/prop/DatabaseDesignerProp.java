/*
 * Supplies the viewer-cell text, image, category, description type and tool-tip for each database
 * editor property container, choosing by the container's runtime type. Column 2 shows the
 * virtual-space object a container is bound to, and its image and tool-tip come from that bound
 * object's own designer. Other columns get fixed type labels, names, data types or the container's
 * own detail panel. Types not matched here fall back to DesignerProp in the one-argument text and
 * image methods, in getCNCategory and in getCNDescriptionType. The two-argument methods and the
 * tool-tip methods return null or false instead.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.PropertyEditorSetup;
import com.zaltenex.vs.prop.EditorVSColumnHeader;
import com.zaltenex.vs.prop.EditorVSField;
import com.zaltenex.vs.prop.EditorVSTable;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSTableColumnReference;
import com.galvedor.prop.vs.VSTableReference;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class DatabaseDesignerProp extends DesignerProp
{
  public DatabaseDesignerProp(PropCnr propertyContainer)
  {
  super(propertyContainer);
  }

  protected PropertyEditorSetup getPropertyEditorSetup()
  {
  // Returns the static setup held by PluginActivator rather than building a setup per instance.
  return PluginActivator.setup;
  }

  /**
   * The categories are negative ints. Result and result set share -6.
   */
  public int getCNCategory()
  {
  // Checks run in order and the first matching type wins, and unmatched containers take the
  // superclass category. Example: an EditorResultSetProps fails the first three checks and gets
  // -6, the same value as EditorResultProps.
  if(propertyContainer instanceof EditorDatabaseProps)
    return -9;
  if(propertyContainer instanceof EditorInputProps)
    return -8;
  if(propertyContainer instanceof EditorResultProps)
    return -6;
  if(propertyContainer instanceof EditorResultSetProps)
    return -6;
  if(propertyContainer instanceof EditorInputVariable)
    return -4;
  if(propertyContainer instanceof EditorResultSetColumnProp)
    return -2;
  return super.getCNCategory();
  }

  public Image getCNImage(int columnIndex)
  {
  // Images come from the plug-in's application UI singleton. The two connection-profile types load
  // an image by file name instead of using a prepared field.
  PluginApplicationUI applicationUI=PluginApplicationUI.getInstance();
  if(propertyContainer instanceof EditorDatabaseProps) return applicationUI.imageTransaction;
  if(propertyContainer instanceof EditorInputProps) return applicationUI.imageInput;
  if(propertyContainer instanceof EditorInputVariable) return applicationUI.imageInputVariable;
  if(propertyContainer instanceof EditorResultProps) return applicationUI.imageResult;
  if(propertyContainer instanceof EditorResultSetProps) return applicationUI.imageResultSet;
  if(propertyContainer instanceof EditorResultSetColumnProp) return applicationUI.imageResultSetColumn;
  if(propertyContainer instanceof EditorConnectionProfileSetup)return applicationUI.getImage("connection_profile.gif");
  if(propertyContainer instanceof EditorConnectionProfilesSetup)return applicationUI.getImage("connection_profiles.gif");
  return super.getCNImage(columnIndex);
  }

  public String getCNText(int columnIndex)
  {
  // Input variable, result set column and single profile nodes show their own name, while the
  // other types show a fixed label.
  if(propertyContainer instanceof EditorDatabaseProps) return "DB Transaction";
  if(propertyContainer instanceof EditorInputProps) return "Input variables";
  if(propertyContainer instanceof EditorInputVariable) return ((EditorInputVariable)propertyContainer).getVariableName();
  if(propertyContainer instanceof EditorResultProps) return "Result";
  if(propertyContainer instanceof EditorResultSetProps) return "Result set";
  if(propertyContainer instanceof EditorResultSetColumnProp) return ((EditorResultSetColumnProp)propertyContainer).getColumnName();
  if(propertyContainer instanceof EditorConnectionProfileSetup)return ((EditorConnectionProfileSetup)propertyContainer).getName();
  if(propertyContainer instanceof EditorConnectionProfilesSetup)return "Database connection profiles";
  return super.getCNText(columnIndex);
  }

  public String getCNText(int columnIndex, int elementIndex)
  {
  // Each branch answers only certain columns. Any other column, and any case where the bound
  // object or reference is null, falls through to the null at the end.
  if(propertyContainer instanceof EditorInputProps)
    {
    EditorInputProps inputProps=(EditorInputProps)propertyContainer;
     //
     // Virtual Space name
     // 
    if(columnIndex==2)
      {
      EditorVirtualSpace virtualSpace=inputProps.getVirtualSpace();
      if(virtualSpace!=null) return virtualSpace.getReferencePropName();
      }
    }

  else if(propertyContainer instanceof EditorInputVariable)
    {
    EditorInputVariable inputVariable=(EditorInputVariable)propertyContainer;

    // Column 2 shows the bound virtual-space variable reference. Every other column shows a type,
    // preferring the bound field's value type and falling back to the variable's SQL data type
    // string.
    if(columnIndex==2)
      {
      VSFieldReference vsFieldRef=inputVariable.getVSVariableReference();
      if(vsFieldRef!=null) return vsFieldRef.getReference();
      }
    else
      {
      EditorVSField vsField=inputVariable.getVSField();
      if(vsField!=null) return vsField.getValueTypeString();
      return inputVariable.getSQLDataTypeString();
      }
    }

  else if(propertyContainer instanceof EditorResultProps)
    {
    EditorResultProps resultProps=(EditorResultProps)propertyContainer;

    if(columnIndex==2)
      {
      // Lookup runs in priority order: the resolved field's property name, then the field
      // reference string, then the target virtual-space participant's reference, and the first
      // non-null value wins. Example: with no resolved field but a field reference present, the
      // reference string is shown.
      EditorVSField vsField=resultProps.getVSField();
      if(vsField!=null) return vsField.getReferencePropName();
      VSFieldReference vsFieldRef=resultProps.getVSFieldReference();
      if(vsFieldRef!=null) return vsFieldRef.getReference();
       //
       // Target virtual space reference
       // 
      VSParticipant vsPart=resultProps.getTargetVirtualSpaceParticipant();
      if(vsPart!=null)
        {
        String vsRefName=vsPart.getReference();
        if(vsRefName!=null) return vsRefName;
        }
      }
    }

  else if(propertyContainer instanceof EditorResultSetProps)
    {
    EditorResultSetProps resultSetProps=(EditorResultSetProps)propertyContainer;

    if(columnIndex==2)
      {
      // Uses the same fallback order as a result, with a resolved table and a table reference in
      // place of a field.
      EditorVSTable vsTable=resultSetProps.getVSTable();
      if(vsTable!=null) return vsTable.getReferencePropName();
      VSTableReference vsTableRef=resultSetProps.getVSTableReference();
      if(vsTableRef!=null) return vsTableRef.getReference();
       //
       // Target virtual space reference
       // 
      VSParticipant vsPart=resultSetProps.getTargetVirtualSpaceParticipant();
      if(vsPart!=null)
        {
        String vsRefName=vsPart.getReference();
        if(vsRefName!=null) return vsRefName;
        }
      }
    }

  else if(propertyContainer instanceof EditorResultSetColumnProp)
    {
    EditorResultSetColumnProp resultColumnProp=(EditorResultSetColumnProp)propertyContainer;

    // Column 1 shows the SQL type and column 2 the bound column's name. Any other column, or a
    // null reference or name, leaves the switch and returns null.
    switch(columnIndex)
      {
      case 1:
        {
        return resultColumnProp.getSQLDataTypeString();
        }
      case 2:
        {
        VSTableColumnReference vsColumnRef=resultColumnProp.getVSVariableReference();
        String vsColumnName=null;
        if(vsColumnRef!=null) vsColumnName=vsColumnRef.getColumnName();
        if(vsColumnName!=null) return vsColumnName;
        break;
        }
      }
    }

  return null;
  }

  public Image getCNImage(int columnIndex, int elementIndex)
  {
  // Only column 2 gets an image: the column-0 image of the bound object's own designer, so the
  // cell shows the icon of whatever the container is linked to.
  if(columnIndex==2)
    {
    if(propertyContainer instanceof EditorInputProps)
      {
      EditorVirtualSpace virtualSpace=((EditorInputProps)propertyContainer).getVirtualSpace();
      if(virtualSpace!=null) return virtualSpace.getDesigner().getCNImage(0);
      }
    else if(propertyContainer instanceof EditorInputVariable)
      {
      EditorVSField vsField=((EditorInputVariable)propertyContainer).getVSField();
      if(vsField!=null) return vsField.getDesigner().getCNImage(0);
      }
    else if(propertyContainer instanceof EditorResultProps)
      {
      EditorResultProps resultProps=(EditorResultProps)propertyContainer;
      // A resolved field takes precedence over the virtual space, so the space's icon appears only
      // when no field is resolved.
      EditorVSField vsField=resultProps.getVSField();
      if(vsField!=null) return vsField.getDesigner().getCNImage(0);
      EditorVirtualSpace virtualSpace=resultProps.getVirtualSpace();
      if(virtualSpace!=null) return virtualSpace.getDesigner().getCNImage(0);
      }
    else if(propertyContainer instanceof EditorResultSetProps)
      {
      EditorResultSetProps resultSetProps=(EditorResultSetProps)propertyContainer;
      // Same precedence as for a result: the resolved table's icon first, then the virtual
      // space's.
      EditorVSTable vsTable=resultSetProps.getVSTable();
      if(vsTable!=null) return vsTable.getDesigner().getCNImage(0);
      EditorVirtualSpace virtualSpace=resultSetProps.getVirtualSpace();
      if(virtualSpace!=null) return virtualSpace.getDesigner().getCNImage(0);
      }
    else if(propertyContainer instanceof EditorResultSetColumnProp)
      {
      EditorResultSetColumnProp resultSetColumn=(EditorResultSetColumnProp)propertyContainer;
      EditorVSColumnHeader vsColumn=resultSetColumn.getVSColumn();
      if(vsColumn!=null) return vsColumn.getDesigner().getCNImage(0);
      }
    }
  return null;
  }

  public String getCNDescriptionType()
  {
  if(propertyContainer instanceof EditorDatabaseProps) return "DB Transaction";
  if(propertyContainer instanceof EditorInputProps) return "Input variables";
  if(propertyContainer instanceof EditorInputVariable) return "Input variable";
  if(propertyContainer instanceof EditorResultProps) return "Result";
  if(propertyContainer instanceof EditorResultSetProps) return "Result set";
  if(propertyContainer instanceof EditorResultSetColumnProp) return "Result set column";
  if(propertyContainer instanceof EditorConnectionProfileSetup) return "Connection profile";
  if(propertyContainer instanceof EditorConnectionProfilesSetup) return "Connection profiles";
  return super.getCNDescriptionType();
  }

  public boolean hasCNToolTip(ViewerCell cell)
  {
  // A disposed container never shows a tool-tip, and a null cell is treated as column 0.
  if(propertyContainer.isDisposed()) return false;
  int columnIndex=0;
  if(cell!=null) columnIndex=cell.getColumnIndex();

  // In column 2 the answer is delegated to the bound object's designer. A container with no bound
  // object, or of an unlisted type, ends at the final false.
  if(columnIndex==2)
    {
    if(propertyContainer instanceof EditorInputVariable)
      {
      EditorVSField vsField=((EditorInputVariable)propertyContainer).getVSField();
      if(vsField!=null)
        {
        if(vsField.getDesigner().hasCNToolTip(cell)) return true;
        return false;
        }
      }

    else if(propertyContainer instanceof EditorResultSetColumnProp)
      {
      EditorVSColumnHeader vsColumn=((EditorResultSetColumnProp)propertyContainer).getVSColumn();
      if(vsColumn!=null)
        {
        if(vsColumn.getDesigner().hasCNToolTip(cell)) return true;
        return false;
        }
      }

    else if(propertyContainer instanceof EditorInputProps)
      {
      EditorVirtualSpace vsSpace=((EditorInputProps)propertyContainer).getVirtualSpace();
      if(vsSpace!=null)
        {
        if(vsSpace.getDesigner().hasCNToolTip(cell)) return true;
        return false;
        }
      }

    else if(propertyContainer instanceof EditorResultProps)
      {
      EditorVSField vsField=((EditorResultProps)propertyContainer).getVSField();
      if(vsField!=null)
        {
        if(vsField.getDesigner().hasCNToolTip(cell)) return true;
        return false;
        }
      }

    else if(propertyContainer instanceof EditorResultSetProps)
      {
      EditorVSTable vsTable=((EditorResultSetProps)propertyContainer).getVSTable();
      if(vsTable!=null)
        {
        if(vsTable.getDesigner().hasCNToolTip(cell)) return true;
        return false;
        }
      }
    }  // End columnIndex==2

  else
    {
    // Outside column 2 each of these eight types reports a tool-tip, which createCNToolTip builds.
    // Any other type gets false rather than the superclass answer.
    if(propertyContainer instanceof EditorInputVariable) return true;
    if(propertyContainer instanceof EditorInputProps) return true;
    if(propertyContainer instanceof EditorResultSetColumnProp) return true;
    if(propertyContainer instanceof EditorResultProps) return true;
    if(propertyContainer instanceof EditorResultSetProps) return true;
    if(propertyContainer instanceof EditorDatabaseProps) return true;
    if(propertyContainer instanceof EditorConnectionProfileSetup) return true;
    if(propertyContainer instanceof EditorConnectionProfilesSetup) return true;
    }
  return false;
  }

  public Composite createCNToolTip(Event event, ViewerCell cell, Composite parent)
  {
  // Unlike hasCNToolTip, a null cell gives no tool-tip here, because the column cannot be read
  // without it.
  if(propertyContainer.isDisposed()) return null;
  if(cell==null) return null;
  int columnIndex=cell.getColumnIndex();

  if(columnIndex==2)
    {
    // In column 2 the event, cell and parent are passed on to the bound object's designer, which
    // builds its own tool-tip. With no bound object the method returns null.
    if(propertyContainer instanceof EditorInputVariable)
      {
      EditorVSField vsField=((EditorInputVariable)propertyContainer).getVSField();
      if(vsField!=null) return vsField.getDesigner().createCNToolTip(event, cell, parent);
      }
    else if(propertyContainer instanceof EditorResultSetColumnProp)
      {
      EditorVSColumnHeader vsColumn=((EditorResultSetColumnProp)propertyContainer).getVSColumn();
      if(vsColumn!=null) return vsColumn.getDesigner().createCNToolTip(event, cell, parent);
      }
    else if(propertyContainer instanceof EditorResultProps)
      {
      EditorVSField vsField=((EditorResultProps)propertyContainer).getVSField();
      if(vsField!=null) return vsField.getDesigner().createCNToolTip(event, cell, parent);
      }
    else if(propertyContainer instanceof EditorResultSetProps)
      {
      EditorVSTable vsTable=((EditorResultSetProps)propertyContainer).getVSTable();
      if(vsTable!=null) return vsTable.getDesigner().createCNToolTip(event, cell, parent);
      }
    else if(propertyContainer instanceof EditorInputProps)
      {
      EditorVirtualSpace vsSpace=((EditorInputProps)propertyContainer).getVirtualSpace();
      if(vsSpace!=null) return vsSpace.getDesigner().createCNToolTip(event, cell, parent);
      }
    }   // End columnIndex==2
  else
    {
    // Other columns build the container's own panel under parent, using one creation method per
    // type.
    if(propertyContainer instanceof EditorInputVariable) return ((EditorInputVariable)propertyContainer).createInputVariablePanel(parent);
    if(propertyContainer instanceof EditorResultSetColumnProp) return ((EditorResultSetColumnProp)propertyContainer).createDetailComposite(parent);
    if(propertyContainer instanceof EditorInputProps) return ((EditorInputProps)propertyContainer).createInputPanel(parent);
    if(propertyContainer instanceof EditorResultProps) return ((EditorResultProps)propertyContainer).createResultPanel(parent);
    if(propertyContainer instanceof EditorResultSetProps) return ((EditorResultSetProps)propertyContainer).createDetailComposite(parent);
    if(propertyContainer instanceof EditorDatabaseProps) return ((EditorDatabaseProps)propertyContainer).createTransactionPanel(parent);
    if(propertyContainer instanceof EditorConnectionProfileSetup) return ((EditorConnectionProfileSetup)propertyContainer).createDetailComposite(parent);
    if(propertyContainer instanceof EditorConnectionProfilesSetup) return ((EditorConnectionProfilesSetup)propertyContainer).createSetupPanel(parent);
    }
  return null;
  }

}
