/*
 * Holds one CDMA cell's system ID, network ID, base-station cell ID and signal strength, read back
 * through getters only.
 */
package com.tallano.location.toolkit.telephony;

/**
* Container for CDMA cell info.
*
*/
public final class CdmaNetworkInfo {
	private int systemId, cellId, networkId, signalStrength;

	/**
	 * Arguments come in system, network, cell order, not in the order the fields are declared.
	 */
	public CdmaNetworkInfo(int systemId, int networkId, int cellId, int signalStrength) {
		this.systemId = systemId;
		this.networkId = networkId;
		this.cellId = cellId;
		this.signalStrength = signalStrength;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int getSID() {
		return systemId;
	}

	public int getNID() {
		return networkId;
	}

	public int getCellID() {
		return cellId;
	}
}
