/*
 * Three task states, each written to JSON as an object holding a numeric code and a description
 * instead of a bare name, because of the OBJECT shape. forValues turns such an object back into a
 * constant only when both fields match exactly.
 */
package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Enum to describe the status of a task throughout its execution
 * 
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TaskStatus
{
    EXECUTING(0, "Executing"), COMPLETED(1, "Completed"), FAILED(2, "Failed");

    private final int code;
    private final String description;

    TaskStatus(int aCode, 
            String aDescription)
    {
        code = aCode;
        description = aDescription;
    }

    @JsonCreator
    public static TaskStatus forValues(@JsonProperty("code") 
    final int aStatusCode, 
            @JsonProperty("description") 
            final String aDescription)
    {
        for (TaskStatus entry : TaskStatus.values())
        {
            if (entry.getCode() == aStatusCode 
                    && entry.getDescription().equals(aDescription))
            {
                return entry;
            }
        }

        // A pair that matches no constant gives null, not an exception. For example, code 1 with
        // "Failed", or code 1 with lowercase "completed", both give null.
        return null;
    }

    @JsonProperty
    public int getCode()
    {
        return code;
    }
    
    @JsonProperty
    public String getDescription()
    {
        return description;
    }
}
