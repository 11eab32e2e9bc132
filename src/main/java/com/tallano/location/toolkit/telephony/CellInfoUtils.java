/*
 * Turns the platform's cell scan into CellIdentity records. getAllCellInfo asks a
 * TelephonyStatusMonitor for all visible cells, maps each one through toCellRecord by radio
 * technology, and keeps only the records that pass isValidRecord. When none survive, it builds a
 * single record from the monitor's cached GSM or CDMA state through fillFromMonitor and applies
 * the same check. All methods are static and keep no state between calls.
 */
package com.tallano.location.toolkit.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.CellIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts system cell info into cell records.
 */
@SuppressLint("MissingPermission")
public final class CellInfoUtils {

  /**
   * Fills a fresh CellIdentity from one CellInfo. A null input, an API level below 17, or an
   * unrecognised subtype returns the record with only its defaults, which isValidRecord then
   * judges.
   */
  private static CellIdentity toCellRecord(CellInfo cellInfo) {
    CellIdentity cellIdentity = new CellIdentity();
    if (cellInfo == null) {
      return cellIdentity;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (cellInfo instanceof CellInfoGsm) {
        cellIdentity.radioType = "gsm";
        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
        CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
        int dbmStrength = cellInfoGsm.getCellSignalStrength().getDbm();
        // The platform reports an unknown dBm as Integer.MAX_VALUE, so it is stored as -1 here and
        // in each branch below; isValidRecord never looks at signal strength.
        cellIdentity.signalStrength = dbmStrength==Integer.MAX_VALUE ? -1 : dbmStrength;
        cellIdentity.mcc = identityGsm.getMcc();
        cellIdentity.mnc = identityGsm.getMnc();
        cellIdentity.lac = identityGsm.getLac();
        cellIdentity.cid = identityGsm.getCid();
      } else if (cellInfo instanceof CellInfoLte) {
        cellIdentity.radioType = "lte";
        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
        CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
        int dbmStrength = cellInfoLte.getCellSignalStrength().getDbm();
        cellIdentity.signalStrength = dbmStrength==Integer.MAX_VALUE ? -1 : dbmStrength;
        cellIdentity.mcc = identityLte.getMcc();
        cellIdentity.mnc = identityLte.getMnc();
        cellIdentity.lac = identityLte.getTac();
        cellIdentity.cid = identityLte.getCi();
      } else if (cellInfo instanceof CellInfoCdma) {
        cellIdentity.radioType = "cdma";
        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
        CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
        int dbmStrength = cellInfoCdma.getCellSignalStrength().getDbm();
        cellIdentity.signalStrength = dbmStrength==Integer.MAX_VALUE ? -1 : dbmStrength;
        // CDMA identities carry no MCC or MNC, so a fixed MCC of 460 and MNC of 0 are written.
        // Without a positive MCC, isValidRecord would reject every CDMA record.
        cellIdentity.mcc = 460;
        cellIdentity.mnc = 0;
        cellIdentity.lac = identityCdma.getNetworkId();
        cellIdentity.cid = identityCdma.getBasestationId();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
        cellIdentity.radioType = "wcdma";
        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
        CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
        int dbmStrength = cellInfoWcdma.getCellSignalStrength().getDbm();
        cellIdentity.signalStrength = dbmStrength==Integer.MAX_VALUE ? -1 : dbmStrength;
        cellIdentity.mcc = identityWcdma.getMcc();
        cellIdentity.mnc = identityWcdma.getMnc();
        cellIdentity.lac = identityWcdma.getLac();
        cellIdentity.cid = identityWcdma.getCid();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
        cellIdentity.radioType = "nr";
        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
        CellIdentityNr identityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
        int dbmStrength = ((CellSignalStrengthNr)cellInfoNr.getCellSignalStrength()).getSsRsrp();
        cellIdentity.signalStrength = dbmStrength==Integer.MAX_VALUE ? -1 : dbmStrength;
        // NR gives MCC and MNC only as strings. An empty or non-numeric string yields 0, and an
        // MCC of 0 then makes isValidRecord drop the cell; for example, an empty MCC string gives
        // mcc 0 and the cell is skipped.
        try {
          cellIdentity.mcc = TextUtils.isEmpty(identityNr.getMccString()) ? 0 : Integer.parseInt(identityNr.getMccString());
          cellIdentity.mnc = TextUtils.isEmpty(identityNr.getMncString()) ? 0 : Integer.parseInt(identityNr.getMncString());
        } catch (Exception e) {
          cellIdentity.mcc = 0;
          cellIdentity.mnc = 0;
        }
        cellIdentity.lac = identityNr.getTac();
        cellIdentity.cid = identityNr.getNci();
      }
    }
    return cellIdentity;
  }

