// Stand-in for the third-party pay module: the payment SDK it would wrap cannot be had here.
// No payment is ever made through it, so it never has a response.
package com.solvetec.froadsqbk.base.libs.modules.pay.models;

public enum PayChannel {
    alli_pay
}
