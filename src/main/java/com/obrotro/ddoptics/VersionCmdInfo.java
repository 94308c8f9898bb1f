package com.obrotro.ddoptics;

/**
 * The device's answer to /api/version: its code, firmware version and hardware serial.
 */
public class VersionCmdInfo extends ResponseCode {
    private String version;
    private String hwid;

    public String getVersion() {
        return this.version;
    }

    public String getHwid() {
        return this.hwid;
    }
}
