package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The {@link AppResourceResult} contains information about an App Resource.
 * 
 */
public class AppResourceResult
{
    private final String name;
    private final String partnerIdentifier;
    private final String version;

    /**
     * Instantiates a new {@link AppResourceResult}
     * 
     * @param aName The name of the resource
     * @param aPartnerIdentifier The partner identifier
     * @param aVersion The version
     */
    public AppResourceResult(String aName, String aPartnerIdentifier, String aVersion)
    {
        name = aName;
        partnerIdentifier = aPartnerIdentifier;
        version = aVersion;
    }

    /**
     * Gets the name of the resource
     * 
     * @return the name
     */
    @JsonProperty("name")
    public String getName()
    {
        return name;
    }

    /**
     * Gets the partner identifier of the resource
     * 
     * @return the partner identifier
     */
    @JsonProperty("partnerIdentifier")
    public String getPartnerIdentifier()
    {
        return partnerIdentifier;
    }

    /**
     * Gets the version of the resource
     * 
     * @return the version
     */
    @JsonProperty("version")
    public String getVersion()
    {
        return version;
    }

    @Override
    public int hashCode()
    {
        // Hashes all three fields so that it stays consistent with equals; any of them may be
        // null.
        return Objects.hash(name, partnerIdentifier, version);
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
        AppResourceResult other = (AppResourceResult)obj;
        // Null-safe comparison: two results with the same null fields are equal.
        return Objects.equals(name, other.name) && Objects.equals(partnerIdentifier, other.partnerIdentifier)
                && Objects.equals(version, other.version);
    }

    @Override
    public String toString()
    {
        // Used for logging only; nulls print as "null".
        return "AppResourceResult [name=" + name + ", partnerIdentifier=" + partnerIdentifier + ", version=" + version
                + "]";
    }

}
