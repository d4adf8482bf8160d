/* Stand-in for the DRM runtime (not served): keeps the tokens it is given and grants nothing by itself. */
package com.intertrust.wasabi.drm;

import com.intertrust.wasabi.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

public class Engine {

    /** This stand-in's error code for a missing or empty token. */
    private static final int ERROR_INVALID_TOKEN = -100002;
    private static final EngineTransactionListener.TransactionType PROCESS_TOKEN =
            EngineTransactionListener.TransactionType.PROCESS_SERVICE_TOKEN;

    /** Static, as the real engine's state outlives its instances. */
    private static final List<String> sProcessedTokens = new ArrayList<>();
    private static volatile boolean sPersonalized;

    private final List<EngineTransactionListener> mListeners = new ArrayList<>();

    public boolean isPersonalized() {
        return sPersonalized;
    }

    public void personalize(String personalizationToken) throws ErrorCodeException {
        sPersonalized = true;
    }

    public void addTransactionListener(EngineTransactionListener listener) {
        mListeners.add(listener);
    }

    public void processServiceToken(String token) throws ErrorCodeException {
        for (EngineTransactionListener listener : mListeners) {
            listener.onTransactionBegin(PROCESS_TOKEN);
        }
        boolean valid = token != null && !token.isEmpty();
        if (valid) {
            synchronized (sProcessedTokens) {
                sProcessedTokens.add(token);
            }
        }
        for (EngineTransactionListener listener : mListeners) {
            listener.onTransactionEnd(PROCESS_TOKEN, valid ? 0 : ERROR_INVALID_TOKEN);
        }
        if (!valid) {
            throw new ErrorCodeException(ERROR_INVALID_TOKEN, "Empty service token");
        }
    }

    public void destroy() {
        mListeners.clear();
    }
}
