/*
 * Records sensor data through the shared SensorRecorder while started and stops itself once the
 * recording has run longer than sensorMaxLength milliseconds. On stop, it turns the recording into
 * a report that is posted to the trace server. start registers and starts the recorder, and
 * beforeProcess checks the time limit. stop ends the recording before calling process, which
 * builds and uploads the track.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.detector.SensorRecorder;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.task.HttpTask;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.TraceUrlUtil;
import com.tallano.location.toolkit.utils.TrackBuilder;

public class SensorController extends BaseController implements Controller
{
    private Context context;
    private SensorRecorder recorder;
    private long lastRecordTime;

    public SensorController(final Context context, final int frequency) {
        this.lastRecordTime = 0L;
        this.context = context;
        this.recorder = SensorRecorder.getInstance();
        this.recorder.init(context, frequency);
    }

    private boolean isSensorTimedOut() {
        // Measured from the last startRecording. With sensorMaxLength 60000, the run ends on the
        // first beforeProcess more than 60 s after recording began.
        return System.currentTimeMillis() - this.lastRecordTime > this.locateConfig.sensorMaxLength;
    }

    @Override
    public void beforeProcess() {
        if (this.isSensorTimedOut()) {
            this.stop();
        }
    }

    @Override
    public void start(final int interval, final int delay, final LocationConfig locateConfig) {
        LogUtil.e("CONTROL_SERVICE", "startSensor: ");
        if (this.started) {
            return;
        }
        // A null config is replaced with a default for this controller's own use, while
        // super.start receives the argument as passed.
        this.locateConfig = ((locateConfig == null) ? new LocationConfig() : locateConfig);
        this.startRecording();
        super.start(interval, delay, locateConfig);
        this.started = true;
    }

    private void startRecording() {
        this.recorder.registerListener();
        this.recorder.startRecord();
        this.lastRecordTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        LogUtil.e("CONTROL_SERVICE", "stopSensor: ");
        if (this.recorder != null) {
            // Recording is stopped before process, so the uploaded track covers exactly the
            // finished run.
            this.recorder.stopRecord();
            this.recorder.unRegisterListener();
        }
        // process runs only for a started controller, so a second stop, or onDestroy after stop,
        // uploads nothing.
        if (this.started) {
            this.process();
        }
        super.stop();
        this.started = false;
    }

    @Override
    public void onDestroy() {
        this.stop();
    }

    @Override
    public void process() {
        if (this.recorder != null) {
            final LocationReport sensorTrack = TrackBuilder.getSensorTrack(this.clientConfig, this.recorder, "7.2.0");
            LogUtil.e("DATASET", "Sensor: " + sensorTrack.toJsonString());
            // upload only when at least one sensor sample was recorded
            if (sensorTrack.sensorDatas != null && sensorTrack.sensorDatas.size() > 0 && sensorTrack.sensorDatas.get(0).values != null && sensorTrack.sensorDatas.get(0).values.size() > 0) {
                // The API key goes in the access_key query parameter, and the JSON track is the
                // POST body.
                new HttpTask(this.locateConfig.httpTimeout, this.clientConfig.userAgent, "POST", TraceUrlUtil.getTraceUrl(this.context, this.locateConfig.traceUrl) + "?access_key=" + this.clientConfig.apiKey, sensorTrack.toJsonString(), true, null).execute();
            }
        }
    }
}
