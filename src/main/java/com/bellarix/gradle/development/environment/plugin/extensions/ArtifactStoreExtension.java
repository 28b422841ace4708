/*
 * Holds the artifact store's access key and url as set from a build script; nothing assigns
 * defaults, so either stays null until a script sets it.
 */
package com.bellarix.gradle.development.environment.plugin.extensions;

import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;

/**
 * Gradle extension used to configure ArtifactStore details
 */
public class ArtifactStoreExtension
{
  @Input
  @Optional
  private String accessKey;
  @Input
  @Optional
  private String url;

  public String getAccessKey()
  {
    return accessKey;
  }

  public void setAccessKey(
    String aAccessKey)
  {
    accessKey = aAccessKey;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(
    String aUrl)
  {
    url = aUrl;
  }
}
