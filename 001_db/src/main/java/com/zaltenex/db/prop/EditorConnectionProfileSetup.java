/*
 * Connection profile setup for the editor that owns a DatabaseDesignerProp bound to itself and
 * builds the detail panel that the designer uses as its tool-tip. The panel shows a bold header
 * with the designer's image and the profile name, then a full-width separator. After that comes a
 * name and value label pair for each PROP_LIST entry whose label and value are both non-null, and
 * the panel ends with the designer's property errors.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.db.prop.ConnectionProfileSetup;
import com.galvedor.prop.Atom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Editor-side connection profile setup with its designer.
 */
public class EditorConnectionProfileSetup extends ConnectionProfileSetup implements IPropDesigner
{
   // Tool-tip labels, indexed like PROP_LIST; null entries are not shown
  private static final String [] propertyLabels=
    {
    "Vendor:",
    "Version:",
    null,
    "Classpath:",
    "Driver class:",
    "Database name:",
    "URL:",
    "User name:",
    null
    };

  /**
   * The designer reads this container's type and values, so it must be bound to this exact
   * instance.
   */
  private DatabaseDesignerProp designer=new DatabaseDesignerProp(this);

public EditorConnectionProfileSetup()
  {
  super();
  }

public EditorConnectionProfileSetup(Atom atom)
  {
  super(atom);
  }

public DatabaseDesignerProp getDesigner()
  {
  return designer;
  }

 /** Clones this setup and gives the clone its own designer.
  */
public EditorConnectionProfileSetup clone()
  {
  // super.clone copies the designer field as it is, still bound to the original container, so it
  // is replaced by a designer bound to the copy.
  EditorConnectionProfileSetup propertyContainer=(EditorConnectionProfileSetup)super.clone();
  propertyContainer.designer=new DatabaseDesignerProp(propertyContainer);
  return propertyContainer;
  }

  Composite createDetailComposite(Composite parent)
  {
  ApplicationUI applicationUI=ApplicationUI.getInstance();
   //
   // Create a composite to hold the data description
   // 
  Composite composite=new Composite(parent,SWT.NONE);
  // Two columns hold the property name on the left and its value on the right. The header row and
  // the separator use the same grid.
  GridLayout layout=new GridLayout(2,false);
  layout.verticalSpacing=2;
  layout.horizontalSpacing=8;
  layout.marginHeight=4;
  layout.marginWidth=8;
  composite.setLayout(layout);

   //
   // Type 
   // 
  CLabel label=new CLabel(composite,SWT.NONE);
  label.setText("Connection profile setup:");
  label.setImage(designer.getCNImage(0));
  label.setFont(applicationUI.getBoldFont());
  label.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));

   //
   // Profile name
   // 
  label=new CLabel(composite,SWT.NONE);
  label.setText(getName());
  label.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));

   //
   // Separator
   // 
  Label separator=new Label(composite,SWT.HORIZONTAL|SWT.SEPARATOR);
  // Spanning both columns lets the separator run the full width of the panel.
  separator.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,2,1));

   //
   // For each property in this input that has a value, create a pair of labels
   // (name and value)
   // 
  int verticalIndent=4;
  for(int index=0,limit=PROP_LIST.length;index<limit;index++)
    {
    String labelText=propertyLabels[index];
    if(labelText==null) continue;
    String atomValue=getString(PROP_LIST[index]);
    if(atomValue==null) continue;

     // Property name
    GridData gridData=new GridData(SWT.LEFT,SWT.CENTER,false,false);
    gridData.verticalIndent=verticalIndent;
    Label nameLabel=new Label(composite,SWT.NONE);
    // Doubling "&" keeps SWT from treating it as a mnemonic marker, so it is displayed literally.
    nameLabel.setText(labelText.replace("&", "&&"));
    nameLabel.setLayoutData(gridData);

     // Property value
    gridData=new GridData(SWT.LEFT,SWT.CENTER,false,false);
    gridData.verticalIndent=verticalIndent;
    Label valueLabel=new Label(composite,SWT.NONE);
    valueLabel.setLayoutData(gridData);
    if(atomValue.isEmpty())
      {
      valueLabel.setText("<none>");
      valueLabel.setFont(applicationUI.getItalicFont());
      }
    else
      {
      valueLabel.setText(atomValue.replace("&", "&&"));
      }
    verticalIndent=0;
    }

  // Errors are appended last so they appear below the property rows.
  designer.appendTooltipPropErrors(composite);
  return composite;
  }

}
