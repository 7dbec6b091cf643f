/*
 * Moves source members on the host by running a CPYSRCF copy and then an RMVM removal of the
 * original. It handles either one member named by the frommember, fromsourcefile and fromlibrary
 * attributes, or each member of a nested member set. execute first checks the attributes the
 * chosen mode needs, then builds each command string from the stored values and passes it to the
 * inherited runCommand. The _...Parm fields are scratch state rewritten before each command, so
 * their values matter only within one pass.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class MOVMBRTask extends AbstractIBMiCommandTask {

	private static final String DEFAULT_FROM_LIB = "*LIBL";
	private static final String DEFAULT_TO_LIB = "*LIBL";
	/**
	 * *FROMMBR keeps the original member name at the destination, and in set mode this one value
	 * applies to every member.
	 */
	private static final String DEFAULT_TOMBR = "*FROMMBR";
	private static final String DEFAULT_MBROPTION = "*REPLACE";
	private static final String DEFAULT_SRCCHGDATE = "*FROMMBR";
	private static final String CPYSRCF_CMD = "CPYSRCF ";
	private static final String RMVM_CMD = "RMVM ";
	private String fromlib = DEFAULT_FROM_LIB;
	private String fromsrcf = null;
	private String tolib = DEFAULT_TO_LIB;
	private String frommbr = null;
	private String tosrcf = null;
	private String tombr = DEFAULT_TOMBR;
	private String mbroption = DEFAULT_MBROPTION;
	private String srcchgdate = DEFAULT_SRCCHGDATE;
	private String otheroptions = ""; //$NON-NLS-1$
	/**
	 * Each _...Parm field holds one finished keyword fragment ending in a space, such as
	 * FROMMBR(FOO), so the fragments can be concatenated without extra separators.
	 */
	private String _fileParm = ""; //$NON-NLS-1$
	private String _mbrParm = ""; //$NON-NLS-1$
	private String _fromFileParm = ""; //$NON-NLS-1$
	private String _toFileParm = ""; //$NON-NLS-1$
	private String _fromMbrParm = ""; //$NON-NLS-1$
	private String _toMbrParm = ""; //$NON-NLS-1$
	private String _mbrOptionParm = ""; //$NON-NLS-1$
	private String _srcChangeDateParm = ""; //$NON-NLS-1$

	@Override
	public void execute() throws BuildException {
		// tosourcefile is required in both modes, so it is checked before the mode is chosen.
		if (tosrcf == null) {
			log("The required 'tosourcefile' parameter was not provided.", Project.MSG_ERR); 
			throw new BuildException("The required 'tosourcefile' parameter was not provided.");
		}
		boolean _moveSetOfMembers = false;
		// A non-null collection selects set mode. In that mode fromlibrary, fromsourcefile and
		// frommember are ignored, and each member supplies its own library, file and name.
		IResourceCollection resourceCollection = getResourceCollection();
		if (resourceCollection != null) {
			_moveSetOfMembers = true;
			// Set mode needs an explicit destination library, so null, a blank value or the *LIBL
			// default are all rejected. Single mode has no such check and accepts *LIBL.
			if ((tolib == null) || (tolib.trim().length() == 0) || tolib.equalsIgnoreCase(DEFAULT_FROM_LIB)) {
				log("Did not specify TOLIB parameter", Project.MSG_ERR);
				throw new BuildException("Did not specify TOLIB parameter");
			}
		} else {
			if (fromsrcf == null) {
				log("The required 'fromsourcefile' parameter was not provided.", Project.MSG_ERR); 
				throw new BuildException("The required 'fromsourcefile' parameter was not provided.");
			}
			if (frommbr == null) {
				log("The required 'frommember' parameter was not provided.", Project.MSG_ERR); 
				throw new BuildException("The required 'frommember' parameter was not provided.");
			}
		}

		if (_moveSetOfMembers) {
			try {
				Iterator iter = resourceCollection.iterator();
				while (iter.hasNext()) {
					Object curRes = iter.next();
					// Each element must be a member name. The BuildException raised here is caught
					// by the handler below and wrapped in another BuildException.
					if (!(curRes instanceof IISeriesHostMemberNameOnly)) {
						log("Unexpected resource type in resource set.", Project.MSG_ERR);
						throw new BuildException("Unexpected resource type in resource set.");
					}
					IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly)curRes;
					_fromFileParm = "FROMFILE(" + curMember.getLibrary() + 
						"/" + curMember.getFile() + ") ";
					_toFileParm = "TOFILE(" + tolib + 
						"/" + tosrcf + ") ";
					_fromMbrParm = "FROMMBR(" + curMember.getName() + 
						") ";
					_toMbrParm = "TOMBR(" + tombr + 
						") ";
					_mbrOptionParm = "MBROPT(" + mbroption + 
						") ";
					_srcChangeDateParm = "SRCCHGDATE(" + srcchgdate + 
						") ";
					
					// Example: member FOO in SRCLIB/QRPGSRC, with tolibrary PRODLIB and
					// tosourcefile QRPGSRC, gives CPYSRCF FROMFILE(SRCLIB/QRPGSRC)
					// TOFILE(PRODLIB/QRPGSRC) FROMMBR(FOO) TOMBR(*FROMMBR) MBROPT(*REPLACE)
					// SRCCHGDATE(*FROMMBR) followed by otheroptions as given.
					String copyCommandString = CPYSRCF_CMD + _fromFileParm +
						_toFileParm +
						_fromMbrParm +
						_toMbrParm +
						_mbrOptionParm +
						_srcChangeDateParm +
						otheroptions;

					runCommand(copyCommandString);
					
					// The removal targets the member's source location, so it must follow the
					// copy; swapping the two steps would delete the member before it is copied.
					_fileParm = "FILE(" + curMember.getLibrary() + 
						"/" + curMember.getFile() + ") ";
					_mbrParm = "MBR(" + curMember.getName() + 
						") ";
										
					String deleteCommandString = RMVM_CMD + _fileParm + _mbrParm;
		
					runCommand(deleteCommandString);
				}
			} catch (Exception e) {
				// Any exception thrown inside the loop is logged and rethrown as a BuildException,
				// which ends the loop, so members after the failing one are not processed.
				log(e, Project.MSG_ERR);
				throw new BuildException(e);
			}			
		} else {
			// Copy member parameters for this "unqualified" run. If we are being invoked to move multiple
			// members, such information will come to us via resource set processing above.
			_fromFileParm = "FROMFILE(" + fromlib + 
				"/" + fromsrcf + ") ";
			_toFileParm = "TOFILE(" + tolib + 
				"/" + tosrcf + ") ";
			_fromMbrParm = "FROMMBR(" + frommbr + 
				") ";
			_toMbrParm = "TOMBR(" + tombr + 
				") ";
			_mbrOptionParm = "MBROPT(" + mbroption + 
				") ";
			_srcChangeDateParm = "SRCCHGDATE(" + srcchgdate + 
				") ";

			
			String copyCommandString = CPYSRCF_CMD + _fromFileParm +
				_toFileParm +
				_fromMbrParm +
				_toMbrParm +
				_mbrOptionParm +
				_srcChangeDateParm +
				otheroptions;

			runCommand(copyCommandString);
			
			// With the default fromlibrary, the removal names *LIBL/fromsourcefile, the same
			// qualified file the copy read from.
			_fileParm = "FILE(" + fromlib + 
				"/" + fromsrcf + ") ";
			_mbrParm = "MBR(" + frommbr + 
				") ";
			
			String commandString = RMVM_CMD + _fileParm + _mbrParm;
				
			runCommand(commandString);

		}
	}

	public void setFromlibrary(String fromLib) {
		fromlib = fromLib;
		IAntTaskUtils.logParam(getProject(), "fromlibrary --> " + fromLib); 
	}

	public void setFromsourcefile(String fromsrcf) {
		this.fromsrcf = fromsrcf;
		IAntTaskUtils.logParam(getProject(), "fromsourcefile --> " + fromsrcf); 
	}
	
	public void setFrommember(String frommbr) {
		this.frommbr = frommbr;
		IAntTaskUtils.logParam(getProject(), "frommember --> " + frommbr); 
	}
	
	public void setTolibrary(String toLib) {
		tolib = toLib;
		IAntTaskUtils.logParam(getProject(), "tolibrary --> " + toLib); 
	}

	public void setTosourcefile(String tosrcf) {
		this.tosrcf = tosrcf;
		IAntTaskUtils.logParam(getProject(), "tosourcefile --> " + tosrcf); 
	}
	
	public void setTomember(String tombr) {
		this.tombr = tombr;
		IAntTaskUtils.logParam(getProject(), "tomember --> " + tombr); 
	}
	
	public void setMemberoption(String mbroption) {
		this.mbroption = mbroption;
		IAntTaskUtils.logParam(getProject(), "memberoption --> " + mbroption); 
	}
	
	public void setSourcechangedate(String srcchgdate) {
		this.srcchgdate = srcchgdate;
		IAntTaskUtils.logParam(getProject(), "sourcechangedate --> " + srcchgdate); 
	}
	
	public void setOtheroptions (String option) {
		otheroptions = option;
		IAntTaskUtils.logParam(getProject(), "otheroptions --> " + option); 
						
	}	
	
	 /**
	  * Ant's create-method convention exposes this as a nested element. The cast assumes
	  * createIResourceCollection returns the IMemberSet it was given.
	  */
	 public IMemberSet createIMemberSet() {
	    return (IMemberSet) super.createIResourceCollection(new IMemberSet());
	 }	
}
