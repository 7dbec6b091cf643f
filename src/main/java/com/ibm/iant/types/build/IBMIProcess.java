/*
 * Ant data type that groups an ordered list of commands with a state string and an inherits flag.
 * Commands are built through createCommand and read back as the same Vector.
 */
package com.ibm.iant.types.build;

import com.ibm.iant.types.ICommand;

import java.util.Vector;

import org.apache.tools.ant.types.DataType;

public class IBMIProcess extends DataType {

  public final static String copyright = "(C) Copyright Example Vendor 2009.";
  public static final String OUTOFDATE_STATE = "*OUTOFDATE";
  public static final String ABSENT_STATE = "*ABSENT";
  
  private final Vector<ICommand> commands = new Vector<ICommand>();
  /**
   * Starts as *OUTOFDATE; setState accepts any string.
   */
  private String state = OUTOFDATE_STATE; 
  private boolean inherits = false;
  
  
  public IBMIProcess() {

  }

  public ICommand createCommand() {
    ICommand command = new ICommand();
    commands.add(command);
    return command;
  }
  
  /**
   * Returns the internal Vector itself, so caller changes alter this process's commands.
   */
  public Vector<ICommand> getCommands() {
    return commands;
  }


  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public boolean isInherits() {
    return inherits;
  }

  public void setInherits(boolean inherits) {
    this.inherits = inherits;
  }
}
