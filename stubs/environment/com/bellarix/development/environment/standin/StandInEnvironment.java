/*
 * Stand-in for the remote development environment, which can't be had here: a plain local server,
 * not the real host program, that answers the automation API calls the plugin makes so that every
 * task can run on this machine. It is not part of the plugin jar.
 */
package com.bellarix.development.environment.standin;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.AppResourceResult;
import com.bellarix.development.environment.automation.api.models.BuildInfo;
import com.bellarix.development.environment.automation.api.models.ModuleSettings;
import com.bellarix.development.environment.automation.api.models.PublishInfo;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.models.TaskStatus;
import com.bellarix.development.environment.automation.api.models.VCSInfo;
import com.bellarix.development.environment.automation.api.resources.IBackupResource;
import com.bellarix.development.environment.automation.api.resources.IBuildResource;
import com.bellarix.development.environment.automation.api.resources.IDownloadResource;
import com.bellarix.development.environment.automation.api.resources.IImportResource;
import com.bellarix.development.environment.automation.api.resources.IInstallResource;
import com.bellarix.development.environment.automation.api.resources.IPublishResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.api.results.ArtifactResult;
import com.bellarix.development.environment.automation.api.results.BuildResult;
import com.bellarix.development.environment.automation.api.results.ImportResult;
import com.bellarix.development.environment.automation.api.results.InstallResult;
import com.bellarix.development.environment.automation.api.results.PublishResult;
import com.bellarix.development.environment.automation.client.DevelopmentAutomationClient;
import com.bellarix.development.environment.connector.api.models.BackupInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.jboss.resteasy.plugins.server.sun.http.HttpContextBuilder;
import org.jboss.resteasy.spi.NoLogWebApplicationException;

/**
 * Serves the project's resource interfaces under one of the two layouts the client probes, the
 * environment's own health check and logout beside them, and prints each request with its outcome.
 * Started as: StandInEnvironment [port] [accessKey] [old]
 */
public class StandInEnvironment
{
  /**
   * Port the stand-in listens on when none is given.
   */
  public static final int DEFAULT_PORT = 8089;
  /**
   * Access key the stand-in accepts when none is given.
   */
  public static final String DEFAULT_ACCESS_KEY = "local-key";
  private static final String DESCRIPTOR = "descriptor.properties";

  private final Map<String, TaskResourceResult> tasks = new ConcurrentHashMap<>();
  private final Map<String, VCSInfo> workspaces = new ConcurrentHashMap<>();
  private final Map<String, Integer> builds = new ConcurrentHashMap<>();
  private final Map<String, InstallResult> apps = new ConcurrentHashMap<>();
  private final List<String> log = new ArrayList<>();
  private final HttpServer server;
  private int checksUntilHealthy;
  private String outcome = "";

