/*
 * Holds a position fix as raw fields plus a bit mask, m_validFields, built from the VALID_ flags
 * to mark which fields hold data; the ERROR_ and SRC_ values are powers of two as well, so they
 * can be combined with bitwise or.
 */
package com.tallano.location.toolkit.model;

public class LocationFix {
    public static final int VALID_LAT = 1;
    public static final int VALID_LON = 2;
    public static final int VALID_ALT = 4;
    public static final int VALID_SRC = 8;
    public static final int VALID_POS_ACC = 16;
    public static final int VALID_TIME = 32;
    public static final int VALID_SPD = 64;
    public static final int VALID_HEAD = 128;
    public static final int VALID_ERROR = 256;
    public static final int VALID_RESET_FLAG = 512;

    public static final int ERROR_NOERROR = 0;
    public static final int ERROR_ERROR = 1;
    public static final int ERROR_INVALID_DATA = 2;
    public static final int ERROR_SYSTEM = 4;
    public static final int ERROR_REJECT = 8;

    public static final int SRC_UNKNOWN = 0;
    public static final int SRC_GNSS = 1;
    public static final int SRC_WIFI = 2;
    public static final int SRC_BLE = 4;
    public static final int SRC_CELL = 8;
    public static final int SRC_SMOOTH = 16;

    public int m_validFields;
    public double m_time;
    public double m_lat;
    public double m_lon;
    public double m_alt;
    public float m_pos_acc;
    public float m_speed;
    public float m_heading;
    public int m_error;
    public int m_src;
    public boolean m_reset_flag;

    /**
     * True when any bit of mask is set, not all: with m_validFields = 3 (VALID_LAT | VALID_LON),
     * isValid(VALID_LAT) and isValid(VALID_LAT | VALID_ALT) are both true.
     */
    public boolean isValid(int mask) {
        return (m_validFields & mask) != 0;
    }
}
