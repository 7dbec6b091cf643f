package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberNameOnly;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.iant.types.AbstractIResourceSet;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IObjectSet;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;

/**
 * AggregateTask allows the declaration of a member set or an object set and a
 * nested antcall. The antcall is executed once for each resource in the set,
 * with its name, library, type (and file of a member) as parameters named as by IterateTask.
 */
public class AggregateTask extends Task
{
	/**
	 * Whichever create method Ant calls last decides the set; execute needs both a set and an
	 * antcall.
	 */
	private AbstractIResourceSet resourceSet;
	private CallTarget callTarget;

	public AggregateTask()
	{
		super();
	}
	
	public IMemberSet createIMemberSet()
	{
		resourceSet = new IMemberSet();
		return (IMemberSet)resourceSet;
	}

	public IObjectSet createIObjectSet()
	{
		resourceSet = new IObjectSet();
		return (IObjectSet)resourceSet;
	}
	
	public CallTarget createAntCall()
	{
		callTarget = new CallTarget();
		return callTarget;
	}
	
	public void execute() 
		throws BuildException
	{		
		try
		{
			Iterator iter = resourceSet.iterator();
			while (iter.hasNext())
			{
				IISeriesHostObjectBasic current = (IISeriesHostObjectBasic)iter.next();
				// The set type decides whether the member or the object parameter names are
				// passed.
				boolean member = resourceSet instanceof IMemberSet;
				addParam(member ? IterateTask.SOURCE_MEMBER_NAME : IterateTask.OBJECT_NAME, current.getName());
				addParam(member ? IterateTask.SOURCE_MEMBER_LIBRARY_NAME : IterateTask.OBJECT_LIBRARY_NAME, current.getLibrary());
				addParam(member ? IterateTask.SOURCE_MEMBER_TYPE : IterateTask.OBJECT_TYPE, current.getType());
				if (member)
					addParam(IterateTask.SOURCE_MEMBER_FILE_NAME, ((IISeriesHostMemberNameOnly)current).getFile());
				// Runs the nested target once for each resource, using that resource's parameters.
				callTarget.execute();
			}
		}
		catch(Exception e)
		{
			// Every failure, BuildException included, is logged with the task prefix and wrapped.
			log("[AggregateTask] " + e.toString(), Project.MSG_ERR); //$NON-NLS-1$
			throw new BuildException(e);
		}
	}

	private void addParam(String name, String value)
	{
		Property param = callTarget.createParam();
		param.setName(name);
		param.setValue(value);
	}
}
