package com.ibm.iant.taskdefs;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;

/**
* Ant task to set the library list;
*/
public class SetLibraryListTask extends AbstractIBMiCommandTask 
{
    private static final String ADDLIBLE_CMD_NAME = "ADDLIBLE ";
    private static final String CHGCURLIB_CMD_NAME = "CHGCURLIB ";
    private String _liblist;
    private String _curlib;
    
   
    /**
    * Run the commands to set the library list.
    * 
    * <ul><li>ADDLIBLE - For each library in the librarylist attribute</li>
    * <li>CHGCURLIB - If the currentlibrary attribute is set</li></ul>
    * 
    * @throws BuildException
    */
    public void execute() throws BuildException 
    {
        if(_liblist != null)
        {
            // Libraries are split on commas only. Empty tokens between commas are skipped, but
            // spaces are kept, so "A, B" yields "A" and " B".
            StringTokenizer strTokenizer = new StringTokenizer(_liblist, ",");
            while (strTokenizer.hasMoreTokens()) 
            {
                String targetlib = strTokenizer.nextToken();
                // One ADDLIBLE runs per library, in list order.
                runCommand(ADDLIBLE_CMD_NAME + "LIB(" + targetlib + ")");
            }
        }

        // CHGCURLIB runs after the list additions; with neither attribute set, the task runs no
        // command.
        if(_curlib != null)
            runCommand(CHGCURLIB_CMD_NAME + "CURLIB(" + _curlib + ")");            

        
    }
    
    /**
     * Setter for the librarylist attribute
     * 
     * @param liblist
     */
    public void setLibrarylist(String liblist)
    {
        this._liblist = liblist;
        IAntTaskUtils.logParam(getProject(), "librarylist --> " + liblist);
    }
    
    /**
     * Setter for the currentlibrary attribute
     * 
     * @param curlib
     */
    public void setCurrentlibrary(String curlib)
    {
        this._curlib = curlib;
        IAntTaskUtils.logParam(getProject(), "currentlibrary --> " + curlib);
    }
    
}
