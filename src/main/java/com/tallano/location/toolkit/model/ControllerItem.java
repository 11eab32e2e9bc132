/*
 * Wraps a Controller with scheduling settings and treats two items as equal when their controllers
 * share a simple class name, ignoring interval, delay and the flag.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.control.Controller;
import com.tallano.location.toolkit.utils.LogUtil;

public class ControllerItem {
    public boolean isControllerNeedToContinueAfterScreenOn = false;
    public int interval = 0;
    public Controller controller;
    public int delay;

    @Override
    public int hashCode() {
        // the controller's simple class name, as equals compares
        return controller == null ? 0 : controller.getClass().getSimpleName().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // An item without a controller equals nothing, not even itself. Classes with the same
        // simple name in different packages compare equal, and each comparison is logged.
        if (controller == null || o == null) {
            return false;
        }
        ControllerItem target = (ControllerItem) o;
        String s1 = controller.getClass().getSimpleName();
        String s2 = target.controller.getClass().getSimpleName();
        LogUtil.e("CONTROL_SERVICE", "[screen]s1:" + s1 + "  s2:" + s2);
        if (s1.equals(s2)) {
            return true;
        }
        return false;
    }
}
