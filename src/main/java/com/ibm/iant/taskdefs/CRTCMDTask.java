/*
 * Builds a CRTCMD command string and passes it to runCommand, either once from the attributes or
 * once per member of a nested member set. Before choosing a path, execute builds the prompt
 * message file and message file keywords, so both paths share them. The pieces are joined in the
 * order command, program, source file, member, prompt file, message file, replace, extra options.
 * The single-command path needs both commandname and programname. In member-set mode each member's
 * name is used for the command, the processing program and SRCMBR alike.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Implements Ant task CRTCMD.
 * <p>
 * The possible attributes and their default values are:<br><br>
 *  commandlibrary - default *CURLIB<br>
 *  commandname - no default<br>
 *  programlibrary - default *LIBL<br>
 *  programname - no default<br>
 *  sourcelibrary - default *LIBL<br>
 *  sourcefile - default QCMDSRC<br>
 *  sourcemember - no default<br>
 *  promptmessagelibrary - default *LIBL<br>
 *  promptmessagefile - default *NONE<br>
 *  promptmessagetext - default *STATIC<br>
 *  messagefile - default QCPFMSG<br>
 *  messagelibrary - default *LIBL<br>
 *  Refer to Create Command (CRTCMD) documentation for more details.
 */
public class CRTCMDTask extends AbstractIBMiCommandTask
{
   //The CRTCMD command name
   private static final String CMD_NAME = "CRTCMD ";

   //The default cmd file parameter values
   private static final String DEFAULT_CMDLIB = "*CURLIB";
   private static final String DEFAULT_PGMLIB = "*LIBL";
   private static final String DEFAULT_SRCLIB = "*LIBL";
   private static final String DEFAULT_SRCFILE = "QCMDSRC";
   private static final String DEFAULT_PROMPT_MSGF = "*NONE";
   private static final String DEFAULT_PROMPT_MSGLIB = "*LIBL";
   private static final String DEFAULT_PROMPT_MSGTXT = "*STATIC";
   private static final String DEFAULT_MSGF = "QCPFMSG";
   private static final String DEFAULT_MSGLIB = "*LIBL";

   /**
    * Command and program libraries are separate from their names; execute joins each pair as
    * lib/name.
    */
   private String _cmdlib = DEFAULT_CMDLIB;
   /**
    * Null until set; checked only on the single-command path.
    */
   private String _cmdname;
   private String _pgmlib = DEFAULT_SRCLIB;
   /**
    * Null until set; the single-command path rejects it after checking the command name.
    */
   private String _pgmname;

   private String _srclib = DEFAULT_SRCLIB;
   private String _srcfile = DEFAULT_SRCFILE;
   
   /**
    * The three prompt settings are used only when the prompt message file is something other than
    * *NONE.
    */
   private String _promptmsglib = DEFAULT_PROMPT_MSGLIB;
   private String _promptmsgf = DEFAULT_PROMPT_MSGF;
   private String _promptmsgtxt = DEFAULT_PROMPT_MSGTXT;
   
   /**
    * Always emitted as MSGF(lib/file), defaulting to *LIBL/QCPFMSG.
    */
   private String _msgf = DEFAULT_MSGF;
   private String _msglib = DEFAULT_MSGLIB;
   
   /**
    * Unset fragments stay empty and drop out of the joined command; set ones end in a space.
    */
   private String _cmdParm = "";
   private String _pgmParm = "";
   private String _srcfileParm = "";
   private String _srcmemberParm = "";
   private String _replaceParm = "";
   private String _otheroptionParms = "";
   
   /**
    * Stays empty unless execute finds a prompt message file other than *NONE.
    */
   private String _promptmsgParms = "";
   private String _msgfParm = "";

