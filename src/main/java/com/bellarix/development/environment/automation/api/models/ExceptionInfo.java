package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Data transfer object containing information about an exception occured in
 * executing the development environment API
 * 
 *
 */
public class ExceptionInfo
{
    /**
     * Both fields are final and set only from the JSON creator, so instances cannot change after
     * parsing.
     */
    private final String message;
    private final String name;

    /**
     * Instantiates a new {@link ExceptionInfo}
     * 
     * @param aName The class name of the exception
     * @param aMessage The message of the exception
     */
    @JsonCreator
    public ExceptionInfo(@JsonProperty("name")
    String aName,
            @JsonProperty("message")
            String aMessage)
    {
        // Parameter order is name then message, the reverse of the field order; swapping arguments
        // at call sites goes unnoticed because both are String.
        message = aMessage;
        name = aName;
    }

    /**
     * Gets the message property of the exception
     * 
     * @return message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Gets the name property of the exception
     * 
     * @return name
     */
    public String getName()
    {
        return name;
    }
}
