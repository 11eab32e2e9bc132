/*
 * Identifies a cell by mcc, mnc, lac, cid and radioType; equals and hashCode both use exactly
 * these five fields, so they agree.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import java.util.Objects;

public class CellIdentity extends SignalObservation {
    public long mcc = 0;
    public long mnc = 0;
    public long lac = 0;
    public long cid = -1;
    public String radioType = "";

    /**
     * True when radioType is null or empty or mcc or mnc is 0; lac and the default cid of -1 play
     * no part.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(radioType) || mcc == 0 || mnc == 0;
    }

    @Override
    public boolean equals(Object c) {
        CellIdentity info = (CellIdentity)c;
        if ((this.mcc == info.mcc) && (this.mnc == info.mnc) && (this.lac == info.lac) &&
                (this.cid == info.cid) && (this.radioType.equals(info.radioType))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mcc, mnc, lac, cid, radioType);
    }

}
