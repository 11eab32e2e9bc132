/*
 * Holds one GSM-style cell reading: MCC, MNC, LAC, cell ID and signal strength, plus an optional
 * MNC array.
 */
package com.tallano.location.toolkit.telephony;

/**
* Container for GSM cell info.
*
*/
public final class GsmNetworkInfo {
	private int mcc, mnc, lac, cellId, signalStrength;
	private int[] mncs;

	public GsmNetworkInfo(int mcc, int mnc, int lac, int cellId, int signalStrength) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
	}

	/**
	 * Takes mncs[0] as the primary MNC, so a null or empty array throws. Objects built by the
	 * first constructor return null from getMNCs.
	 */
	public GsmNetworkInfo(int mcc, int[] mncs, int lac, int cellId, int signalStrength) {
		this(mcc, mncs[0], lac, cellId, signalStrength);
		this.mncs = mncs;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int getCellID() {
		return cellId;
	}

	public int getMCC() {
		return mcc;
	}

	public int getMNC() {
		return mnc;
	}

	public int getLAC() {
		return lac;
	}

	public int[] getMNCs() {
		return mncs;
	}
}
