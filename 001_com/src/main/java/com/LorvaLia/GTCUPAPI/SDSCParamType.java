/*
 * Selects which setting SDSCSetParam applies and how it casts the value.
 */
package com.LorvaLia.GTCUPAPI;

public enum SDSCParamType 
{
    SDSC_PARAM_SE_PROTOCOL,
    SDSC_PARAM_SC_KEY
}
