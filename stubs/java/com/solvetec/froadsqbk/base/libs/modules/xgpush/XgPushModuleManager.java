// Stand-in for the push module: the push service it would wrap cannot be had here. It registers
// as a module when the bank supports push, and no push ever arrives through it.
package com.solvetec.froadsqbk.base.libs.modules.xgpush;

import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;

public class XgPushModuleManager implements Module {

    @Override
    public String getModuleKey() {
        return XgPushModuleManager.class.getName();
    }

    @Override
    public void onModuleUpgrade(String oldVersion, String lastVersion) {
    }

    @Override
    public void onModuleEvent(ModuleEvent event) {
    }

    @Override
    public void onAppStart() {
    }
}
