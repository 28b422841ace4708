/*
 * Connects to a development environment's automation REST API: the constructor probes which of two
 * base paths the server answers on, then each resource getter returns a RESTEasy proxy of one
 * resource interface rooted at url plus that path. One lazily created JAX-RS client is shared by
 * the probes and every proxy, and a request filter adds the access key as an Authorization header
 * to each request it sends. Because the probes run in the constructor, creating an instance
 * already makes network calls and can throw or sleep.
 */
package com.bellarix.development.environment.automation.client;

import com.bellarix.development.environment.automation.api.resources.IBackupResource;
import com.bellarix.development.environment.automation.api.resources.IBuildResource;
import com.bellarix.development.environment.automation.api.resources.IDownloadResource;
import com.bellarix.development.environment.automation.api.resources.IImportResource;
import com.bellarix.development.environment.automation.api.resources.IInstallResource;
import com.bellarix.development.environment.automation.api.resources.IPublishResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;

public class DevelopmentAutomationClient
{
  /**
   * Milliseconds verifyAutomationPath sleeps after the second probe returns 500, before the access
   * key is sent again.
   */
  private static final int ACCESSKEY_THROTTLE_TIMEOUT = 5000;
  public static final String API_PATH = "development.environment/automation/v1/";
  public static final String OLD_API_PATH = "development.environment.automation/v1/";
  /**
  * Duration to wait between health-poll events.
  */
  public static final Duration DURATION_BETWEEN_POLL_EVENTS = Duration.ofMillis(300);
  public static final String LOGOUT_PATH = "logout";
  public static final String AUTHORIZATION = "Authorization";
  public static final String PLANONKEY_ACCESSKEY = "PLANONKEY accesskey=";

  /**
   * Relative task path appended to each base path by verifyAutomationPath; the probe reads only
   * the response status.
   */
  public static final String TASK_UNUSEDUUID = "tasks/20354d7a-e4fe-47af-8ff6-187bca92f3f9";

  /**
   * Stays null until the first getClient call, then reused by every request.
   */
  private Client client;

  private final String accessKey;
  private final String automationPath;
  private final String url;

  public DevelopmentAutomationClient(
    String aUrl,
    String aAccessKey)
  {
    // url and accessKey must be set before verifyAutomationPath runs, since it builds its URIs
    // from url and its requests pass through the filter that reads accessKey.
    url = aUrl;
    accessKey = aAccessKey;
    automationPath = verifyAutomationPath();
  }

  public IImportResource getImportResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IImportResource.class);
  }

  public IInstallResource getInstallResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IInstallResource.class);
  }

  public IBuildResource getBuildResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IBuildResource.class);
  }

  public IDownloadResource getDownloadResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IDownloadResource.class);
  }

  public IPublishResource getPublishResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IPublishResource.class);
  }

  /**
   * @return a proxy of the backup resource under the automation path
   */
  public IBackupResource getBackupResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(IBackupResource.class);
  }


  public ITaskResource getTaskResource()
  {
    URI resourceUri = UriBuilder.fromUri(URI.create(url)).path(automationPath).build();
    return ((ResteasyWebTarget) getClient().target(resourceUri)).proxy(ITaskResource.class);
  }

  /**
   * Builds a RESTEasy client on an Apache HttpClient 4 engine; getClient calls it once and caches
   * the result.
   */
  synchronized Client createClient()
  {
    ApacheHttpClient4Engine engine = new ApacheHttpClient4Engine();

    Client client = new ResteasyClientBuilder().httpEngine(engine).build();

    client.register(new ClientRequestFilter()
    {
      @Override
      public void filter(
        ClientRequestContext aRequestContext)
        throws IOException
      {
        MultivaluedMap<String, Object> headers = aRequestContext.getHeaders();
        // The filter reads the accessKey field at request time, so every call through this client
        // carries PLANONKEY_ACCESSKEY followed by the key.
        headers.add(AUTHORIZATION, PLANONKEY_ACCESSKEY + accessKey);
      }
    });
    return client;
  }

  /**
   * Sends GET requests for TASK_UNUSEDUUID under OLD_API_PATH first and, if needed, under
   * API_PATH, and returns the first base path whose probe answers 500; a 401 on the first probe
   * throws at once, and any status but 500 on the second probe throws. Each call makes one or two
   * requests and may sleep, so calling it again repeats that work.
   */
  public String verifyAutomationPath()
  {
    URI containerURI = UriBuilder.fromUri(URI.create(url))
	    .path(API_PATH)
	    .path(TASK_UNUSEDUUID)
	    .build();

    URI tomcatURI = UriBuilder.fromUri(URI.create(url))
	    .path(OLD_API_PATH)
	    .path(TASK_UNUSEDUUID)
	    .build();

	Response tomcatResponse = getClient().target(tomcatURI).request().buildGet().invoke();
	tomcatResponse.close();

	// The code takes a 500 from the probe as the sign that this path is served.
	if (tomcatResponse.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
	{
	  return OLD_API_PATH;
	}
	else if (tomcatResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
	{
      throw new RuntimeException("Your Planon account linked to the accessKey is unauthorized to access this endpoint. " +
		      "Please ensure you are using a valid access key and/or are using the correct user.");
	}
    else
    {
      // Reached for any status on the old path other than 500 or 401, for example 404.
      Response containerResponse = getClient().target(containerURI).request().buildGet().invoke();

      if (containerResponse.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
      {
        containerResponse.close();

        // Wait before the access key is used again
        try
        {
          Thread.sleep(ACCESSKEY_THROTTLE_TIMEOUT);
        }
        catch (InterruptedException ex)
        {
          throw new RuntimeException(ex);
        }

        return API_PATH;
      }
      else
      {
        containerResponse.close();
	    throw new RuntimeException("Failed to determine valid automation path. " +
		    "please check given url, accessKey and if the Planon environment is online.");
	  }
    }
  }

  /**
   * Lazily creates the shared client; the resource getters and both probes all go through here, so
   * they all send the access-key header.
   */
  public Client getClient()
  {
    if (client == null)
    {
      client = createClient();
    }
    return client;
  }
}
