package com.quarotor;

/**
 * Checked exception carrying no message or cause; callers must catch or declare it.
 */
class ExceptionScanListUpdateFail extends Exception {
    public ExceptionScanListUpdateFail() {
        super();
    }
}
