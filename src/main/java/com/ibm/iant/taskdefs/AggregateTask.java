package com.ibm.iant.taskdefs;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBasic;
import com.ibm.iant.types.AbstractIResourceSet;
import com.ibm.iant.types.IMemberSet;
import com.ibm.iant.types.IObjectSet;

import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;

/**
 * AggregateTask allows the declaration of a member set or an object set and a
 * nested antcall. The antcall is executed once for each resource in the set.
 */
public class AggregateTask extends Task
{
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
				callTarget.execute();
			}
		}
		catch(Exception e)
		{
			log("[AggregateTask] " + e.toString(), Project.MSG_ERR); //$NON-NLS-1$
			throw new BuildException(e);
		}
	}
}
