package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * <p>The CPYMBR task allows an Ant process to copy source members 
 *    on the IBM i host to a source file, using the CPYSRCF command.
 * <p>Attributes:
 * <ul>
 * <li> fromlibrary: Name of library to copy from</li>
 * <li> fromsourcefile: source file to copy from</li>
 * <li> frommember: member to copy from</li>
 * <li> tolibrary: Name of library to copy to</li>
 * <li> tosourcefile: destination source file to copy to</li>
 * <li> tomember: member to copy to</li>
 * <li> memberoption: Create the member in the destination source file if it 
 *      does not exist. Default = *REPLACE</li>
 * <li> sourcechangedate: Default = *FROMMBR</li>
 * <li> otheroptions: The exact format of the parameter string should be provided.
 *      For example "SRCOPT(*SEQNBR) SRCSEQ(1,20,21,.5)"
 * </ul>
 */
public class CPYMBRTask extends AbstractIBMiCommandTask {
    /**
     * Default library list parameter
     */
    private static final String DEFAULT_FROM_LIB = "*LIBL"; //$NON-NLS-1$

    /**
     * Default library list parameter
     */
    private static final String DEFAULT_TO_LIB = "*LIBL"; //$NON-NLS-1$
    
    /**
     * Default value for TOMBR parameter
     */
    private static final String DEFAULT_TOMBR = "*FROMMBR"; //$NON-NLS-1$
    
    /**
     * Default value for MBROPT parameter
     */
    private static final String DEFAULT_MBROPTION = "*REPLACE"; //$NON-NLS-1$
    
    /**
     * Default value for SRCCHGDATE parameter
     */
    private static final String DEFAULT_SRCCHGDATE = "*FROMMBR"; //$NON-NLS-1$
    
    /**
     * Command name
     */
    private static final String CPYSRCF_CMD = "CPYSRCF "; //$NON-NLS-1$

    // Task parameters
    private String fromlib = DEFAULT_FROM_LIB;
    /**
     * fromsourcefile and frommember are required only when no member set is nested. tosourcefile
     * is required in both modes.
     */
    private String fromsrcf = null;
    private String tolib = DEFAULT_TO_LIB;
    private String frommbr = null;
    private String tosrcf = null;
    private String tombr = DEFAULT_TOMBR;
    private String mbroption = DEFAULT_MBROPTION;
    private String srcchgdate = DEFAULT_SRCCHGDATE;
    private String otheroptions = ""; //$NON-NLS-1$
    
