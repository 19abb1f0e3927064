// Stand-in for MPAndroidChart v2 (a chart renderer, not served by a reachable registry): the chart's legend,
// drawn under the chart while enabled.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
