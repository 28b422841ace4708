package com.bellarix.development.environment.automation.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Version Control System information, such as git ref, remote URL and branch name
 * 
 *
 */
public class VCSInfo
{
    private final String gitRef;
    private final String remoteUrl;
    private final String branchName;
    /**
     * All four fields are required; the constructor throws NullPointerException on any null,
     * including one missing from JSON.
     */
    private final VCSCredentials credentials;

    /**
     * 
     * 
     * @param aRemoteUrl The remote URL
     * @param aGitRef The git ref to the build
     * @param aBranchName The name fo the branch
     * @param aCredentials The git credentials
     */
    public VCSInfo(@JsonProperty("remoteUrl")
    String aRemoteUrl,
            @JsonProperty("gitRef")
            String aGitRef, 
            @JsonProperty("branchName")
            String aBranchName,
            @JsonProperty("credentials")
            VCSCredentials aCredentials)
    {
        // Assignment order differs from parameter order (remoteUrl comes first in the signature);
        // this changes only which null is reported first.
        gitRef = Objects.requireNonNull(aGitRef);
        branchName = Objects.requireNonNull(aBranchName);
        remoteUrl = Objects.requireNonNull(aRemoteUrl);
        credentials = Objects.requireNonNull(aCredentials);
    }

    /**
     * 
     * Gets the git ref
     * 
     * @return git reference
     */
    public String getGitRef()
    {
        return gitRef;
    }

    /**
     * 
     * Gets the remote URL
     * 
     * @return remote url
     */
    public String getRemoteUrl()
    {
        return remoteUrl;
    }
    
    /**
     * 
     * Gets the name of the branch
     * 
     * @return branch name
     */
    public String getBranchName()
    {
        return branchName;
    }
    
    /**
     * 
     * Gets the git credentials
     * 
     * @return credentials
     */
    public VCSCredentials getCredentials()
    {
        return credentials;
    }

    @Override
    public int hashCode()
    {
        // Includes credentials, so equality depends on how VCSCredentials defines equals.
        return Objects.hash(branchName, credentials, gitRef, remoteUrl);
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
        
        VCSInfo other = (VCSInfo)aOther;
        // Same four fields as hashCode, keeping the two consistent.
        return Objects.equals(branchName, other.branchName) && Objects.equals(credentials, other.credentials)
                && Objects.equals(gitRef, other.gitRef) && Objects.equals(remoteUrl, other.remoteUrl);
    }

    @Override
    public String toString()
    {
        // branchName is left out of the text, while credentials are printed through their own
        // toString.
        return "VCSInfo [gitRef=" + gitRef + ", remoteUrl=" + remoteUrl + ", credentials=" + credentials + "]";
    }
}
