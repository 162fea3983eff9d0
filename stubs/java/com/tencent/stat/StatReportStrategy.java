// Stand-in for the stats SDK's report strategies.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT, APP_LAUNCH
}
