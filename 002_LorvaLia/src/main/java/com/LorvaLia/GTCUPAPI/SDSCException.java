/*
 * Runtime exception thrown by the GTCUPAPI wrappers, carrying the errno value as reason;
 * getMessage and toString append it in hex.
 */
package com.LorvaLia.GTCUPAPI;

public class SDSCException extends RuntimeException{
private static final long serialVersionUID = -8940196742313994740L;
private int reason;


public SDSCException(){
}
public SDSCException(String str){
super(str);
}
public SDSCException(String str, int reason){
super(str);
this.reason = reason;
}


public final int getReason(){
return reason;
}


@Override
public final String getMessage(){
String s = super.getMessage();
// A zero reason adds nothing; for example, reason 0xF000001 gives "msg: 0xf000001" with a trailing
// newline.
if (reason != 0){
s += (": 0x" + Integer.toHexString(reason) + "\n");
}
return s;
}

@Override
public final String toString(){
// Same text as getMessage, with no class-name prefix.
String s = super.getMessage();
if (reason != 0){
s += (": 0x" + Integer.toHexString(reason) + "\n");
}
return s;
}
}
