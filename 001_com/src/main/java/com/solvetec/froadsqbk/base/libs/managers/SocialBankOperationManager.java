package com.solvetec.froadsqbk.base.libs.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's handlers by operation key (2: login).
 */
public class SocialBankOperationManager {

    private static SocialBankOperationManager mInstance = null;

    private Map<Integer, ISocialBankHandler> handlers = new HashMap<Integer, ISocialBankHandler>();

    public static synchronized SocialBankOperationManager getInstance() {
        if (mInstance == null) {
            mInstance = new SocialBankOperationManager();
        }
        return mInstance;
    }

    public void addHandler(int key, ISocialBankHandler handler) {
        handlers.put(key, handler);
    }

    public ISocialBankHandler getOperationHandler(int key) {
        return handlers.get(key);
    }
}
