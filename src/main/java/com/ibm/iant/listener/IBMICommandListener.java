package com.ibm.iant.listener;

import com.ibm.iant.IBMIBuildEvent;
import com.ibm.iant.IIBMICommandListener;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;

/**
 * The command listener that a user registers with "ant -listener"; the
 * command tasks find it among the build listeners of the project.
 */
public class IBMICommandListener implements BuildListener, IIBMICommandListener {

	/**
	 * Every callback does nothing, so subclasses override only what they need. Being a
	 * BuildListener lets it be added to a project like any other listener.
	 */
	public void beforeCommandRun(IBMIBuildEvent event) {
	}

	public void afterCommandRun(IBMIBuildEvent event) {
	}

	public void buildStarted(BuildEvent event) {
	}

	public void buildFinished(BuildEvent event) {
	}

	public void targetStarted(BuildEvent event) {
	}

	public void targetFinished(BuildEvent event) {
	}

	public void taskStarted(BuildEvent event) {
	}

	public void taskFinished(BuildEvent event) {
	}

	public void messageLogged(BuildEvent event) {
	}
}
