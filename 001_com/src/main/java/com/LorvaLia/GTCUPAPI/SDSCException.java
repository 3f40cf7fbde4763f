/*
 * Unchecked exception carrying a device error code as its reason. getMessage and toString both
 * append the code in hex when it is nonzero, so reason 0x0F000001 gives "SDSCBind error:
 * 0xf000001" followed by a newline.
 */
package com.LorvaLia.GTCUPAPI;

public class SDSCException extends RuntimeException 
{
	private static final long serialVersionUID = -8940196742313994740L;
	
	public SDSCException() 
	{
        super();
    }
	
	public SDSCException(String message) 
	{
        super(message);
    }
    
    public SDSCException(String message, int resCode) 
    {
        super(message);
        reason = resCode;
    }
    
    public final String getMessage()
    {
    	String retVal = super.getMessage();
    	// Zero means no code, so the no-argument and message-only constructors show the bare
    	// message.
    	if (reason != 0)
    	{
    		retVal += ": 0x";
    		retVal += Integer.toHexString(reason);
    		retVal += "\n";
    	}
    	return retVal;
    }
    
    public final int getReason()
    {
    	return reason;
    }
    
    public final String toString()
    {
    	String retVal = super.getMessage();
    	if (reason != 0)
    	{
    		retVal += ": 0x";
    		retVal += Integer.toHexString(reason);    		
    		retVal += "\n";
    	}
    	return retVal;
    }
    private int reason;
}
