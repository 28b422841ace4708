package com.bellarix.development.environment.automation.api.exceptions;

/**
 * Basic Runtime Exception for the api.
 * 
 *
 */
@SuppressWarnings("serial")
public class DevelopmentEnvironmentAutomationRuntimeException extends RuntimeException
{
    /**
     * Creates the an exception with a String message
     * 
     * @param aMessage The message which represents the exception.
     */
    public DevelopmentEnvironmentAutomationRuntimeException(String aMessage)
    {
        super(aMessage);
    }

    /**
     * Creates the an exception with an existing throwable cause.
     * 
     * @param aCause The originating exception.
     */
    public DevelopmentEnvironmentAutomationRuntimeException(Throwable aCause)
    {
        // The message is taken from the cause's toString, or null when the cause is null.
        super(aCause);
    }

}
