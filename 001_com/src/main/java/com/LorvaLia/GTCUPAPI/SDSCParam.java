package com.LorvaLia.GTCUPAPI;

public final class SDSCParam
{
    public SDSCParamType type;
    /**
     * If value does not match type, SDSCSetParam throws ClassCastException.
     */
    public Object value;// SDSC_PARAM_SC_KEY value is byte[], SDSC_PARAM_SE_PROTOCOL value is SDSCSEProtocol
}
