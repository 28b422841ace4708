package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

/**
 * The {@link ModuleSettings} contains the settings of module
 * 
 *
 */
public class ModuleSettings
{
    private final JsonNode settings;
    private final String moduleName;

    /**
     * Instantiates a new {@link ModuleSettings}
     * 
     * @param aModuleName The name of the module to which the settings belong to
     * @param aSettings The settings in the json format as JsonNode
     */
    @JsonCreator
    public ModuleSettings(@JsonProperty("moduleName")
    String aModuleName,
            @JsonProperty("settings")
            JsonNode aSettings)
    {
        settings = aSettings;
        moduleName = aModuleName;
    }

    /**
     * Gets the settings of the module as JsonNode
     * 
     * @return settings
     */
    public JsonNode getSettings()
    {
        return settings;
    }

    /**
     * Gets the name of the module
     * 
     * @return module name
     */
    public String getModuleName()
    {
        return moduleName;
    }

    @Override
    public int hashCode()
    {
        // Identity is the module name only: the settings are left out of both hash and equals, so
        // two instances with different settings for the same module collide in sets and maps.
        return Objects.hash(moduleName);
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
        ModuleSettings other = (ModuleSettings)obj;
        // Must compare the same fields that hashCode uses; adding settings here without adding it
        // there breaks hashing.
        return Objects.equals(moduleName, other.moduleName);
    }

    @Override
    public String toString()
    {
        // Prints the whole JSON settings tree, which can be large.
        return "ModuleSettings [settings=" + settings + ", moduleName=" + moduleName + "]";
    }
}
