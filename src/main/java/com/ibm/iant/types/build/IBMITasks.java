/*
 * Task container that keeps, in arrival order, the nested tasks Ant hands it.
 */
package com.ibm.iant.types.build;

import java.util.Vector;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.UnknownElement;

public class IBMITasks implements TaskContainer {

  // Nested tasks added by Ant
  private Vector<Task> tasks = new Vector<Task>();

  public IBMITasks() {
  }

  public void addTask(Task task) {
    // Placeholder elements are configured before being stored, so their attributes are applied as
    // each task is added.
    if (task instanceof UnknownElement) {
      ((UnknownElement) task).maybeConfigure();
    }
    tasks.add(task);
  }
  
}
