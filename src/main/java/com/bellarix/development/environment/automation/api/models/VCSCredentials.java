package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Credentials of a Version Control System repository, carried in {@link VCSInfo}
 * 
 *
 */
public class VCSCredentials
{
    /**
     * Jackson fills both fields through the constructor by the keys username and password. Either
     * may be null, which equals and hashCode accept.
     */
    private final String username;
    private final String password;

    /**
     * Instantiates new {@link VCSCredentials}
     * 
     * @param aUsername The user name
     * @param aPassword The password
     */
    public VCSCredentials(@JsonProperty("username")
    String aUsername,
            @JsonProperty("password")
            String aPassword)
    {
        username = aUsername;
        password = aPassword;
    }

    /**
     * Gets the user name
     * 
     * @return user name
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Gets the password
     * 
     * @return password
     */
    public String getPassword()
    {
        return password;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(username, password);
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
        // Classes must match exactly, so an instance of a subclass never equals a VCSCredentials.
        if (getClass() != aOther.getClass())
        {
            return false;
        }
        VCSCredentials other = (VCSCredentials)aOther;
        // The password takes part, so the same user with another password is unequal.
        return Objects.equals(username, other.username) && Objects.equals(password, other.password);
    }

    @Override
    public String toString()
    {
        // The password is left out, so a logged VCSInfo does not expose it.
        return "VCSCredentials [username=" + username + "]";
    }
}
