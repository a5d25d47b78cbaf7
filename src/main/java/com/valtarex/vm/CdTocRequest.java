/*
 * Fetches a CD table of contents through the native library on a worker thread, with the caller
 * blocking until the worker reports back or about ten seconds pass. The drive name and the
 * caller's byte array go into fields before the thread starts. The volatile done and error flags
 * carry the outcome back to getCdToc, which returns the result or throws.
 */
package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * This class implements a cd-toc request using threads
 */
class CdTocRequest  {

    String name;
    byte[] buffer;
    int result;
    volatile ExceptionRequestFailed error;
    volatile boolean done;
    private final LocalDrive drive;

    CdTocRequest(LocalDrive drive) {
        this.drive = drive;
        result = -1;
        error = null;
        done = false;
    }

    /**
     * The native call may write the table of contents into toc. An error from the worker takes
     * precedence over the done check, and an unfinished worker yields a new exception.
     */
    int getCdToc(String driveName, byte[] toc) throws ExceptionRequestFailed {

        name = driveName;
        buffer = toc;

        (new Thread(new Runnable() {
            public void run() {
                try {
                    // Setting done after result means the volatile read of done in the caller also
                    // makes result visible.
                    result = drive.m_nativeLibrary.getCdToc(name, buffer );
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
            throw new ExceptionRequestFailed(CdTocRequest.decode(""));
        return this.result;
    }

    /**
     * Checks the flags every 20 ms, up to 500 times, which is roughly ten seconds.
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
     * Each character is XORed with one of five constants chosen by its position modulo 5.
     */
    private static String decode(final String encoded) {
        char[] buf = encoded.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            char c = buf[i];
            char ke;
            switch (i % 5) {
                case 0: ke = (char)52; break;
                case 1: ke = (char)111; break;
                case 2: ke = (char)12; break;
                case 3: ke = (char)47; break;
                default:
                    ke = (char)9; break;
            }
            buf[i] = (char)(c ^ ke);
        }
        return new String(buf);
    }

}