    // parameter strings to be used to construct the command string
    private String _fromFileParm = "";
    private String _toFileParm = "";
    private String _fromMbrParm = "";
    private String _toMbrParm = "";
    private String _mbrOptionParm = "";
    private String _srcChangeDateParm = "";

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        // Need to ensure that the required parameter 'tosourcefile'
        // is set before we process.
        if (tosrcf == null) {
            // tosourcefile is checked before the mode is chosen because both paths put it into
            // TOFILE.
            log("The required 'tosourcefile' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
            throw new BuildException("The required 'tosourcefile' parameter was not provided."); //$NON-NLS-1$
        }
        IResourceCollection resourceCollection = getResourceCollection();
        if (resourceCollection != null) {
            // Need to ensure that the required parameter 'tolib'
            // is set before we process.
            if (tolib ==  null || tolib.trim().length() == 0 || tolib.equalsIgnoreCase("*LIBL")) {
                // In member-set mode the target library must be named explicitly. Empty, blank and
                // *LIBL in any case are rejected, even though *LIBL is the default.
                log("Did not specify TOLIB parameter",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("Did not specify TOLIB parameter"); //$NON-NLS-1$
            }
            
            // The try also catches the BuildException thrown below and any failure from
            // runCommand. Each is logged again and wrapped in a new BuildException. Members copied
            // before the failure stay copied.
            try {
                // Copying a member set.
                Iterator iter = resourceCollection.iterator();
                while (iter.hasNext()) {
                    Object curRes = iter.next();
                    if (!(curRes instanceof IISeriesHostMemberNameOnly))  {
                        log("Unexpected resource type in resource set.",Project.MSG_ERR); //$NON-NLS-1$
                        throw new BuildException("Unexpected resource type in resource set."); //$NON-NLS-1$
                    }
                    IISeriesHostMemberNameOnly curObject = (IISeriesHostMemberNameOnly)curRes;
                    
                    // The source library, file and member come from each entry, so fromlibrary,
                    // fromsourcefile and frommember are ignored here. For example, member A of
                    // LIB1/QRPGLESRC with tolibrary DEV and tosourcefile QRPGLESRC gives
                    // FROMFILE(LIB1/QRPGLESRC) TOFILE(DEV/QRPGLESRC) FROMMBR(A).
                    _fromFileParm = "FROMFILE(" + curObject.getLibrary() + "/" + curObject.getFile() + ") ";
                    _toFileParm = "TOFILE(" + tolib + "/" + tosrcf + ") ";
                    _fromMbrParm = "FROMMBR(" + curObject.getName() + ") ";
                    // tomember applies to every entry. With the default *FROMMBR each member keeps
                    // its name, while a fixed name sends every member of the set to that one
                    // target member.
                    _toMbrParm = "TOMBR(" + tombr + ") ";
                    _mbrOptionParm = "MBROPT(" + mbroption + ") ";
                    _srcChangeDateParm = "SRCCHGDATE(" + srcchgdate + ") ";
                    
                    // otheroptions is appended last, exactly as given.
                    String copyCommandString =
                        CPYSRCF_CMD + _fromFileParm + _toFileParm
                                            + _fromMbrParm + _toMbrParm + _mbrOptionParm + _srcChangeDateParm + otheroptions;
                    runCommand(copyCommandString);
                } // end while
            } catch (Exception e) {
                log(e,Project.MSG_ERR);
                throw new BuildException(e);
            }
        } else {
            // Copying using the normal parameters
            // Need to ensure that the required parameters 'fromsourcefile'
            // and 'frommember' are set before we process.
            if (fromsrcf == null) {
                log("The required 'fromsourcefile' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'fromsourcefile' parameter was not provided."); //$NON-NLS-1$
            
            }
            if (frommbr == null) {
                log("The required 'frommember' parameter was not provided.",Project.MSG_ERR); //$NON-NLS-1$
                throw new BuildException("The required 'frommember' parameter was not provided."); //$NON-NLS-1$
            
            }
            // Both libraries default to *LIBL in this mode. Nothing checks that the source and
            // target differ.
            _fromFileParm = "FROMFILE(" + fromlib + "/" + fromsrcf + ") ";
            _toFileParm = "TOFILE(" + tolib + "/" + tosrcf + ") ";
            _fromMbrParm = "FROMMBR(" + frommbr + ") ";
            _toMbrParm = "TOMBR(" + tombr + ") ";
            _mbrOptionParm = "MBROPT(" + mbroption + ") ";
            _srcChangeDateParm = "SRCCHGDATE(" + srcchgdate + ") ";
            
            String copyCommandString =
                CPYSRCF_CMD + _fromFileParm + _toFileParm
                                    + _fromMbrParm + _toMbrParm + _mbrOptionParm + _srcChangeDateParm + otheroptions;
            runCommand(copyCommandString);
        }
    } // end execute()

    /**
     * Set FROMLIB parameter
     */
    public void setFromlibrary(String fromLib)
    {
        this.fromlib = fromLib;
        IAntTaskUtils.logParam(getProject(), "fromlibrary --> " + fromLib); //$NON-NLS-1$
    }
    
    /**
     * Set FROMSRCF parameter
     */
    public void setFromsourcefile(String fromsrcf)
    {
        this.fromsrcf = fromsrcf;
        IAntTaskUtils.logParam(getProject(), "fromsourcefile --> " + fromsrcf); //$NON-NLS-1$
    }
    
    /**
     * Set FROMMBR parameter
     */
    public void setFrommember(String frommbr)
    {
        this.frommbr = frommbr;
        IAntTaskUtils.logParam(getProject(), "frommember --> " + frommbr); //$NON-NLS-1$
    }
    
    /**
     * Set TOLIB parameter
     */
    public void setTolibrary(String toLib)
    {
        this.tolib = toLib;
        IAntTaskUtils.logParam(getProject(), "tolibrary --> " + toLib); //$NON-NLS-1$
    }
    
    /**
     * Set the TOSRCF parameter
     */
    public void setTosourcefile(String tosrcf)
    {
        this.tosrcf = tosrcf;
        IAntTaskUtils.logParam(getProject(), "tosourcefile --> " + tosrcf); //$NON-NLS-1$
    }
    
    /**
     * Set the TOMBR parameter
     */
    public void setTomember(String tombr)
    {
        this.tombr = tombr;
        IAntTaskUtils.logParam(getProject(), "tomember --> " + tombr); //$NON-NLS-1$
    }
    
    /**
     * Set the MBROPT parameter
     */
    public void setMemberoption(String mbroption)
    {
        this.mbroption = mbroption;
        IAntTaskUtils.logParam(getProject(), "memberoption --> " + mbroption); //$NON-NLS-1$
    }
    
    /**
     * Set the SRCCHGDATE parameter
     */
    public void setSourcechangedate(String srcchgdate)
    {
        this.srcchgdate = srcchgdate;
        IAntTaskUtils.logParam(getProject(), "sourcechangedate --> " + srcchgdate); //$NON-NLS-1$
    }
    /**
     * Set Other parameters
     * The exact format of the parameter string should be provided.
     * For example "LAF(*YES) PGMOPT(*PGMATR)"
     */
    public void setOtheroptions(String option)
    {
        this.otheroptions = option;
        IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); //$NON-NLS-1$
    }
    
    /**
     * Create a IMemberSet
     *
     * @return a IMemberSet resource collection
     */
    public IMemberSet createIMemberSet()
    {
        // Nesting a member set makes execute run CPYSRCF once per member, taking the source from
        // each member.
        return (IMemberSet) super.createIResourceCollection(
                          new IMemberSet());
    }
    
} // end CPYMBRTask
