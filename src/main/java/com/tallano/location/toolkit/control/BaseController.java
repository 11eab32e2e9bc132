/*
 * Runs a subclass's beforeProcess and then process on a single-thread fixed-rate timer. The
 * volatile started flag tracks that timer: stop clears it and isRunning reports it. start may hand
 * the controller to ScreenStateReceiver, and it creates no timer while the screen is off. stop
 * cancels the task and shuts the executor down, so the next start builds a new one.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.ThreadUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseController implements Controller
{
    /**
     * The executor and its task exist only between a start that found the screen on and the next
     * stop, which nulls both.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;
    // True if service started
    volatile boolean started = false;

    protected DeviceInfo2 clientConfig;
    protected LocationConfig locateConfig;



    @Override
    public void init(DeviceInfo2 clientConfig)
    {
        this.clientConfig = clientConfig;
    }

    public abstract void beforeProcess();

    @Override
    public void start(int interval, int initDelay, LocationConfig locationConfig)
    {
        // The timer period is whatever DeviceUtils.getValidValue returns for the scan bounds, not
        // the raw argument.
        interval = DeviceUtils.getValidValue(interval, LocationConfig.MIN_SCAN_INTERVAL, LocationConfig.MAX_SCAN_INTERVAL);


        if (started) return;

        // Registration needs a non-null config with isCanLockLocation false, and is skipped for a
        // LocationServiceController with a locate-once config. It comes before the screen check,
        // so it happens even when no timer starts.
        if(!(this instanceof LocationServiceController) || (locationConfig == null || !locationConfig.isLocateOnce)){
            if(locationConfig != null && !locationConfig.isCanLockLocation){
                ScreenStateReceiver.getInstance().addController(this, interval, initDelay);
            }
        }

        if (!ScreenStateReceiver.getInstance().isScreenOn()) {
            started = false;
            return;
        }


        // One thread at a fixed rate means runs never overlap; a run longer than the interval
        // delays the next one.
        executor = Executors.newSingleThreadScheduledExecutor();
        scheduledTask = executor.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                Thread.currentThread().setUncaughtExceptionHandler(ThreadUtil.EXCEPTION_HANDLER);
                try {
                    beforeProcess();
                    process();
                } catch(Throwable t) {
                    // Swallowed so that later runs stay scheduled
                }

            }
        }, initDelay, interval, TimeUnit.MILLISECONDS);
        started = true;
    }


    @Override
    public void stop() {
        if (!started) return;
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
        started = false;
    }


    @Override
    public boolean isRunning() {
        return started;
    }



}