   /* (non-Javadoc)
    * @see org.apache.tools.ant.Task#execute()
    */
   @Override
   public void execute() throws BuildException
   {
      IResourceCollection resourceCollection;
      Iterator iter;
      String compileString;
      
      // The comparison ignores case, so '*none' also leaves PMTFILE out. Example:
      // promptmessagefile=MYMSGF with the other defaults gives 'PMTFILE(*LIBL/MYMSGF *STATIC) '.
      if(!_promptmsgf.equalsIgnoreCase("*NONE"))
      {
         _promptmsgParms = "PMTFILE("+ _promptmsglib+"/"+ _promptmsgf+" "+_promptmsgtxt+") ";
      }
      // Built unconditionally, so every CRTCMD string this task sends names a message file.
      _msgfParm = "MSGF("+ _msglib+"/"+ _msgf+") ";

      if ( getResourceCollection() != null )
      {
         resourceCollection = getResourceCollection();
      }
      else 
      {
         // The name checks run in order, so if both are missing the build fails reporting only
         // commandname.
         if (_cmdname == null)
         {
            log("The required 'commandname' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'commandname' parameter was not provided.");
         }
         if (_pgmname == null)
         {
            log("The required 'programname' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'programname' parameter was not provided.");
         }
         _cmdParm = "CMD("+_cmdlib+"/"+_cmdname+") ";
         _pgmParm = "PGM("+_pgmlib+"/"+_pgmname+") ";
         _srcfileParm = "SRCFILE("+_srclib+"/"+_srcfile+") ";
         compileString = CMD_NAME + _cmdParm + _pgmParm + _srcfileParm + _srcmemberParm + 
         _promptmsgParms + _msgfParm + _replaceParm + _otheroptionParms;
         runCommand(compileString);
         return;
      }
      
      try
      {
         // An exception while getting the iterator is logged and rethrown inside a BuildException.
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
            // The member name names the command, its processing program and the source member
            // together, in the commandlibrary and programlibrary libraries respectively.
            _cmdParm = "CMD("+_cmdlib+"/"+curMember.getName()+") ";
            _pgmParm = "PGM("+_pgmlib+"/"+curMember.getName()+") ";
            _srcfileParm = "SRCFILE("+ curMember.getLibrary()+"/"+curMember.getFile()+") ";
            _srcmemberParm = "SRCMBR("+ curMember.getName()+") ";
            compileString = CMD_NAME + _cmdParm + _pgmParm + _srcfileParm + _srcmemberParm + 
                  _promptmsgParms + _msgfParm + _replaceParm + _otheroptionParms;
            runCommand(compileString);
         }
         else
         {
            // Commands for earlier members have already run when this stops the build.
            log("Unexpected resource type in resource set.", Project.MSG_ERR);
            throw new BuildException("Unexpected resource type in resource set.");
         }

      }
   }

   public void setCommandlibrary(String cmdlib)
   {
      _cmdlib = cmdlib;
      IAntTaskUtils.logParam(this.getProject(), "commandlibrary --> "+cmdlib);
   }
   public void setCommandname(String cmdname)
   {
      _cmdname = cmdname;
      IAntTaskUtils.logParam(this.getProject(), "commandname --> "+cmdname);
   }
   public void setProgramlibrary(String pgmlib)
   {
      _pgmlib = pgmlib;
      IAntTaskUtils.logParam(this.getProject(), "programlibrary --> "+pgmlib);
   }
   public void setProgramname(String pgmname)
   {
      _pgmname = pgmname;
      IAntTaskUtils.logParam(this.getProject(), "programname --> "+pgmname);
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
   /**
    * This and the next two setters only store values; the PMTFILE fragment is assembled in
    * execute.
    */
   public void setPromptmessagelibrary(String promptmsglib)
   {
      _promptmsglib = promptmsglib;
      IAntTaskUtils.logParam(this.getProject(), "Promptmessagelibrary --> "+promptmsglib);
   }
   public void setPromptmessagefile(String promptmsgf)
   {
      _promptmsgf = promptmsgf;
      IAntTaskUtils.logParam(this.getProject(), "Promptmessagefile --> "+promptmsgf);
   }
   public void setPromptmessagetext(String promptmsgtxt)
   {
      _promptmsgtxt = promptmsgtxt;
      IAntTaskUtils.logParam(this.getProject(), "Promptmessagetext --> "+promptmsgtxt);
   }
   public void setMessagefile(String msgf)
   {
      _msgf = msgf;
      IAntTaskUtils.logParam(this.getProject(), "Messagefile --> "+msgf);
   }
   public void setMessagelibrary(String msglib)
   {
      _msglib = msglib;
      IAntTaskUtils.logParam(this.getProject(), "Messagelibrary --> "+msglib);
   }
   public void setReplace(String replace)
   {
      _replaceParm = "REPLACE("+ replace+") ";
      IAntTaskUtils.logParam(this.getProject(), "replace --> "+replace);
   }
   public void setOtheroptions(String otheroptions)
   {
      // Appended verbatim at the end of the command; unlike the other setters it logs nothing.
      _otheroptionParms = otheroptions;
   }
 
   /**
    * Creates and configures an IMemberSet that is used to specify
    * multiple IBM i server-side members that this task is to run against.
    * 
    * @return the configured IMemberSet
    */
   public IMemberSet createIMemberSet()
   {
      // Ant calls this for a nested imemberset element; the base class receives the new set and
      // its result is cast back to IMemberSet.
      return (IMemberSet)super.createIResourceCollection(new IMemberSet());
   }

}
