package com.LorvaLia.GTCUPAPI;

/**
 * The ordinal is passed to native code, so T_0 is 0 and T_CL is 1. Reordering changes the value
 * sent.
 */
public enum SDSCSEProtocol
{
    
    SDSC_SE_PROTOCOL_T_0,// ISO7816 T=0
    SDSC_SE_PROTOCOL_T_CL// ISO14443 T=CL     
}
