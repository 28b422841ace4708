package com.bellarix.gradle.development.environment.plugin.extensions;

import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;

/**
 * Gradle extension used to configure the Git repository that Import brings into a workspace
 */
public class GitExtension
{
  /**
   * Every value starts null and may stay so. The setters take any value, null included, without
   * checks.
   */
  @Input
  @Optional
  private String branchName;
  @Input
  @Optional
  private String gitRef;
  @Input
  @Optional
  private String password;
  @Input
  @Optional
  private String url;
  @Input
  @Optional
  private String username;

  /**
   * @return the branch to import
   */
  public String getBranchName()
  {
    return branchName;
  }

  /**
   * @param aBranchName the branch to import
   */
  public void setBranchName(
    String aBranchName)
  {
    branchName = aBranchName;
  }

  /**
   * @return the git ref to import; it also prefixes a calculated build id
   */
  public String getGitRef()
  {
    // Left null, a calculated build id is only a date and time. Set to main, it is main, a dash,
    // then the date and time.
    return gitRef;
  }

  /**
   * @param aGitRef the git ref to import
   */
  public void setGitRef(
    String aGitRef)
  {
    gitRef = aGitRef;
  }

  /**
   * @return the password of the repository
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * @param aPassword the password of the repository
   */
  public void setPassword(
    String aPassword)
  {
    password = aPassword;
  }

  /**
   * @return the remote url of the repository
   */
  public String getUrl()
  {
    return url;
  }

  /**
   * @param aUrl the remote url of the repository
   */
  public void setUrl(
    String aUrl)
  {
    url = aUrl;
  }

  /**
   * @return the user name of the repository
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * @param aUsername the user name of the repository
   */
  public void setUsername(
    String aUsername)
  {
    username = aUsername;
  }
}
