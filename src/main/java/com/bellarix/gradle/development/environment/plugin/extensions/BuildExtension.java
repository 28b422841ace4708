/*
 * Holds a build id and a build originator set from a build script, both optional and null until
 * set, and compares instances by those two values.
 */
package com.bellarix.gradle.development.environment.plugin.extensions;

import java.util.Objects;

import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;

/**
 * Gradle extension used to configure Build extension information
 */
public class BuildExtension
{
  @Input
  @Optional
  private String buildId;
  @Input
  @Optional
  private String buildOriginator;

  public String getBuildId()
  {
    return buildId;
  }

  public void setBuildId(
    String aBuildId)
  {
    buildId = aBuildId;
  }

  public String getBuildOriginator()
  {
    return buildOriginator;
  }

  public void setBuildOriginator(
    String aBuildOriginator)
  {
    buildOriginator = aBuildOriginator;
  }

  /**
   * Hashes the same two fields equals compares, so equal instances share a hash code; null fields
   * are allowed.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(buildId, buildOriginator);
  }

  @Override
  public boolean equals(
    Object aOther)
  {
    if (this == aOther)
    {
      return true;
    }
    if (aOther == null)
    {
      return false;
    }
    // getClass comparison, so an instance of a subclass never equals an instance of this class
    // even with the same values.
    if (getClass() != aOther.getClass())
    {
      return false;
    }
    BuildExtension other = (BuildExtension) aOther;
    return Objects.equals(buildId, other.buildId) && Objects.equals(buildOriginator, other.buildOriginator);
  }
}
