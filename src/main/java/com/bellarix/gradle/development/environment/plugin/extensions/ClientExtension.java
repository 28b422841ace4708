package com.bellarix.gradle.development.environment.plugin.extensions;

import com.bellarix.development.environment.automation.api.resources.IBuildResource;
import com.bellarix.development.environment.automation.api.resources.IDownloadResource;
import com.bellarix.development.environment.automation.api.resources.IImportResource;
import com.bellarix.development.environment.automation.api.resources.IInstallResource;
import com.bellarix.development.environment.automation.api.resources.IPublishResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.client.DevelopmentAutomationClient;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.UriBuilder;

import org.gradle.BuildResult;
import org.gradle.api.Project;

/**
 * Holds one automation client per project, created on the first resource request and reused for
 * all later ones.
 */
public class ClientExtension
{

  private DevelopmentAutomationClient automationClient;

  private final Project project;

  public ClientExtension(
    Project aProject)
  {
    project = aProject;
  }

  /**
   * The extension passed on the first call fixes the url and access key; later arguments are
   * ignored once the client exists.
   */
  public IImportResource getImportResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getImportResource();
  }

  public IBuildResource getBuildResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getBuildResource();
  }

  public IInstallResource getInstallResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getInstallResource();
  }

  public IDownloadResource getDownloadResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getDownloadResource();
  }

  public IPublishResource getPublishResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getPublishResource();
  }

  public ITaskResource getTaskResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getTaskResource();
  }

  /**
   * Registers a build-finished hook that calls the logout endpoint with the same client, so the
   * server session ends after the build whatever its result.
   */
  private void logoutAfterGradleBuild(
    PlanonExtension aPlanonExtension,
    DevelopmentAutomationClient aAutomationClient)
  {
    project.getGradle().buildFinished((BuildResult buildResult) ->
                                      {
                                        // Logout sits directly under the base url, not under the
                                        // automation path.
                                        URI resourceUri = UriBuilder.fromUri(URI.create(aPlanonExtension.getUrl()))
                                                                    .path(DevelopmentAutomationClient.LOGOUT_PATH)
                                                                    .build();

                                        Client client = aAutomationClient.getClient();
                                        if (client == null)
                                        {
                                          project.getLogger().lifecycle("WIKKA");
                                        }
                                        client.target(resourceUri).request().get();
                                      });
  }

  public Client getClient(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);
    return automationClient.getClient();
  }

  /**
   * Checks both the tomcat and the container paths
   * @return valid automationPath
   */
  public String getAutomationPath()
  {
    return automationClient.verifyAutomationPath();
  }

  private DevelopmentAutomationClient createAutomationClient(
    PlanonExtension aPlanonExtension)
  {
    DevelopmentAutomationClient developmentAutomationClient =
      new DevelopmentAutomationClient(aPlanonExtension.getUrl(), aPlanonExtension.getAccessKey());
    // Logout is registered once per client because the client itself is created only once.
    logoutAfterGradleBuild(aPlanonExtension, developmentAutomationClient);

    return developmentAutomationClient;
  }

  private void initAutomationClient(
    PlanonExtension aPlanonExtension)
  {
    if (automationClient == null)
    {
      automationClient = createAutomationClient(aPlanonExtension);
    }
  }
}
