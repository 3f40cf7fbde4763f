package com.solvetec.froadsqbk.base.libs.views;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * A screen's handler, registered with UIHandlerManger. Its messages go to processMessage.
 */
public abstract class UIHandler extends Handler {

    public abstract List<OperationType> ownerEvents();

    public abstract List<ModuleStage> ownerModuleStage();

    public abstract void processMessage(Message msg);

    @Override
    public void handleMessage(Message msg) {
        processMessage(msg);
    }
}
