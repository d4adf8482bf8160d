/* Stand-in for the DRM runtime (not served): told when an engine transaction starts and ends. */
package com.intertrust.wasabi.drm;

public interface EngineTransactionListener {

    enum TransactionType { PROCESS_SERVICE_TOKEN }

    void onTransactionBegin(TransactionType type);

    /** resultCode is 0 on success. */
    void onTransactionEnd(TransactionType type, int resultCode);
}
