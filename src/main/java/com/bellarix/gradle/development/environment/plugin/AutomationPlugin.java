/*
 * Registers five configuration extensions on the project under the names planon, git, build,
 * artifactStore and client, so build scripts can fill them in and tasks can look them up by those
 * names.
 */
package com.bellarix.gradle.development.environment.plugin;

import com.bellarix.gradle.development.environment.plugin.extensions.ArtifactStoreExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.BuildExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.ClientExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.GitExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class AutomationPlugin implements Plugin<Project>
{
  @Override
  public void apply(
    Project aProject)
  {
    aProject.getExtensions().create("planon", PlanonExtension.class);
    aProject.getExtensions().create("git", GitExtension.class);
    aProject.getExtensions().create("build", BuildExtension.class);
    aProject.getExtensions().create("artifactStore", ArtifactStoreExtension.class);
    // The extra argument reaches the ClientExtension constructor, which keeps the project for
    // logging and for its build-finished hook.
    aProject.getExtensions().create("client", ClientExtension.class, aProject);
  }
}
