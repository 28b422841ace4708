package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Unlike the other models this one is mutable through setters, yet hashCode depends on all three
 * fields, so changing one while the object sits in a hash set or map key leaves it unreachable
 * there.
 */
public class PublishInfo
{
    private String accessKey;
    private String appUuid;
    private String url;

    /**
     * Instantiates a new {@link PublishInfo}
     * 
     * @param aAppUuid The UUID of the app
     * @param aUrl The URL of the Publish Destination
     * @param aAccessKey The access key of to access the Publish API
     */
    public PublishInfo(@JsonProperty("appUuid")
    String aAppUuid, @JsonProperty("url")
    String aUrl,
            @JsonProperty("accessKey")
            String aAccessKey)
    {
        // Constructor parameter order is appUuid, url, accessKey; all three are Strings, so a
        // misordered call still compiles.
        accessKey = aAccessKey;
        appUuid = aAppUuid;
        url = aUrl;
    }

    /**
     * Gets the access key of the publish end point
     * 
     * @return access key
     */
    public String getAccessKey()
    {
        return accessKey;
    }

    /**
     * Sets the access key of the publish end point
     * 
     * @param aAccessKey access key
     */
    public void setAccessKey(String aAccessKey)
    {
        accessKey = aAccessKey;
    }

    /**
     * Gets the uuid of the app that needs to be published
     * 
     * @return app uuid
     */
    public String getAppUuid()
    {
        return appUuid;
    }

    /**
     * Sets the uuid of the app that needs to be published
     * 
     * @param aAppUuid app uuid
     */
    public void setAppUuid(String aAppUuid)
    {
        appUuid = aAppUuid;
    }

    /**
     * Gets the url of the publish end point
     * 
     * @return url
     */
    public String getUrl()
    {
        return url;
    }

    @Override
    public int hashCode()
    {
        // Changes whenever a setter runs; see the class note.
        return Objects.hash(accessKey, appUuid, url);
    }

    @Override
    public boolean equals(Object aOther)
    {
        if (this == aOther)
        {
            return true;
        }
        if (aOther == null)
        {
            return false;
        }
        if (getClass() != aOther.getClass())
        {
            return false;
        }
        PublishInfo other = (PublishInfo)aOther;
        return Objects.equals(accessKey, other.accessKey) && Objects.equals(appUuid, other.appUuid)
                && Objects.equals(url, other.url);
    }

    @Override
    public String toString()
    {
        // Includes the access key in clear text, so any log of this object exposes it.
        return "PublishInfo [accessKey=" + accessKey + ", appUuid=" + appUuid + ", url=" + url + "]";
    }

    /**
     * Sets the url of the publish end point
     * 
     * @param aUrl url
     */
    public void setUrl(String aUrl)
    {
        url = aUrl;
    }
}
