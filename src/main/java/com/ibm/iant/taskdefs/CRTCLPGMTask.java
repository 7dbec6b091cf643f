/*
 * Builds a CRTCLPGM command string and passes it to runCommand, either once from the attributes or
 * once per member of a nested member set. Program and source names are stored plainly and combined
 * at execute time. Optional keywords are wrapped by their setters and joined in the order program,
 * source file, member, option, replace, extra options. The single-command path requires
 * programname. In member-set mode the member's name, library and file supply the program name and
 * source location instead.
 */
package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IResourceCollection;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Implements Ant task CRTCLPGM.
 * <p>
 * The possible attributes and their default values are:<br><br>
 * programlibrary - *CURLIB<br>
 * programname - required unless a member set is given<br>
 * sourcelibrary - *LIBL<br>
 * sourcefile - QCLSRC<br>
 * sourcemember<br>
 * option<br>
 * replace<br>
 * otheroptions<br>
 * Refer to Create CL Program (CRTCLPGM) documentation for more details.
 */
public class CRTCLPGMTask extends AbstractIBMiCommandTask
{
   //The CRTCLPGM command name
   private static final String CMD_NAME = "CRTCLPGM ";

   //The default pgm file parameter values
   private static final String DEFAULT_PGMLIB = "*CURLIB";
   private static final String DEFAULT_SRCLIB = "*LIBL";
   private static final String DEFAULT_SRCFILE = "QCLSRC";
   
   private String _pgmlib = DEFAULT_PGMLIB;
   /**
    * Null until programname is set; checked only when no member set is present.
    */
   private String _pgmname;
   
   private String _srclib = DEFAULT_SRCLIB;
   private String _srcfile = DEFAULT_SRCFILE;
   /**
    * Unset optional fragments stay empty and drop out of the joined command; set ones end in a
    * space.
    */
   private String _pgmParm = "";
   private String _srcfileParm = "";
   private String _srcmemberParm = "";
   private String _optionParm = "";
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
      
      if ( getResourceCollection() != null )
      {
         resourceCollection = getResourceCollection();
      }
      else
      {
         // Stops before running anything, since PGM(lib/null) would otherwise be built.
         if (_pgmname == null)
         {
            log("The required 'programname' parameter was not provided.", Project.MSG_ERR);
            throw new BuildException("The required 'programname' parameter was not provided.");
         }
         _pgmParm = "PGM("+_pgmlib+"/"+_pgmname+") ";
         _srcfileParm = "SRCFILE("+_srclib+"/"+_srcfile+") ";
         // Example: with programname=P1 and replace=*NO, this yields 'CRTCLPGM PGM(*CURLIB/P1)
         // SRCFILE(*LIBL/QCLSRC) REPLACE(*NO) '.
         compileString = CMD_NAME + _pgmParm +  _srcfileParm + _srcmemberParm + 
         _optionParm + _replaceParm + _otheroptionParms;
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
            // The program takes the member's name in the programlibrary library, and SRCMBR uses
            // the same name, overwriting any sourcemember value.
            _pgmParm = "PGM("+_pgmlib+"/"+curMember.getName()+") ";
            _srcfileParm = "SRCFILE("+ curMember.getLibrary()+"/"+curMember.getFile()+") ";
            _srcmemberParm = "SRCMBR("+ curMember.getName()+") ";
            compileString = CMD_NAME + _pgmParm +  _srcfileParm + _srcmemberParm + 
                  _optionParm + _replaceParm + _otheroptionParms;
            runCommand(compileString);
         }
         else
         {
            // Earlier members have already been compiled when this stops the build.
            log("Unexpected resource type in resource set.", Project.MSG_ERR);
            throw new BuildException("Unexpected resource type in resource set.");
         }

      }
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
      // Stored already wrapped; member-set mode replaces it with each member's name.
      _srcmemberParm = "SRCMBR("+ srcmember+") ";
      IAntTaskUtils.logParam(this.getProject(), "sourcemember--> "+srcmember);
   }
   public void setOption(String option)
   {
      _optionParm = "OPTION("+ option+") ";
      IAntTaskUtils.logParam(this.getProject(), "option --> "+option);
   }
   public void setReplace(String replace)
   {
      _replaceParm = "REPLACE("+ replace+") ";
      IAntTaskUtils.logParam(this.getProject(), "replace --> "+replace);
   }
   public void setOtheroptions(String otheroptions)
   {
      // Appended verbatim as the last fragment, so it must already be valid CRTCLPGM parameter
      // text.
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
      // result is cast back to IMemberSet.
      return (IMemberSet)super.createIResourceCollection(new IMemberSet());
   }

}