  /**
   * Copies the monitor's cached serving-cell state into cellRecord for the technology
   * getNetworkType reports. With PHONE_TYPE_NONE or a null info object, the record is left
   * untouched.
   */
  private static void fillFromMonitor(TelephonyStatusMonitor statusMonitor, CellIdentity cellRecord) {
    int phoneType = statusMonitor.getNetworkType();
    if (phoneType == TelephonyStatusMonitor.PHONE_TYPE_CDMA) {
      CdmaNetworkInfo cdmaNetwork = statusMonitor.getCdmaNetwork();
      if (cdmaNetwork != null) {
        cellRecord.radioType = "cdma";
        cellRecord.signalStrength = cdmaNetwork.getSignalStrength();
        cellRecord.mcc = 460;
        cellRecord.mnc = 0;
        cellRecord.lac = cdmaNetwork.getNID();
        cellRecord.cid = cdmaNetwork.getCellID();
      }
    } else if (phoneType == TelephonyStatusMonitor.PHONE_TYPE_GSM) {
      GsmNetworkInfo gsmNetwork = statusMonitor.getGsmNetwork();
      if (gsmNetwork != null) {
        cellRecord.radioType = "gsm";
        cellRecord.signalStrength = gsmNetwork.getSignalStrength();
        cellRecord.mcc = gsmNetwork.getMCC();
        cellRecord.mnc = gsmNetwork.getMNC();
        cellRecord.lac = gsmNetwork.getLAC();
        cellRecord.cid = gsmNetwork.getCellID();
      }
    }
  }

  /**
   * Returns system cells in the order the monitor supplies them (the default monitor puts the
   * registered cell first), filtered by isValidRecord. The list may be empty but is never null.
   */
  public static List<CellIdentity> getAllCellInfo(Context context, TelephonyStatusMonitor statusMonitor) {
    List<CellIdentity> cellRecords = new ArrayList<>();
    List<CellInfo> cellInfo = statusMonitor.getAllCellInfo(context);
    if (cellInfo != null) {
      for (CellInfo tmpCellInfo : cellInfo) {
        CellIdentity cellIdentity = toCellRecord(tmpCellInfo);
        // Records are dropped one by one; for example, a scan of five cells where two report cid
        // Integer.MAX_VALUE yields three records.
        if (isValidRecord(cellIdentity))
          cellRecords.add(cellIdentity);
      }
    }

    /* if we don't get it from the system, fall back to the monitor's cached cell */
    if (cellRecords.isEmpty()) {
        // This fallback runs only when the scan gave nothing usable: the monitor returned null, an
        // empty list, or only invalid cells.
        CellIdentity cellIdentity = new CellIdentity();
        fillFromMonitor(statusMonitor, cellIdentity);
        if (isValidRecord(cellIdentity)) {
          cellRecords.add(cellIdentity);
        }
    }

    return cellRecords;
  }

  /**
   * Rejects an MCC of 0 or below or MAX_VALUE, an MNC of MAX_VALUE, and a cid of -1,
   * Integer.MAX_VALUE (GSM, LTE and WCDMA unavailable) or Long.MAX_VALUE (NR); LAC is never checked.
   */
  private static boolean isValidRecord(CellIdentity cellRecord) {
    if (cellRecord == null)
      return false;
    // Worked case: mcc 460, mnc 0, cid 12345 passes, while the same record with cid -1 fails at
    // the third test.
    boolean isValid;
    /* see if everything is OK (i.e. not set to -1 or Integer.MAX_VALUE) */
    if (cellRecord.mcc <= 0 || cellRecord.mcc == Integer.MAX_VALUE)
      isValid = false;
    else if (cellRecord.mnc == Integer.MAX_VALUE || cellRecord.cid == Long.MAX_VALUE || cellRecord.cid == Integer.MAX_VALUE)
      isValid = false;
    else if (cellRecord.cid == -1)
      isValid = false;
    else
      isValid = true;
    return isValid;
  }
}
