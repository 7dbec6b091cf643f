// Stand-in for IBM development tools (com.ibm.etools.iseries), written for this project's calls only.
package com.ibm.etools.iseries.comm;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;

import java.io.PrintStream;

/**
 * Stand-in: holds the generic header of a list that a host API writes into a
 * user space.
 */
public abstract class ISeriesAbstractListProcessor extends ISeriesAbstractHostAPIProcessor {

	/**
	 * Stand-in: the generic header of a list in a user space. At offset 104
	 * the size of the user space, at 124 the offset of the list, then its
	 * size, the number of entries and the size of each, four bytes each.
	 */
	public static class HostAPIGenericListHeader {

		private static final AS400Bin4 BIN4 = new AS400Bin4();

		private byte[] header;

		public HostAPIGenericListHeader(AS400 system) {
		}

		public void setInput(byte[] header) {
			this.header = header;
		}

		public int getUserSpaceSize() {
			return BIN4.toInt(header, 104);
		}

		public int getListStartingPosition() {
			return BIN4.toInt(header, 124);
		}

		public int getNbrListItems() {
			return BIN4.toInt(header, 132);
		}

		public int getSizePerItem() {
			return BIN4.toInt(header, 136);
		}

		public void logHeaderInfo(PrintStream stream, String prefix) {
			stream.println(prefix + "user space size " + getUserSpaceSize() + ", list at " + getListStartingPosition()
					+ ", " + getNbrListItems() + " entries of " + getSizePerItem() + " bytes");
		}
	}
}
