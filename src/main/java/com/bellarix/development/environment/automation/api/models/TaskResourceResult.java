package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * The {@link TaskResourceResult} contains information about the status of a Task
 * 
 *
 */
public class TaskResourceResult
{
    /**
     * All fields stay null only through the no-argument constructor; every other constructor
     * rejects a null uuid or status.
     */
    private final UUID uuid;
    private final TaskStatus status;
    private final Object result;
    private final String errorMessage;

    /**
     * Empty constructor
     */
    public TaskResourceResult()
    {
        // Instances built this way break the non-null uuid and status rule that the other
        // constructors enforce.
        this.uuid = null;
        this.status = null;
        this.result = null;
        this.errorMessage = null;
    }

    /**
     * Instantiates a new {@link TaskResourceResult}
     * 
     * @param aUuid The UUID of the task
     * @param aTaskStatus The status
     */
    public TaskResourceResult(UUID aUuid, TaskStatus aTaskStatus)
    {
        // requireNonNull throws NullPointerException straight away, not at later use.
        uuid = Objects.requireNonNull(aUuid);
        status = Objects.requireNonNull(aTaskStatus);
        result = null;
        errorMessage = null;
    }

    /**
     * Instantiates a new {@link TaskResourceResult}
     * 
     * @param aUuid The UUID of the task
     * @param aTaskStatus The status
     * @param aResult The result of the Task
     */
    public TaskResourceResult(UUID aUuid, TaskStatus aTaskStatus, Object aResult)
    {
        uuid = Objects.requireNonNull(aUuid);
        status = Objects.requireNonNull(aTaskStatus);
        // A null result is rejected here, unlike in the JSON creator.
        result = Objects.requireNonNull(aResult);
        errorMessage = null;
    }

    /**
     * Instantiates a new {@link TaskResourceResult}
     * 
     * @param aUuid The UUID of the task
     * @param aTaskStatus The status
     * @param aErrorResultMessage The reason why the task has failed
     */
    public TaskResourceResult(UUID aUuid, TaskStatus aTaskStatus, String aErrorResultMessage)
    {
        uuid = Objects.requireNonNull(aUuid);
        status = Objects.requireNonNull(aTaskStatus);
        result = null;
        // Calling with a null literal as the third argument is ambiguous between this and the
        // Object overload, so the caller must cast.
        errorMessage = Objects.requireNonNull(aErrorResultMessage);
    }

    /**
     * Instantiates a new {@link TaskResourceResult}
     * 
     * @param aUuid The UUID of the task
     * @param aTaskStatus The status
     * @param aResult The result of the Task
     * @param aErrorResultMessage The reason why the task has failed
     */
    @JsonCreator
    public TaskResourceResult(@JsonProperty("uuid")
    UUID aUuid, @JsonProperty("status")
    TaskStatus aTaskStatus, @JsonProperty(value = "result", required = false)
            Object aResult,
            @JsonProperty(value = "errorMessage", required = false)
            String aErrorResultMessage)
    {
        // Jackson throws here when uuid or status is missing or null, so such a payload fails to
        // deserialize; result and errorMessage may both be absent.
        uuid = Objects.requireNonNull(aUuid);
        status = Objects.requireNonNull(aTaskStatus);
        result = aResult;
        errorMessage = aErrorResultMessage;
    }

    /**
     * Get the UUID of the task
     * 
     * @return the UUID
     */
    @JsonProperty("uuid")
    public UUID getUuid()
    {
        return uuid;
    }

    /**
     * Get the status of the task
     * 
     * @return the status
     */
    @JsonProperty("status")
    public TaskStatus getStatus()
    {
        return status;
    }

    /**
     * Get the result of the task.
     * 
     * @return the object in which the result is encapsulated
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("result")
    public Object getResult()
    {
        return result;
    }

    /**
     * Get the reason why the task has failed
     * 
     * @return the String of the error message
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("errorMessage")
    public String getErrorMessage()
    {
        return errorMessage;
    }

}
