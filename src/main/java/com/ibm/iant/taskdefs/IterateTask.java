package com.ibm.iant.taskdefs;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;

/**
* Ant task that iterates over a member, object or library set and runs the
* nested antcall once per item, passing the item's attributes as parameters.
*/

public class IterateTask extends Task  
{
    // Member Name parameters
    public static final String SOURCE_MEMBER_NAME = "source-member.name";
    public static final String SOURCE_MEMBER_FILE_NAME = "source-member.file-name";
    public static final String SOURCE_MEMBER_LIBRARY_NAME = "source-member.library-name";
    public static final String SOURCE_MEMBER_TYPE = "source-member.type";
    public static final String SOURCE_MEMBER_FULL_NAME = "source-member.fullname";
    
    // object parameters
    public static final String OBJECT_NAME = "object.name";
    public static final String OBJECT_LIBRARY_NAME = "object.library-name";
    public static final String OBJECT_TYPE = "object.type";
    public static final String OBJECT_SUBTYPE = "object.subtype";
    public static final String OBJECT_FULL_NAME = "object.fullname";
    
    // library parameters
    public static final String LIBRARY_NAME = "library.name";
    public static final String LIBRARY_FULL_NAME = "library.fullname";
       
    // hold on to the resource set
    private com.ibm.iant.types.AbstractIResourceSet resourceSet;
    // This is the task to execute...
    private CallTarget callTarget;

    /**
     * Create the IMemberSet inner tag.
     * @return The IMemberSet that will be iterated.
     */
    public com.ibm.iant.types.IMemberSet createIMemberSet( ) 
    {
    	// Each create method replaces the set, so only the last nested set element is iterated.
    	this.resourceSet = new com.ibm.iant.types.IMemberSet();
    	return (com.ibm.iant.types.IMemberSet)(this.resourceSet);
    }

    /**
     * Create the IObjectSet inner tag.
     * @return The IObjectSet that will be iterated.
     */
    public com.ibm.iant.types.IObjectSet createIObjectSet( ) 
    {
    	this.resourceSet = new com.ibm.iant.types.IObjectSet();
    	return (com.ibm.iant.types.IObjectSet)(this.resourceSet);
    }

    /**
     * Create the ILibrarySet inner tag.
     * @return The ILibrarySet that will be iterated.
     */
    public com.ibm.iant.types.ILibrarySet createILibrarySet( ) 
    {
    	this.resourceSet = new com.ibm.iant.types.ILibrarySet();
    	return (com.ibm.iant.types.ILibrarySet)(this.resourceSet);
    }

    /**
     * Create the antcall task to be configured.
     * @return The antcall task to be configured.
     */
    public CallTarget createAntCall() 
    {
      // This single CallTarget is configured once in the build file and executed again for every
      // item.
      this.callTarget = new CallTarget();
      return callTarget;
    }

    /**
      * Call the antcall task once for each item of the resource set.
      * @exception BuildException The exception raised during task execution.
      */

    public void execute() throws BuildException 
    {
        // - Go through the explicit iterator of this ResourceSet
        Iterator iter;

    	try
        {		
            iter = this.resourceSet.iterator();
            
            // loop through the resource set
            while( iter.hasNext()) 
            {      
            	// The kind of set chosen at creation decides which parameter names the called
            	// target receives, for example ${source-member.name} or ${object.fullname}. Member
            	// items must be ISeriesHostMemberBasic; object and library items must be
            	// ISeriesHostObjectBasic.
            	if( this.resourceSet instanceof com.ibm.iant.types.IMemberSet)
            	{
	                com.ibm.etools.iseries.comm.interfaces.ISeriesHostMemberBasic hostObj = (com.ibm.etools.iseries.comm.interfaces.ISeriesHostMemberBasic)iter.next();
	                // 	Add the properties for this call
	                Property antProperty = this.callTarget.createParam( );
	                antProperty.setName( SOURCE_MEMBER_NAME);
	                antProperty.setValue( hostObj.getName( ));
	                antProperty = this.callTarget.createParam( );
	                antProperty.setName( SOURCE_MEMBER_FILE_NAME);
	               	antProperty.setValue( hostObj.getFile( ));
	               	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( SOURCE_MEMBER_LIBRARY_NAME);
	               	antProperty.setValue( hostObj.getLibrary( ));	   
	               	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( SOURCE_MEMBER_TYPE);
	               	antProperty.setValue( hostObj.getType( ));				
	              	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( SOURCE_MEMBER_FULL_NAME);
	               	antProperty.setValue( hostObj.getFullName( ));			   	   
            	}
            	else if( this.resourceSet instanceof com.ibm.iant.types.IObjectSet)
            	{
	                com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic hostObj = (com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic)iter.next();
	                // 	Add the properties for this call
	                Property antProperty = this.callTarget.createParam( );
	                antProperty.setName( OBJECT_NAME);
	                antProperty.setValue( hostObj.getName( ));
	                antProperty = this.callTarget.createParam( );
	                antProperty.setName( OBJECT_LIBRARY_NAME);
	               	antProperty.setValue( hostObj.getLibrary( ));	  
	               	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( OBJECT_TYPE);
	               	antProperty.setValue( hostObj.getType( ));	                	   
	              	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( OBJECT_SUBTYPE);
	               	antProperty.setValue( hostObj.getSubType( ));	                	   
	              	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( OBJECT_FULL_NAME);
	               	antProperty.setValue( hostObj.getFullName( ));	                	               	   
            	}
            	else if( this.resourceSet instanceof com.ibm.iant.types.ILibrarySet)
            	{
	                // Libraries pass only their name and full name, under the library.* parameter
	                // names.
	                com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic hostObj = (com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic)iter.next();
	                // 	Add the properties for this call
	                Property antProperty = this.callTarget.createParam( );
	                antProperty.setName( LIBRARY_NAME);
	                antProperty.setValue( hostObj.getName( ));    	                	   
	              	antProperty = this.callTarget.createParam( );
	               	antProperty.setName( LIBRARY_FULL_NAME);
	               	antProperty.setValue( hostObj.getFullName( ));	                	   
            	}     
            	
            	// now execute the task   	
                this.callTarget.execute( );
            }                                    
        }
        catch( Exception e)
        {
			// Any failure, including one raised by the called target, is logged and rethrown as a
			// BuildException, so the remaining items are skipped.
			log("[IterateTask] "+e.toString(),Project.MSG_ERR);        	
			throw new BuildException( e);
        }
    }    
}
