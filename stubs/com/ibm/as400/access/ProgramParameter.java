// Stand-in for IBM Toolbox for Java (com.ibm.as400.access), written for this project's calls only.
package com.ibm.as400.access;

/**
 * Stand-in: a parameter of a program call, with its input and output data.
 */
public class ProgramParameter {

	private final byte[] inputData;
	private byte[] outputData;

	public ProgramParameter(byte[] inputData) {
		this(inputData, 0);
	}

	public ProgramParameter(byte[] inputData, int outputDataLength) {
		// The output length is ignored here, where the Toolbox sizes the output data by it.
		this.inputData = inputData;
	}

	public byte[] getInputData() {
		return inputData;
	}

	public byte[] getOutputData() {
		return outputData;
	}

	/** Stand-in: set by the called program */
	void setOutputData(byte[] outputData) {
		this.outputData = outputData;
	}
}
