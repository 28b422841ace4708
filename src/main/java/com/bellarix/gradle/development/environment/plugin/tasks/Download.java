package com.bellarix.gradle.development.environment.plugin.tasks;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationRuntimeException;
import com.bellarix.development.environment.automation.api.resources.IDownloadResource;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.gradle.api.GradleException;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.TaskAction;

/**
 * The Gradle task that downloads workspaces to a PPK using PDEA
 */
public class Download extends DevelopmentEnvironmentAutomationTask
{
  private final Property<String> workspaceId = getProject().getObjects().property(String.class);

  /**
   * Downloads workspace using PDEA
   *
   * @throws GradleException If an exception occurs during download PPK that needs to be thrown to Gradle
   */
  @TaskAction
  public void downloadWorkspace() throws GradleException
  {
    PlanonExtension planon = getPlanonExtension();
    try
    {
      IDownloadResource proxy = getClientExtension().getDownloadResource(planon);
      // The workspace ID must be set by now; get() throws if no value was given.
      Response response = proxy.downloadPPK(workspaceId.get());
      copyInputStreamToFile(response);
    }
    catch (DevelopmentEnvironmentAutomationRuntimeException | IOException | DevelopmentEnvironmentAutomationException ex)
    {
      // All failures are rethrown as GradleException so the build stops with the cause attached.
      throw new GradleException("The download resource in development environment automation threw the following exception: ", ex);
    }
  }

  /**
   * Downloads the PPK and writes it to {@link org.gradle.api.Project#getBuildDir()}
   * @param response The PDEA API response
   * @throws IOException when the response is invalid
   */
  private void copyInputStreamToFile(Response response) throws IOException
  {
    // Only the first Content-Disposition value is read; a response without that header fails here
    // with a runtime exception, which downloadWorkspace does not wrap.
    String disposition = (String) response.getHeaders().get("Content-Disposition").get(0);
    // Keeps just the filename parameter, with optional quotes dropped, e.g. attachment;
    // filename="ws.ppk" gives ws.ppk; if the pattern does not match, the whole header text is used
    // as the name.
    String fileName = disposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
    // Only the last path element is used so the file stays inside the build directory
    File destinationFile = getProject().getBuildDir().toPath().resolve(new File(fileName).getName()).toFile();
    // Creates missing parent directories and replaces an existing file of the same name.
    FileUtils.copyInputStreamToFile(response.readEntity(InputStream.class),
        destinationFile);
  }

  /**
   * Gets the workspace ID to download
   *
   * @return The workspace ID
   */
  @Input
  public Property<String> getWorkspaceId()
  {
    return this.workspaceId;
  }

  /**
   * Sets the build task to get the workspace ID from
   *
   * @param buildTask The {@link com.bellarix.gradle.development.environment.plugin.tasks.Build} task which gets
   *                  set to depends on from this task
   */
  public void setWorkspaceId(Build buildTask)
  {
    // dependsOn forces Build to run first, because its workspace ID is only known after it has
    // run.
    dependsOn(buildTask);
    this.workspaceId.set(getProject().provider(buildTask::getWorkspaceId));
  }

  /**
   * Sets the import task to get the workspace ID from
   *
   * @param importTask The {@link com.bellarix.gradle.development.environment.plugin.tasks.Import} task which
   *                   gets set to must run after from this task
   */
  public void setWorkspaceId(Import importTask)
  {
    // mustRunAfter only orders the tasks and does not pull Import into the build, so the ID must
    // come from an Import that is scheduled anyway.
    mustRunAfter(importTask);
    this.workspaceId.set(importTask.getWorkspaceId());
  }
}
