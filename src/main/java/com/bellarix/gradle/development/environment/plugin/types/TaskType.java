/*
 * Enumerates five task kinds, each with a numeric code and a description, and lets Jackson write
 * each constant as an object with those two fields and read it back.
 */
package com.bellarix.gradle.development.environment.plugin.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum TaskType {
    IMPORT(0, "import"),
    BUILD(1, "build"),
    INSTALL(2, "install"),
    INTEGRATIONTEST(3, "integrationTest"),
    PUBLISH(4, "publish");

    private final int code;
    private final String description;

    TaskType(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns a constant only when both code and description match, so code 1 with "build" gives
     * BUILD, while code 1 with "install" or a null description gives null.
     */
    @JsonCreator
    public static TaskType forValues(@JsonProperty("code") int code, @JsonProperty("description") String description) {
        for (TaskType taskType : TaskType.values()) {
            if (taskType.getCode() == code && taskType.getDescription().equals(description)) {
                return taskType;
            }
        }

        return null;
    }

    @JsonProperty
    public int getCode() {
        return code;
    }

    @JsonProperty
    public String getDescription() {
        return description;
    }


}
