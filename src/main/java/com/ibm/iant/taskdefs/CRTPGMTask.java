/*
 * Builds one CRTPGM command string from Ant attributes and optional nested module, service program
 * and binding directory sets, then passes it to runCommand. When no nested set was created, the
 * attribute fragments are used exactly as the setters formatted them. Otherwise each set that was
 * created and has entries is walked, and its MODULE, BNDSRVPGM or BNDDIR fragment is rebuilt from
 * each entry's library and name, replacing any attribute value for that parameter. The fragments
 * are joined in a fixed order, and each non-empty fragment ends in a space so they can be
 * concatenated directly.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.types.IBindingDirectorySet;
import com.ibm.iant.types.IModuleSet;
import com.ibm.iant.types.IResourceCollection;
import com.ibm.iant.types.IServiceProgramSet;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class CRTPGMTask extends AbstractIBMiCommandTask {

  //class variables
  private IModuleSet _modSet;
  /**
   * Null until the matching create method runs; execute picks its path by whether any of these
   * three sets exists.
   */
  private IServiceProgramSet _srvpgmSet;
  private IBindingDirectorySet _bnddirSet;

  private static final String CMD_NAME = "CRTPGM ";                               //$NON-NLS-1$

  /**
   * Library used in the PGM parameter when programlibrary is never set.
   */
  private static final String DEFAULT_PGMLIB = "*CURLIB";  

  //member fields
  private String _pgmlib=DEFAULT_PGMLIB;   
  /**
   * Required in both paths of execute; null makes execute fail before any command runs.
   */
  private String _pgmname;
  /**
   * Each Parm field holds either a complete fragment such as "BNDDIR(X) " with its trailing space,
   * or an empty string so that the parameter drops out of the joined command.
   */
  private String _pgmParm="";
  private String _modulesParm="";
  private String _entmodParm="";
  private String _bndsrvpgmsParm="";
  private String _bnddirsParm="";
  private String _otheroptionParms="";	

  /* (non-Javadoc)
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException {

    //chwk for the the sub collection of either modueset, or servicesets or bnddiretory sets
    if (getIModuleSet() == null && getIServiceProgramSet() == null && getIBindingDirectorySet() == null) {
    	//none have been subdivided out, so assume the pgm and mdoules are provided directly on the programname= and modules= parm
        // PGM parm
        if (_pgmname == null) {
          // This check is reached only when no nested set exists; the other path makes the same
          // check after the sets are read.
          log("The required 'programname' parameter was not provided.", Project.MSG_ERR); //$NON-NLS-1$
          throw new BuildException("The required 'programname' parameter was not provided."); //$NON-NLS-1$
        }
        // For example, programname MYPGM with no programlibrary gives "PGM(*CURLIB/MYPGM) ".
        _pgmParm = "PGM(" + _pgmlib + "/" + _pgmname + ") "; //$NON-NLS-3$
        
        //run
        String compileString = CMD_NAME + _pgmParm + _modulesParm +_entmodParm+_bndsrvpgmsParm+ _bnddirsParm + _otheroptionParms;
        // Fragments go in the order PGM, MODULE, ENTMOD, BNDSRVPGM, BNDDIR, followed by
        // otheroptions unchanged.
        runCommand(compileString);
    
    
    }else{ 
    // module, service program or binding directory sets defined by subelements
    IResourceCollection moduleSet = getIModuleSet();
    IResourceCollection srvpgmSet = getIServiceProgramSet();
    IResourceCollection bnddirSet = getIBindingDirectorySet();

    Iterator moduleIter = null;
    Iterator srvpgmIter = null;
    Iterator bnddirIter = null;

    // Any exception from building an iterator is logged and rethrown as a BuildException, so no
    // command runs.
    try {
      if (moduleSet != null) {
        moduleIter = moduleSet.iterator();
      }
      if (srvpgmSet != null) {
        srvpgmIter = srvpgmSet.iterator();
      }
      if (bnddirSet != null) {
        bnddirIter = bnddirSet.iterator();
      }
    } catch (Exception e) {
      log(e, Project.MSG_ERR);
      throw new BuildException(e);
    }


    // modules
    if (moduleSet != null && moduleIter != null && moduleIter.hasNext()) {
      int numberOfModules = 0;
      StringBuffer modulesList = new StringBuffer("");
      while (moduleIter.hasNext()) {
        numberOfModules++;
        Object curRes = moduleIter.next();
        if (!(curRes instanceof IISeriesHostObjectBrief)) {
          log("Unexpected resource type in resource set.", Project.MSG_ERR);
          throw new BuildException("Unexpected resource type in resource set.");
        } else {
          IISeriesHostObjectBrief curMod = (IISeriesHostObjectBrief) curRes;
          // Each entry is written as LIB/NAME followed by a space separator.
          modulesList.append(curMod.getLibrary() + "/" + curMod.getName() + " ");
        }
      }
      // Drops the final separator; this is safe because the hasNext check above guarantees at
      // least one entry was appended.
      modulesList.deleteCharAt(modulesList.length() - 1);

      // The entry count from the nested set is used only here; for example, two modules with no
      // entrymodule attribute throw, while one module needs no ENTMOD.
      if (numberOfModules > 1 && _entmodParm.isEmpty()) {
        log("An ENTMOD argument must be specified when more than one module is specified for the MODULE parameter.", Project.MSG_ERR); 
        throw new BuildException("An ENTMOD argument must be specified when more than one module is specified for the MODULE parameter."); 
      }

      // For example, modules L/A and L/B give "MODULE(L/A L/B) ".
      _modulesParm = "MODULE(" + modulesList + ") "; 
    }


    // service programs
    if (srvpgmSet != null && srvpgmIter != null && srvpgmIter.hasNext()) {
      StringBuffer srvpgmsList = new StringBuffer("");
      while (srvpgmIter.hasNext()) {
        Object curRes = srvpgmIter.next();
        if (!(curRes instanceof IISeriesHostObjectBrief)) {
          log("Unexpected resource type in resource set.", Project.MSG_ERR);
          throw new BuildException("Unexpected resource type in resource set.");
        } else {
          IISeriesHostObjectBrief curSrvpgm = (IISeriesHostObjectBrief) curRes;
          // Unlike modules and binding directories, each service program is wrapped in its own
          // parentheses, so two entries give "BNDSRVPGM((L/S1) (L/S2)) ".
          srvpgmsList.append("(" + curSrvpgm.getLibrary() + "/" + curSrvpgm.getName() + ") ");
        }
      }
      srvpgmsList.deleteCharAt(srvpgmsList.length() - 1);
      _bndsrvpgmsParm = "BNDSRVPGM(" + srvpgmsList + ") "; 
    }

    // binding directories
    if (bnddirSet != null && bnddirIter != null && bnddirIter.hasNext()) {
      StringBuffer bnddirsList = new StringBuffer("");
      while (bnddirIter.hasNext()) {
        Object curRes = bnddirIter.next();
        if (!(curRes instanceof IISeriesHostObjectBrief)) {
          log("Unexpected resource type in resource set.", Project.MSG_ERR);
          throw new BuildException("Unexpected resource type in resource set.");
        } else {
          IISeriesHostObjectBrief curBnddir = (IISeriesHostObjectBrief) curRes;
          bnddirsList.append(curBnddir.getLibrary() + "/" + curBnddir.getName() + " ");
        }
      }
      // Same trailing-separator removal as for modules; the loop ran at least once.
      bnddirsList.deleteCharAt(bnddirsList.length() - 1);
      // For example, directories L/D1 and L/D2 give "BNDDIR(L/D1 L/D2) ".
      _bnddirsParm = "BNDDIR(" + bnddirsList + ") "; 
    }
    
    
    

    // PGM parm
    if (_pgmname == null) {
      // On this path the program name is checked only after the sets are read, so a wrong entry
      // type is reported before a missing name.
      log("The required 'programname' parameter was not provided.", Project.MSG_ERR); //$NON-NLS-1$
      throw new BuildException("The required 'programname' parameter was not provided."); //$NON-NLS-1$
    }
    _pgmParm = "PGM(" + _pgmlib + "/" + _pgmname + ") "; //$NON-NLS-3$
 

    // run
    String compileString = CMD_NAME + _pgmParm + _modulesParm +_entmodParm+_bndsrvpgmsParm+ _bnddirsParm + _otheroptionParms;
    runCommand(compileString);



    }

  }

  /**
   * @param pgmlib
   */
  public void setProgramlibrary(String pgmlib) {
    // Stored raw and wrapped into the PGM fragment only when execute runs.
    this._pgmlib = pgmlib;
    IAntTaskUtils.logParam(getProject(), "programlibrary --> " + pgmlib);
  }  

  /**
   * @param pgmname
   */
  public void setProgramname(String pgmname) {
    this._pgmname = pgmname;
    IAntTaskUtils.logParam(getProject(), "programname --> " + pgmname);
  }

  /**
   * @param modules
   */
  public void setModules(String modules) {
    // Stored as a finished fragment; a nested module set that has entries overwrites it in
    // execute.
    _modulesParm = "MODULE(" + modules + ") ";
    IAntTaskUtils.logParam(getProject(), "modules --> " + modules);
  }
  
  /**
   * @param entmod
   */
  public void setEntrymodule(String entmod) {
    // This fragment is what satisfies the ENTMOD requirement when a module set has more than one
    // entry.
    _entmodParm = "ENTMOD(" + entmod + ") ";
    IAntTaskUtils.logParam(getProject(), "entrymodule --> " + entmod);
  }

  /**
   * @param bndsrvpgms
   */
  public void setBindserviceprograms(String bndsrvpgms) {
    // Used as given unless a nested service program set with entries replaces it.
    _bndsrvpgmsParm = "BNDSRVPGM(" + bndsrvpgms + ") ";
    IAntTaskUtils.logParam(getProject(), "bindserviceprograms --> " + bndsrvpgms);
  }

  /**
   * @param bnddirs
   */
  public void setBindingdirectories(String bnddirs) {
    _bnddirsParm = "BNDDIR(" + bnddirs + ") ";
    IAntTaskUtils.logParam(getProject(), " bindingdirectories--> " + bnddirs);
  }

  /**
   * @param otheroptions
   */
  public void setOtheroptions(String otheroptions) {
    // Appended as the last part of the command exactly as given, with no separator or parentheses
    // added.
    this._otheroptionParms = otheroptions;
    IAntTaskUtils.logParam(getProject(), "otheroptions --> " + otheroptions);
  }


  /**
   * Each call replaces the previously created set, so only the last nested element of each kind is
   * used.
   */
  public IResourceCollection createIModuleSet() {
    this._modSet = new IModuleSet();
    return _modSet;
  }

  public IResourceCollection createIServiceProgramSet() {
    this._srvpgmSet = new IServiceProgramSet();
    return _srvpgmSet;
  }

  public IResourceCollection createIBindingDirectorySet() {
    this._bnddirSet = new IBindingDirectorySet();
    return _bnddirSet;
  }

  /**
   * A null return means no nested module element was created.
   */
  public IResourceCollection getIModuleSet() {
    return(_modSet);
  }

  public IResourceCollection getIServiceProgramSet() {
    return(_srvpgmSet);
  }

  public IResourceCollection getIBindingDirectorySet() {
    return(_bnddirSet);
  }


}
