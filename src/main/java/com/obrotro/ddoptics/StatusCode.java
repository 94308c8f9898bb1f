/*
 * Holds a single private int code that callers read through getCode.
 */
package com.obrotro.ddoptics;

public class StatusCode {
    private int code;

    public int getCode() {
        return this.code;
    }
}
