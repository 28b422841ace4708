package com.bellarix.gradle.development.environment.plugin.extensions;

import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;

/**
 * Gradle extension used to configure the development environment every task talks to
 */
public class PlanonExtension
{
  /**
   * Both values stay null until set. The setters take any value without checks.
   */
  @Input
  @Optional
  private String accessKey;
  @Input
  @Optional
  private String url;

  /**
   * @return the access key sent with every request to the environment
   */
  public String getAccessKey()
  {
    // A key the environment rejects makes the client fail when it is created.
    return accessKey;
  }

  /**
   * @param aAccessKey the access key sent with every request to the environment
   */
  public void setAccessKey(
    String aAccessKey)
  {
    accessKey = aAccessKey;
  }

  /**
   * @return the base url of the environment
   */
  public String getUrl()
  {
    return url;
  }

  /**
   * @param aUrl the base url of the environment
   */
  public void setUrl(
    String aUrl)
  {
    url = aUrl;
  }
}
