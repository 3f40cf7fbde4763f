// Stand-in for the third-party pay module (AllinPay): the payment SDK it would wrap cannot be had
// here (see PayModuleManager).
package com.solvetec.froadsqbk.base.libs.modules.pay.models;

public abstract class ModuleResponse {
}
