package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Base for a native call run on its own thread: the thread sets m_bReturnedFromMethod or
 * m_exception, and the caller waits for either with waitForNativeMethod.
 */
class NativeHelper {

    volatile boolean m_bReturnedFromMethod = false;
    volatile ExceptionRequestFailed m_exception = null;
    int nLoopCnt;
    int nMillis;

    /**
     * Polls up to nLoopCnt times, nMillis apart, and stops early once the call returned or
     * threw.
     */
    void waitForNativeMethod() {
        int i = nLoopCnt;
        while(i-- > 0) {
            if ( m_bReturnedFromMethod )
                break;
            if ( m_exception != null )
                break;
            try {
                Thread.sleep(nMillis);
            } catch (InterruptedException ex) {
                // keep waiting
            }
        }
    }
}
