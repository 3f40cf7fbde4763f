package com.solvetec.froadsqbk.base.libs.modules.codeonpay;

import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;

/**
 * The pay-code module, registered when the bank supports pay codes. Its screen
 * (views/CodeOnPayActivity, started on event 3) comes into the build with the pay-code work;
 * until then the setting sq_socialbank_support_pay_code stays off.
 */
public class CodeOnPayManager implements Module {

    @Override
    public String getModuleKey() {
        return CodeOnPayManager.class.getName();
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
