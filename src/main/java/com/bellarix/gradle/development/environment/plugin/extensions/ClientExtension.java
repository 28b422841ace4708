/*
 * Gives Gradle tasks access to the automation API of the environment a PlanonExtension names. Each
 * method taking a PlanonExtension first calls initAutomationClient, which builds one
 * DevelopmentAutomationClient on the first call and keeps it; building it probes the server and
 * registers a build-finished hook that logs out and closes the shared client. Resource getters
 * hand out proxies from that client, pollHealth reuses its JAX-RS client to wait for the
 * environment, and getAutomationPath runs the path probe again.
 */
package com.bellarix.gradle.development.environment.plugin.extensions;

import com.bellarix.development.environment.automation.api.resources.IBackupResource;
import com.bellarix.development.environment.automation.api.resources.IBuildResource;
import com.bellarix.development.environment.automation.api.resources.IDownloadResource;
import com.bellarix.development.environment.automation.api.resources.IImportResource;
import com.bellarix.development.environment.automation.api.resources.IInstallResource;
import com.bellarix.development.environment.automation.api.resources.IPublishResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.client.DevelopmentAutomationClient;
import com.bellarix.gradle.development.environment.plugin.Constants;

import java.net.URI;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.gradle.BuildResult;
import org.gradle.api.Project;

public class ClientExtension
{

  /**
   * Null until the first method taking a PlanonExtension runs; afterwards shared by all of them.
   */
  private DevelopmentAutomationClient automationClient;

  private final Project project;

  public ClientExtension(
    Project aProject)
  {
    project = aProject;
  }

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
   * @return the backup resource of the environment the extension names
   */
  public IBackupResource getBackupResource(
    PlanonExtension aPlanonExtension)
  {
    initAutomationClient(aPlanonExtension);

    return automationClient.getBackupResource();
  }

  /**
   * Polls the environment's url until it answers OK; a refused connection or another status
   * means it is not back yet.
   *
   * @return false when the poll cycles ran out first
   */
  public boolean pollHealth(
    PlanonExtension aPlanonExtension)
    throws InterruptedException
  {
    // Same client as the resource proxies, so each poll also carries the access-key header.
    Client client = getClient(aPlanonExtension);
    // With 40 cycles and 3000 ms between them the loop sleeps up to 40 × 3 s = 120 s before
    // returning false, plus request time; it also sleeps after the last failed cycle.
    for (int cycle = 0; cycle < Constants.MAXIMUM_POLL_CYCLES_BEFORE_ENVIRONMENT_DOWN; cycle++)
    {
      try
      {
        // Closed at once: the single-connection engine refuses the next request while one is open.
        Response response = client.target(aPlanonExtension.getUrl()).request().get();
        response.close();
        // Compares the reason phrase, not the status code: a reason phrase of OK ends the loop,
        // anything else moves on to the next cycle.
        if (Constants.HTTP_STATUS_OK.equals(response.getStatusInfo().getReasonPhrase()))
        {
          return true;
        }
      }
      catch (ProcessingException ex)
      {
        project.getLogger().info("Environment " + aPlanonExtension.getUrl() + " is not reachable yet: " + ex.getMessage());
      }
      Thread.sleep(Constants.DURATION_BETWEEN_POLL_EVENTS.toMillis());
    }
    return false;
  }

  /**
   * Registers a build-finished hook that calls the logout endpoint with the same client, so the
   * server session ends after the build whatever its result, and then closes the client.
   */
  private void logoutAfterGradleBuild(
    PlanonExtension aPlanonExtension,
    DevelopmentAutomationClient aAutomationClient)
  {
    // Registered once per created automation client and runs after the build ends, whether it
    // succeeded or failed.
    project.getGradle().buildFinished((BuildResult buildResult) ->
                                      {
                                        URI resourceUri = UriBuilder.fromUri(URI.create(aPlanonExtension.getUrl()))
                                                                    .path(DevelopmentAutomationClient.LOGOUT_PATH)
                                                                    .build();

                                        Client client = aAutomationClient.getClient();
                                        if (client == null)
                                        {
                                          project.getLogger().lifecycle("WIKKA");
                                        }
                                        // Sent through the shared client so it carries the
                                        // access-key header; the client is closed right after, so
                                        // no later request can use it.
                                        client.target(resourceUri).request().get().close();
                                        client.close();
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
    // Uses automationClient without initializing it, so a method taking a PlanonExtension must
    // have run first; each call repeats the probe requests and the possible 5 s wait.
    return automationClient.verifyAutomationPath();
  }

  private DevelopmentAutomationClient createAutomationClient(
    PlanonExtension aPlanonExtension)
  {
    // The constructor probes the server and may throw; then no hook is registered and
    // automationClient stays null, so the next call tries again.
    DevelopmentAutomationClient developmentAutomationClient =
      new DevelopmentAutomationClient(aPlanonExtension.getUrl(), aPlanonExtension.getAccessKey());
    logoutAfterGradleBuild(aPlanonExtension, developmentAutomationClient);

    return developmentAutomationClient;
  }

  private void initAutomationClient(
    PlanonExtension aPlanonExtension)
  {
    // Only the first PlanonExtension counts: later calls with another extension keep the client
    // built from the first url and access key.
    if (automationClient == null)
    {
      automationClient = createAutomationClient(aPlanonExtension);
    }
  }
}
