/*
 * Builds a CRTCBLMOD command string from the task attributes and passes it to runCommand. It runs
 * the command once from the attributes alone, or once per member of a nested member set. Setters
 * either store plain library and file names or pre-wrap a value as a keyword with a trailing
 * space. execute joins the fields in a fixed order: module, source file, member, option, debug
 * view, replace, then the free-form extra options. In member-set mode each member supplies the
 * module name, source library, source file and member, so modulename, sourcelibrary, sourcefile
 * and sourcemember have no effect.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Implements Ant task CRTCBLMOD.
 * <p>
 * The possible attributes and their default values are:<br><br>
 * modulelibrary - *CURLIB<br>
 * modulename - *PGMID<br>
 * sourcelibrary - *LIBL<br>
 * sourcefile - QCBLLESRC<br>
 * sourcemember<br>
 * option<br>
 * dbgview<br>
 * replace<br>
 * otheroptions<br>
 */
public class CRTCBLMODTask extends AbstractIBMiCommandTask
{
   //The CRTCBLMOD command name
   private static final String CMD_NAME = "CRTCBLMOD ";

   //The default module file parameter values
   private static final String DEFAULT_MODLIB = "*CURLIB";
   private static final String DEFAULT_MODNAME = "*PGMID";
   private static final String DEFAULT_SRCLIB = "*LIBL";
   private static final String DEFAULT_SRCFILE = "QCBLLESRC";
   
   private String _modlib = DEFAULT_MODLIB;
   /**
    * Defaults to *PGMID, so unlike the CL tasks execute needs no missing-name check before
    * building the single command.
    */
   private String _modname = DEFAULT_MODNAME;
   
   private String _srclib = DEFAULT_SRCLIB;
   private String _srcfile = DEFAULT_SRCFILE;
   /**
    * Keyword fragments start empty, so an option that is never set adds nothing when the fragments
    * are joined. Each fragment that is set ends in a space that separates it from the next.
    */
   private String _modParm = "";
   private String _srcfileParm = "";
   private String _srcmemberParm = "";
   private String _optionParm = "";
   private String _dbgviewParm = "";
   private String _replaceParm = "";
   private String _otheroptionParms = "";
   
   /* (non-Javadoc)
    * @see org.apache.tools.ant.Task#execute()
    */
   @Override
   public void execute() throws BuildException
   {
      IResourceCollection resourceCollection;
      Iterator iter;
      String compileString;
      
      // A nested member set switches to per-member mode; otherwise one command is built from the
      // attributes alone.
      if ( getResourceCollection() != null )
      {
         resourceCollection = getResourceCollection();
      }
      else
      {
         _modParm = "MODULE("+_modlib+"/"+_modname+") ";
         _srcfileParm = "SRCFILE("+_srclib+"/"+_srcfile+") ";
         compileString = CMD_NAME + _modParm + _srcfileParm + _srcmemberParm + 
         _optionParm + _dbgviewParm + _replaceParm + _otheroptionParms;
         runCommand(compileString);
         return;
      }
      
      try
      {
         // Any exception from getting the iterator is logged and rethrown inside a BuildException
         // so Ant fails the build.
         iter = resourceCollection.iterator();
      }
      catch (Exception e)
      {
         this.log(e, Project.MSG_ERR);
         throw new BuildException(e);
      }
      
      while (iter.hasNext())
      {
         Object curRes = iter.next();
         
         if (curRes instanceof IISeriesHostMemberNameOnly)
         {
            IISeriesHostMemberNameOnly curMember = (IISeriesHostMemberNameOnly)curRes;
            // The member name is used as both the module name and the member name, while the
            // module library still comes from modulelibrary. Overwriting _srcmemberParm here
            // discards any sourcemember value.
            _modParm = "MODULE("+_modlib+"/"+curMember.getName()+") ";
            _srcfileParm = "SRCFILE("+ curMember.getLibrary()+"/"+curMember.getFile()+") ";
            _srcmemberParm = "SRCMBR("+ curMember.getName()+") ";
            compileString = CMD_NAME + _modParm + _srcfileParm + _srcmemberParm + 
                  _optionParm + _dbgviewParm + _replaceParm + _otheroptionParms;
            runCommand(compileString);
         }
         else
         {
            // A resource of another type stops the task, but the commands for members already
            // handled have already run.
            log("Unexpected resource type in resource set.", Project.MSG_ERR);
            throw new BuildException("Unexpected resource type in resource set.");
         }

      }
   }

   public void setModulelibrary(String modlib)
   {
      _modlib = modlib;
      IAntTaskUtils.logParam(this.getProject(), "modulelibrary --> "+modlib);
   }
   
   public void setModulename(String modname)
   {
      _modname = modname;
      IAntTaskUtils.logParam(this.getProject(), "modulename --> "+modname);
   }
   public void setSourcelibrary(String srclib)
   {
      _srclib = srclib;
      IAntTaskUtils.logParam(this.getProject(), "sourcelibrary --> "+srclib);
   }
   public void setSourcefile(String srcfile)
   {
      _srcfile = srcfile;
      IAntTaskUtils.logParam(this.getProject(), "sourcefile --> "+srcfile);
   }
   public void setSourcemember(String srcmember)
   {
      _srcmemberParm = "SRCMBR("+ srcmember+") ";
      IAntTaskUtils.logParam(this.getProject(), "sourcemember --> "+srcmember);
   }
   public void setOption(String option)
   {
      _optionParm = "OPTION("+ option+") ";
      IAntTaskUtils.logParam(this.getProject(), "option --> "+option);
   }
   public void setDbgview(String dbgview)
   {
      _dbgviewParm = "DBGVIEW("+ dbgview+") ";
      IAntTaskUtils.logParam(this.getProject(), "dbgview --> "+dbgview);
   }
   public void setReplace(String replace)
   {
      _replaceParm = "REPLACE("+ replace+") ";
      IAntTaskUtils.logParam(this.getProject(), "replace --> "+replace);
   }
   public void setOtheroptions(String otheroptions)
   {
      // Appended verbatim as the last fragment with no keyword wrapping, so it must already be
      // valid parameter text.
      _otheroptionParms = otheroptions;
      IAntTaskUtils.logParam(this.getProject(), "otheroptions --> "+otheroptions);
   }
   
   /**
    * Creates and configures an IMemberSet that is used to specify
    * multiple IBM i server-side members that this task is to run against.
    * 
    * @return the configured IMemberSet
    */
   public IMemberSet createIMemberSet()
   {
      // Ant calls this for a nested imemberset element; the new set goes to the base class and the
      // returned collection is cast back to IMemberSet.
      return (IMemberSet)super.createIResourceCollection(new IMemberSet());
   }

}
