package com.ibm.iant.listener;

import com.ibm.etools.iseries.util.IBMIQSYSEventFileCommandDetector;
import com.ibm.etools.iseries.util.IBMIQSYSEventFileInformation;
import com.ibm.iant.IBMIBuildEvent;
import com.ibm.iant.IIBMIEventFileListener;

import org.apache.tools.ant.BuildException;

/**
 * A base implementation of {@link IIBMIEventFileListener} to make subclassing easier.
 */
public abstract class AbstractIBMIEventFileListener extends IBMICommandListener implements
        IIBMIEventFileListener {

    /**
     * Non-null only between beforeCommandRun and afterCommandRun, and only for a command the
     * detector says produces an event file.
     */
    private IBMIQSYSEventFileInformation eventFileInfo;
    private String eventFileLibrary;
    private String eventFileFile;
    private String eventFileMember;
    /**
     * Default CCSID, used until afterCommandRun copies the CCSID of the command's system.
     */
    private int ccsid = 37;
    
    /**
     * Before a command is run, a check is performed to see if it will produce an event file.
     * If it will, the event file information is retained and written to the LDA. After the
     * command is actually run, this information is then used for post-processing of the event file.
     */
    @Override
    public void beforeCommandRun(IBMIBuildEvent event) {
        super.beforeCommandRun(event);

        IBMIQSYSEventFileCommandDetector eventFileCommandDetector = IBMIQSYSEventFileCommandDetector.getDefaultEventFileDetector();
        String command = event.getCommand();
        String eventFileMemberName = eventFileCommandDetector.getEventFileMemberName(command);
        if (eventFileMemberName != null)
        {
        	// The LDA is written before the command runs so that readLDA after the command can
        	// pick up where the event file was put.
        	eventFileInfo = new IBMIQSYSEventFileInformation(event.getSystem(), command, eventFileMemberName);
        	try {
                eventFileInfo.writeLDA(command, eventFileMemberName);
            } catch (Exception e) {
                // Checked exceptions from the LDA write are wrapped so Ant reports them as build
                // failures.
                throw new BuildException(e);
            }
        }
        else
        {
        	// Reset so an event file detected for an earlier command is not processed after this
        	// one.
        	eventFileInfo = null;
        }
    }
    
    /**
     * Set the event file library value.
     * @param eventFileLibrary the library value
     */
    public void setEventFileLibrary(String eventFileLibrary) {
        this.eventFileLibrary = eventFileLibrary;
    }
    
    /**
     * Set the event file file value.
     * @param eventFileFile the file value
     */
    public void setEventFileFile(String eventFileFile) {
        this.eventFileFile = eventFileFile;
    }
    
    /**
     * Set the event file member value.
     * @param eventFileMember the member value
     */
    public void setEventFileMember(String eventFileMember) {
        this.eventFileMember = eventFileMember;
    }
    
    /**
     * Sets the event file CCSID value.
     * @param ccsid the CCSID value
     */
    public void setCcsid(int ccsid) {
        this.ccsid = ccsid;
    }
    
    @Override
    public String getEventFileLibrary() {
        return eventFileLibrary;
    }
    
    @Override
    public String getEventFileFile() {
        return eventFileFile;
    }
    
    @Override
    public String getEventFileMember() {
        return eventFileMember;
    }
    
    @Override
    public int getCCSID() {
        return ccsid;
    }
    
    /**
     * After a command is run with this listener active, if it has been previously
     * determined that the command will produce an event file, the LDA is checked
     * for event file information. This is then stored in this listener and the
     * event file is processed.
     */
    @Override
    public void afterCommandRun(IBMIBuildEvent event) {
        super.afterCommandRun(event);
        
        if (eventFileInfo != null) {
            try {
                // When the LDA yields nothing, processing is skipped but cleanup below still runs.
                if (eventFileInfo.readLDA()) {
                    setEventFileLibrary(eventFileInfo.getEventFileLibraryName());
                    setEventFileFile(eventFileInfo.getEventFileName());
                    setEventFileMember(eventFileInfo.getEventFileMemberName());
                    setCcsid(event.getSystem().getCcsid());
                    
                    processEventFile(event);
                }
            }
            catch(BuildException e) {
                // Rethrown unchanged so it is not wrapped a second time by the generic catch
                // below.
                throw e;
            }
            catch (Exception e) {
                throw new BuildException(e);
            }
        }
        // Clears the per-command state so the next command starts without stale event file values.
        cleanup();
    }
    
    @Override
    public void cleanup() {
        eventFileInfo = null;
        eventFileLibrary = null;
        eventFileFile = null;
        eventFileMember = null;
    }
    
}
