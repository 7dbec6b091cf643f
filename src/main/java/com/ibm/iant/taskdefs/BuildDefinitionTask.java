/*
 * Runs a list of CL commands, in the order they were declared, over one host connection that is
 * opened as soon as the host credentials attribute is set. Ant creates the nested command elements
 * through createIcmd and the dependency element through createResourceDependencies. execute then
 * logs how the dependencies resolve and runs each command, stopping at the first failure. Without
 * a live connection, execute only logs and runs nothing.
 */
package com.ibm.iant.taskdefs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.iant.types.IBMIResourceDependencies;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * <code>BuildDefinitionTask</code> connects to a host given by its credentials, reports its resource
 * dependencies and runs the nested IBMi commands via the <code>execute()</code> method
 */

public class BuildDefinitionTask extends Task 
{
	private String hostCredentials = ""; //$NON-NLS-1$
	private final Vector<RemoteCommand> cmds = new Vector<RemoteCommand>();
	
	private IBMIResourceDependencies resourceDependenciesNew = null;
	/**
	 * Static, so every instance in the JVM shares one connection. Each call to setHostCredentials
	 * disconnects and replaces it, and a later task with no credentials of its own reuses the last
	 * connection made.
	 */
	private static AS400 connection = null;

	public void execute ()
	{
		if (connection != null && connection.isConnected())
		{
			// Logs the number of dependencies together with the result of checking them against
			// the host; the outcome is only logged and never stops the commands.
			if (resourceDependenciesNew != null)
				log(resourceDependenciesNew.size() + " resource dependencies, resolve to "+resourceDependenciesNew.allExist(connection));    //$NON-NLS-1$
			else
		    	log("No resource dependencies to resolve");    //$NON-NLS-1$
	
	    	for (RemoteCommand c : cmds) 
		    {
	    		String remoteCmd = c.getCommand();
	
	    		try 
		        {
	    			if (remoteCmd.length() > 0)
			    	{		    		   
	                    CommandCall cmd = new CommandCall(connection);
	                    
	                    log(">>" + remoteCmd);    //$NON-NLS-1$
	                    // run returns false when the command fails. In that case its messages
	                    // below are logged at error level instead of info.
	                    boolean success = cmd.run(remoteCmd);
	                    AS400Message[] messageList = cmd.getMessageList();

					    if (messageList.length > 0) 
					    {
					    	for (AS400Message m : messageList)
					    	{
							    log("  <<"+m.getID()+": "+m.getText(), ((success == true) ? Project.MSG_INFO : Project.MSG_ERR));    //$NON-NLS-1$
					    	}
					    }
					    // The first failing command throws, so the commands after it never run.
					    if (!success)
					    	throw new BuildException("Failed to run command: " + remoteCmd);    //$NON-NLS-1$
			    	} else
			    	{
			    		// An empty command is only logged and does not stop the loop.
			    		log("Nothing to execute!", Project.MSG_ERR);    //$NON-NLS-1$
			    	}
	            }
	            catch (BuildException e)
	            {
	            	// Rethrown unchanged so the failure raised above is not wrapped a second time
	            	// by the handler below.
	            	throw e;
	            }
	            catch (Exception e)
	            {
	            	throw new BuildException("Failed to run command: " + remoteCmd + ": " + e, e);    //$NON-NLS-1$
	            }
		    }
		}
		else
			log("No AS400 connection");    //$NON-NLS-1$
	}

	public Object createResourceDependencies() 
	{
		// Each nested element replaces the previous one, so only the last is reported.
		resourceDependenciesNew = new IBMIResourceDependencies();
	    return resourceDependenciesNew;
	}

	public RemoteCommand createIcmd() 
	{
		RemoteCommand c = new RemoteCommand();
	    cmds.add(c);
	    return c;
	}

	protected String getHostName()
	{
		return hostCredentials;
	}
	
    public void setHostCredentials(String hc)
    {
    	hostCredentials = hc;
    	
    	boolean fail = true;
    	Exception cause = null;
		String host = ""; //$NON-NLS-1$
		String id = ""; //$NON-NLS-1$
		String pwd = ""; //$NON-NLS-1$
		
		// Splits on a colon or on any whitespace character, so "host:id:pwd" and "host id pwd"
		// both give three parts. Any other count, including the single part of an empty string,
		// skips the connect and fails below with a null cause.
		String[] credentials = hostCredentials.split("[:\\s]"); //$NON-NLS-1$
		
		if (credentials.length == 3) //host:id:pwd
		{
			host = credentials[0];
			id = credentials[1];
			pwd = credentials[2];
			
            try 
            {
                if (connection != null)
                    connection.disconnectAllServices();
                connection = new AS400(host, id, pwd); 
                connection.setGuiAvailable(false);
                connection.connectService(AS400.COMMAND);
                
                fail = false;
            }
            catch (AS400SecurityException e)
            {
                cause = e;
    				/* fail stays set and is reported below. */            	
            }
            catch (IOException e)
            {
                cause = e;
    				/* fail stays set and is reported below. */
            }
            catch (PropertyVetoException e)
            {
                cause = e;
    				/* fail stays set and is reported below. */
            } 
		}
        
        if (fail)
        {
            // The password appears as one asterisk per character, so "abc" becomes "***".
            throw new BuildException("Failed to create AS400 object (server:" + host + ",id:" + id + ",pwd:" + pwd.replaceAll("[\\w\\W]", "*") + ").  Abort Ant script ...", cause); //$NON-NLS-1$    //$NON-NLS-2$    //$NON-NLS-3$
        }
    }

	protected AS400 getConnection()
	{
		return connection;
	}
	
    public class RemoteCommand 
    {
    	private String command = ""; //$NON-NLS-1$

    	public String getCommand() 
    	{
		    return command;
		}

    	public void setCommand(String c) 
    	{
		    command = c;
		}
    }
}
