/*
 * Checks which device readings reach the location object of the requests the PositioningStub
 * records. The readings covered are cells, taken from the cell list or from the cell location
 * alone, Bluetooth readings that are smoothed and then expire, and GPS fixes sorted by accuracy
 * and mock flag. Readings are set through the host or the Robolectric telephony shadow before or
 * while the client runs, and lastRequest reads back the newest request.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's cell, Bluetooth and GPS readings as they reach the request that the server receives.
 */
public class ReadingsTest extends SdkJobTest {
    /**
     * Returns the location object of the newest recorded locate request; callers wait for at least
     * one request first, since an empty list makes get(-1) throw.
     */
    private JSONObject lastRequest() {
        List<JSONObject> requests = stub.locateRequests();
        return requests.get(requests.size() - 1).optJSONObject("location");
    }

    @Test
    public void cellOnlyDeviceIsLocatedAtItsCell() throws Exception {
        host.cell(460, 0, 4100, 20001);
        // a neighbour whose cell id is unavailable
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The list is copied into an ArrayList so that a neighbour can be appended and the result
        // set back through the shadow.
        List<CellInfo> cells = new ArrayList<>(telephony.getAllCellInfo());
        // Integer.MAX_VALUE is CellInfo.UNAVAILABLE on Android, the value a cell identity reports
        // when it has no cell id.
        cells.add(CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                .setLac(4100).setCid(Integer.MAX_VALUE).build()).build());
        shadowOf(telephony).setAllCellInfo(cells);
        start(option(0));
        host.wifiScan();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        // The Wi-Fi scan is empty, so the stub falls back to the cells; a single known cell gives
        // its own coordinates, because (weight × lat) / weight = lat, with a 500 m accuracy.
        assertEquals("cell", locations.get(0).getSource());
        assertEquals(31.2305, locations.get(0).getLatitude(), 1e-6);
        assertEquals(121.4805, locations.get(0).getLongitude(), 1e-6);
        // The neighbour without a cell id is kept out of the request, leaving only the registered
        // cell.
        assertEquals(1, lastRequest().getJSONArray("cellulars").length());
    }

    @Test
    public void deviceWithOnlyItsCellLocationFollowsItToAnotherCell() {
        // no cell list: the registered cell comes from the cell location and the network's operator
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator "46000" splits into MCC 460 and MNC 00; with LAC 4100 and cell id 20001 it is
        // the same cell as in the test above.
        shadowOf(telephony).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4100, 20001);
        shadowOf(telephony).setCellLocation(cell);
        start(option(0));
        host.wifiScan();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        assertEquals(31.2305, locations.get(0).getLatitude(), 1e-6);

        GsmCellLocation next = new GsmCellLocation();
        next.setLacAndCid(4100, 20002);
        shadowOf(telephony).setCellLocation(next);
        // the cell is read again at most every 15 s
        assertTrue(host.waitFor(() -> Math.abs(locations.get(locations.size() - 1).getLatitude() - 31.2395) < 1e-6, 20000));
    }

    @Test
    public void bluetoothReadingsAreSmoothedAndExpire() throws Exception {
        start(option(0));
        scanFoodCourt();
        // discovery runs once the service has started
        assertTrue(host.waitFor(() -> !stub.locateRequests().isEmpty(), 8000));
        host.bluetoothFound("AA:BB:CC:DD:EE:01", (short) -60);
        host.bluetoothFound("AA:BB:CC:DD:EE:01", (short) -70);
        // Two readings from one address must become a single entry, and the expected -63 lies
        // between -60 and -70, nearer the earlier reading.
        assertTrue(host.waitFor(() -> lastRequest().optJSONArray("bluetooths").length() == 1, 8000));
        JSONObject bluetooth = lastRequest().getJSONArray("bluetooths").getJSONObject(0);
        assertEquals("AA:BB:CC:DD:EE:01", bluetooth.getString("macAddress"));
        assertEquals(-63, bluetooth.getInt("signalStrength"));

        // The wait passes only when a later request has no Bluetooth entries, whether the key is
        // missing or the array is empty.
        assertTrue("a reading 3000 ms old is dropped", host.waitFor(() -> {
            JSONArray bluetooths = lastRequest().optJSONArray("bluetooths");
            return bluetooths == null || bluetooths.length() == 0;
        }, 8000));
    }

    @Test
    public void accurateGpsFixReachesGnssAndMockFixGives1006() throws Exception {
        host.gpsFix(31.2250, 121.4700, 80, false);
        start(option(0));
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !stub.locateRequests().isEmpty(), 8000));
        // An 80 m fix is left out, so the request carries no gnss object.
        assertFalse("80 m is too coarse", lastRequest().has("gnss"));

        host.gpsFix(31.2250, 121.4700, 10, false);
        // seen is captured before the wait, so only a request sent after the 10 m fix counts.
        int seen = stub.locateRequests().size();
        assertTrue(host.waitFor(() -> stub.locateRequests().size() > seen, 5000));
        // The latitude arrives unconverted, because the stub reads the gnss point as WGS-84 and
        // converts it itself.
        assertEquals(31.2250, lastRequest().getJSONObject("gnss").getJSONObject("point").getDouble("latitude"), 1e-9);
        assertFalse(errors.contains(1006));

        // The same point flagged as a mock must raise 1006 through the listener.
        host.gpsFix(31.2250, 121.4700, 10, true);
        assertTrue(host.waitFor(() -> errors.contains(1006), 5000));
    }
}
