/*
 * Immutable value that pairs a build id with its originator. The constructor parameters carry the
 * Jackson property names buildId and buildOriginator. Equality, hashing and the text form all use
 * the same two fields, so two instances with matching strings are interchangeable as map or set
 * keys.
 */
package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class BuildInfo
{
    private final String buildId;
    private final String buildOriginator;

    /**
     * 
     * @param aBuildId the build id
     * @param aBuildOriginator the build originator
     */
    public BuildInfo(@JsonProperty("buildId")
    String aBuildId,
            @JsonProperty("buildOriginator")
            String aBuildOriginator)
    {
        buildId = aBuildId;
        buildOriginator = aBuildOriginator;
    }

    /**
     * 
     * @return build id
     */
    public String getBuildId()
    {
        return buildId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(buildId, buildOriginator);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BuildInfo other = (BuildInfo)obj;
        // Objects.equals counts two nulls as equal, so two instances built with null ids and null
        // originators are equal.
        return Objects.equals(buildId, other.buildId) && Objects.equals(buildOriginator, other.buildOriginator);
    }

    /**
     * 
     * @return build originator
     */
    public String getBuildOriginator()
    {
        return buildOriginator;
    }

    @Override
    public String toString()
    {
        return "BuildInfo [buildId=" + buildId + ", buildOriginator=" + buildOriginator + "]";
    }

}
