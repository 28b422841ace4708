package com.bellarix.development.environment.automation.api.exceptions;

/**
 * Basic Exception for the api.
 * 
 *
 */
@SuppressWarnings("serial")
public class DevelopmentEnvironmentAutomationException extends Exception
{
    /**
     * Creates the an exception with a String message
     * 
     * @param aMessage The message which represents the exception.
     */
    public DevelopmentEnvironmentAutomationException(String aMessage)
    {
        // The message becomes the Throwable message; the cause stays null.
        super(aMessage);
    }

    /**
     * Creates the an exception with an existing throwable cause.
     * 
     * @param aCause The originating exception.
     */
    public DevelopmentEnvironmentAutomationException(Throwable aCause)
    {
        // Throwable sets the message to the cause's toString when the cause is non-null, so
        // callers still see text.
        super(aCause);
    }

    /**
     * Creates the an exception with an existing throwable cause and a message. Wraps an existing throwable, while
     * allowing to give a custom message.
     * 
     * @param aMessage The message which represents the exception.
     * @param aCause The originating exception.
     */
    public DevelopmentEnvironmentAutomationException(String aMessage, Throwable aCause)
    {
        // Both kept as given; an explicit message is not replaced by the cause's text.
        super(aMessage, aCause);
    }

}