  /**
   * Starts the stand-in on localhost.
   *
   * @param aPort the port, 0 for a free one
   * @param aAccessKey the only access key it accepts
   * @param aOldLayout serves the automation API under the older of the two layouts
   * @throws IOException when the port can't be bound
   */
  public StandInEnvironment(
    int aPort,
    String aAccessKey,
    boolean aOldLayout)
    throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
    Filter filter = new Filter()
    {
      @Override
      public void doFilter(
        HttpExchange aExchange,
        Chain aChain)
        throws IOException
      {
        // Held from before the answer is sent until its line is logged, so getLog sees every answer.
        synchronized (log)
        {
          String authorization = aExchange.getRequestHeaders().getFirst(DevelopmentAutomationClient.AUTHORIZATION);
          if ((DevelopmentAutomationClient.PLANONKEY_ACCESSKEY + aAccessKey).equals(authorization))
          {
            aChain.doFilter(aExchange);
          }
          else
          {
            aExchange.sendResponseHeaders(401, -1);
            aExchange.close();
          }
          String line = aExchange.getRequestMethod() + " " + aExchange.getRequestURI() + " -> " + aExchange.getResponseCode() + outcome;
          outcome = "";
          log.add(line);
          System.out.println(line);
        }
      }

      @Override
      public String description()
      {
        return "access key check and request log";
      }
    };
    HttpContextBuilder api = new HttpContextBuilder();
    api.setPath("/" + (aOldLayout ? DevelopmentAutomationClient.OLD_API_PATH : DevelopmentAutomationClient.API_PATH));
    api.getDeployment().getResources().addAll(List.of(new Imports(), new Builds(), new Downloads(), new Apps(), new Publishing(), new Tasks(), new Backups()));
    api.bind(server).getFilters().add(filter);
    server.createContext("/", this::serveEnvironment).getFilters().add(filter);
    server.start();
  }

  /**
   * Starts the stand-in from the command line.
   *
   * @param aArgs port, access key, and "old" for the older layout; each optional
   * @throws IOException when the port can't be bound
   */
  public static void main(
    String[] aArgs)
    throws IOException
  {
    int port = aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : DEFAULT_PORT;
    String accessKey = aArgs.length > 1 ? aArgs[1] : DEFAULT_ACCESS_KEY;
    boolean oldLayout = aArgs.length > 2 && "old".equals(aArgs[2]);
    StandInEnvironment environment = new StandInEnvironment(port, accessKey, oldLayout);
    System.out.println("Stand-in environment at " + environment.getUrl() + " under "
      + (oldLayout ? DevelopmentAutomationClient.OLD_API_PATH : DevelopmentAutomationClient.API_PATH));
  }

  /**
   * @return the environment's own url
   */
  public String getUrl()
  {
    return "http://localhost:" + server.getAddress().getPort() + "/";
  }

  /**
   * @return the lines printed so far, one a request
   */
  public List<String> getLog()
  {
    synchronized (log)
    {
      return new ArrayList<>(log);
    }
  }

  /**
   * Stops listening.
   */
  public void stop()
  {
    server.stop(0);
  }

  /**
   * The environment's own url answers the health check, non-OK while a restore is under way, and
   * its logout; anything else outside the automation API is unknown.
   */
  private void serveEnvironment(
    HttpExchange aExchange)
    throws IOException
  {
    String path = aExchange.getRequestURI().getPath();
    int status = 404;
    if ("/".equals(path))
    {
      status = checksUntilHealthy > 0 ? 503 : 200;
      checksUntilHealthy = Math.max(0, checksUntilHealthy - 1);
    }
    else if (("/" + DevelopmentAutomationClient.LOGOUT_PATH).equals(path))
    {
      status = 200;
    }
    aExchange.sendResponseHeaders(status, -1);
    aExchange.close();
  }

  /**
   * Records a task that has already ended, as every task here ends as soon as it is posted.
   */
  private TaskResourceResult endTask(
    TaskStatus aStatus,
    Object aResult,
    String aErrorMessage)
  {
    TaskResourceResult task = new TaskResourceResult(UUID.randomUUID(), aStatus, aResult, aErrorMessage);
    tasks.put(task.getUuid().toString(), task);
    outcome = " task " + task.getUuid() + " " + aStatus.getDescription() + (aErrorMessage == null ? "" : ": " + aErrorMessage);
    return task;
  }

  /**
   * The app takes its name from the repository's last path segment and its partner identifier from
   * the segment before it; each build raises the minor version.
   */
  private Properties describeApp(
    String aWorkspaceId)
  {
    String[] segments = workspaces.get(aWorkspaceId).getRemoteUrl().replaceFirst("\\.git$", "").split("/");
    Properties descriptor = new Properties();
    descriptor.setProperty("name", segments[segments.length - 1]);
    descriptor.setProperty("partnerIdentifier", segments.length > 1 ? segments[segments.length - 2] : "local");
    descriptor.setProperty("version", "1." + builds.getOrDefault(aWorkspaceId, 0) + ".0");
    return descriptor;
  }

  private byte[] packPPK(
    String aWorkspaceId)
    throws IOException
  {
    ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
    describeApp(aWorkspaceId).store(descriptor, "app descriptor");
    return zip(Map.of(DESCRIPTOR, descriptor.toByteArray()));
  }

  private static byte[] zip(
    Map<String, byte[]> aEntries)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes))
    {
      for (Map.Entry<String, byte[]> entry : aEntries.entrySet())
      {
        zip.putNextEntry(new ZipEntry(entry.getKey()));
        zip.write(entry.getValue());
      }
    }
    return bytes.toByteArray();
  }

  /**
   * @return the PPK's descriptor, empty when the upload is no PPK
   */
  private static Properties readDescriptor(
    InputStream aUpload)
    throws IOException
  {
    Properties descriptor = new Properties();
    try (ZipInputStream zip = new ZipInputStream(aUpload))
    {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
      {
        if (DESCRIPTOR.equals(entry.getName()))
        {
          descriptor.load(zip);
        }
      }
    }
    return descriptor;
  }

  private String appName(
    String aWorkspaceId)
  {
    return describeApp(aWorkspaceId).getProperty("name");
  }

  private class Imports implements IImportResource
  {
    @Override
    public TaskResourceResult importProject(
      VCSInfo aVCSInfo)
    {
      String workspaceId = UUID.randomUUID().toString();
      workspaces.put(workspaceId, aVCSInfo);
      return endTask(TaskStatus.COMPLETED, new ImportResult(workspaceId, aVCSInfo.getGitRef(), Instant.now().toString()), null);
    }
  }

  private class Builds implements IBuildResource
  {
    @Override
    public TaskResourceResult buildWorkspace(
      String aWorkspaceId,
      BuildInfo aBuildInfo)
      throws DevelopmentEnvironmentAutomationException
    {
      if (!workspaces.containsKey(aWorkspaceId))
      {
        return endTask(TaskStatus.FAILED, null, "Workspace [" + aWorkspaceId + "] does not exist on this environment");
      }
      builds.merge(aWorkspaceId, 1, Integer::sum);
      String artifactName = appName(aWorkspaceId) + ".ppk";
      try
      {
        Map<String, byte[]> results = new LinkedHashMap<>();
        results.put("artifacts/" + artifactName, packPPK(aWorkspaceId));
        results.put("build.log", ("Built " + artifactName + " " + describeApp(aWorkspaceId).getProperty("version") + " for "
          + aBuildInfo.getBuildOriginator() + " as " + aBuildInfo.getBuildId() + "\n").getBytes(StandardCharsets.UTF_8));
        return endTask(TaskStatus.COMPLETED, new BuildResult(aWorkspaceId, aBuildInfo.getBuildOriginator(), aBuildInfo.getBuildId(),
          TaskStatus.COMPLETED, artifactName, Instant.now().toString(), zip(results)), null);
      }
      catch (IOException ex)
      {
        throw new DevelopmentEnvironmentAutomationException(ex);
      }
    }
  }

  private class Downloads implements IDownloadResource
  {
    @Override
    public Response downloadPPK(
      String aWorkspaceId)
      throws DevelopmentEnvironmentAutomationException
    {
      if (!workspaces.containsKey(aWorkspaceId))
      {
        return Response.status(Response.Status.NOT_FOUND).build();
      }
      try
      {
        return Response.ok(packPPK(aWorkspaceId), MediaType.APPLICATION_OCTET_STREAM_TYPE)
                       .header("Content-Disposition", "attachment; filename=\"" + appName(aWorkspaceId) + ".ppk\"")
                       .build();
      }
      catch (IOException ex)
      {
        throw new DevelopmentEnvironmentAutomationException(ex);
      }
    }
  }

  private class Apps implements IInstallResource
  {
    @Override
    public TaskResourceResult installPPK(
      MultipartFormDataInput aInput)
      throws DevelopmentEnvironmentAutomationException
    {
      try
      {
        Properties descriptor = readDescriptor(aInput.getFormDataPart("app", InputStream.class, null));
        String name = descriptor.getProperty("name");
        if (name == null)
        {
          return endTask(TaskStatus.FAILED, null, "The uploaded app is no PPK");
        }
        String version = descriptor.getProperty("version");
        List<String> installResults = new ArrayList<>();
        installResults.add("Uploaded " + name + " " + version);
        installResults.add("Installed " + name + " " + version);
        if (aInput.getFormDataMap().containsKey("settings"))
        {
          for (ModuleSettings moduleSettings : aInput.getFormDataPart("settings", ModuleSettings[].class, ModuleSettings[].class))
          {
            installResults.add("Applied settings " + moduleSettings.getSettings() + " to module " + moduleSettings.getModuleName());
          }
        }
        installResults.add("Activated " + name + " " + version);
        InstallResult app = new InstallResult(UUID.randomUUID().toString(), descriptor.getProperty("partnerIdentifier"), name,
          version, "Installed", true, false, installResults);
        apps.put(app.getUuid(), app);
        return endTask(TaskStatus.COMPLETED, app, null);
      }
      catch (IOException ex)
      {
        return endTask(TaskStatus.FAILED, null, "The uploaded app could not be read: " + ex.getMessage());
      }
    }

    @Override
    public AppResourceResult get(
      String aPartnerIdentifier,
      String aAppName)
    {
      // Not called by the plugin.
      throw new NotFoundException();
    }
  }

  private class Publishing implements IPublishResource
  {
    @Override
    public TaskResourceResult publishApp(
      PublishInfo aPublishInfo)
    {
      InstallResult app = apps.get(aPublishInfo.getAppUuid());
      if (app == null)
      {
        return endTask(TaskStatus.FAILED, null, "App [" + aPublishInfo.getAppUuid() + "] is not installed on this environment");
      }
      if (aPublishInfo.getUrl().isEmpty())
      {
        return endTask(TaskStatus.FAILED, null, "No artifact store url was given");
      }
      String[] version = app.getVersion().split("\\.");
      ArtifactResult artifact = new ArtifactResult(Integer.valueOf(version[0]), Integer.valueOf(version[1]),
        Integer.valueOf(version[2]), null, "Published");
      ObjectNode result = new ObjectMapper().valueToTree(new PublishResult(app.getUuid(), app.getName(), artifact));
      // On the wire the artifact goes under "artifact", the key PublishResult reads it by.
      result.set("artifact", result.remove("publishedArtifact"));
      return endTask(TaskStatus.COMPLETED, result, null);
    }
  }

  private class Tasks implements ITaskResource
  {
    @Override
    public TaskResourceResult get(
      String aTaskUUID)
    {
      TaskResourceResult task = tasks.get(aTaskUUID);
      if (task == null)
      {
        // An unknown task answers 500: the client's layout probe relies on it.
        throw new NoLogWebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
      }
      return task;
    }
  }

  private class Backups implements IBackupResource
  {
    @Override
    public TaskResourceResult restore(
      long aBackUpId)
    {
      // The environment restarts: its health check fails once before it is OK again.
      checksUntilHealthy = 1;
      return endTask(TaskStatus.COMPLETED, null, null);
    }

    @Override
    public List<BackupInfo> getBackups()
    {
      // Not called by the plugin.
      throw new NotFoundException();
    }
  }
}
