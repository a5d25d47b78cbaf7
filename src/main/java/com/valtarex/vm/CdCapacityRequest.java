/*
 * Runs the native CD capacity query on a separate thread while the calling thread waits for it,
 * for about ten seconds at most. queryCdCapacity puts the drive name and the caller's array into
 * fields and starts the worker. It then polls the volatile done and error flags and passes back
 * the worker's result or exception. Each instance holds the state of one query.
 */
package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * This class implements a thread to send Cd capacity  requests
 */
class CdCapacityRequest {

    String name;
    int[] buffer;
    int result;
    volatile ExceptionRequestFailed error;
    volatile boolean done;
    private final LocalDrive drive;

    CdCapacityRequest(LocalDrive drive) {
        this.drive = drive;
        result = -1;
        error = null;
        done = false;
    }

    /**
     * Returns the native call's result, and the native library may also fill capacity. It rethrows
     * the native exception, or throws a new one if the worker has not finished when polling ends.
     */
    int queryCdCapacity(String driveName, int[] capacity) throws ExceptionRequestFailed {
        this.name = driveName;
        this.buffer = capacity;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // result is written before the volatile write to done, so a caller that sees
                    // done set also sees result.
                    result = drive.m_nativeLibrary.getCdCapacity(name, buffer );
                    done = true;
                } catch (ExceptionRequestFailed e) {
                    error = e;
                }
            }
        })).start();
        waitForNativeMethod();
        if ( this.error != null )
            throw this.error;

        if ( !done )
            throw new ExceptionRequestFailed(CdCapacityRequest.decode(""));
        return this.result;
    }


    /**
     * Polls every 20 ms for at most 500 rounds, about ten seconds in all, and stops early once the
     * worker sets done or error.
     */
    private void waitForNativeMethod() {
        int i = 500;
        while(i-- > 0) {
            if ( done )
                break;
            if ( error != null )
                break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // keep waiting
            }
        }
    }

    /**
     * XORs each character with one of five fixed keys, picked by its index modulo 5, so applying
     * it twice gives back the input.
     */
    private static String decode(final String encoded) {
        char[] buf = encoded.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            char c = buf[i];
            char ke;
            switch (i % 5) {
                case 0: ke = (char)106; break;
                case 1: ke = (char)92; break;
                case 2: ke = (char)103; break;
                case 3: ke = (char)15; break;
                default:
                    ke = (char)103; break;
            }
            buf[i] = (char)(c ^ ke);
        }
        return new String(buf);
    }
}
