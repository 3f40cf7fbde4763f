package com.solvetec.froadsqbk.base.libs.modules.codeonpay;

import android.content.Context;
import android.content.Intent;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.views.AbsCodeOnPayActivity;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.views.CodeOnPayActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay-code module, registered when the bank supports pay codes: event 3 (the page's
 * FFT_GeneratePayCode_Service, its map as payload) opens the pay-code screen with that map.
 */
public class CodeOnPayManager implements Module {

    @Override
    public String getModuleKey() {
        return CodeOnPayManager.class.getName();
    }

    @Override
    public void onModuleUpgrade(String oldVersion, String lastVersion) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onModuleEvent(ModuleEvent event) {
        if (event.getEventType() == 3) {
            Context context = SQApplication.getAppContext();
            Intent i = new Intent(context, CodeOnPayActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(AbsCodeOnPayActivity.EXTRA_CONFIG, new HashMap<String, String>((Map<String, String>) event.getPayload()));
            context.startActivity(i);
        }
    }

    @Override
    public void onAppStart() {
    }
}
