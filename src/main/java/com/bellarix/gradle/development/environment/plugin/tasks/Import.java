/*
 * Imports a git repository into the remote environment and records the resulting workspace id.
 * importWorkspace prepares the output directory and sends the git extension's url, ref, branch and
 * credentials to the import resource. It polls the returned task until it completes and maps the
 * result onto ImportResult. The workspace id is then kept in the workspaceId property and written
 * as workspace.id to the shared latest-id directory, where the build task picks it up when given
 * no id. It is also written to the output directory, beside a pretty JSON info file.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.models.VCSCredentials;
import com.bellarix.development.environment.automation.api.models.VCSInfo;
import com.bellarix.development.environment.automation.api.resources.IImportResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.api.results.ImportResult;
import com.bellarix.gradle.development.environment.plugin.extensions.GitExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.File;
import java.io.IOException;

import org.gradle.api.GradleException;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;

public class Import extends DevelopmentEnvironmentAutomationTask {

  private final Property<String> workspaceId = getProject().getObjects().property(String.class);

  /**
   * Null or empty means a generated importResults-<build id> directory under the project build
   * directory.
   */
  @Input
  @Optional
  private String outputDir;

  @TaskAction
  public void importWorkspace() throws GradleException {
    PlanonExtension planon = getPlanonExtension();
    try {
      // An invalid path throws a GradleException here, which is not in the catch list and reaches
      // Gradle unchanged.
      File genOutputDir = setupOutputDir(getOutputDir(), TaskType.IMPORT);
      logger.quiet("");
      logger.quiet("importWorkspace: Importing repository [" + getGitExtension().getUrl() + "] into planon environment ["
          + getPlanonExtension().getUrl() + "]");
      IImportResource importResource = getClientExtension().getImportResource(planon);
      TaskResourceResult importTaskResult = importProject(importResource);
      ITaskResource taskResource = getClientExtension().getTaskResource(planon);
      // A FAILED import task throws a GradleException from the poll, so nothing below runs and no
      // workspace.id is written.
      TaskResourceResult successImportTaskResult = pollTillCompletion(taskResource, importTaskResult.getUuid());
      ImportResult importResult = new ObjectMapper().convertValue(successImportTaskResult.getResult(), ImportResult.class);
      getProject().getLogger().quiet("");
      getProject().getLogger()
          .quiet("importWorkspace: Import finished successfully, recieved workspaceid [" + importResult.getWorkspaceId() + "]");
      workspaceId.set(importResult.getWorkspaceId());
      // Replaces the id left by any earlier import, so the next build without an explicit id uses
      // this workspace.
      writeIdToDirectory(importResult.getWorkspaceId(), TaskType.IMPORT, this.getIdDir());
      writeIdToDirectory(importResult.getWorkspaceId(), TaskType.IMPORT, genOutputDir);
      String prettyJsonResult = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(importResult);
      writeInformation(prettyJsonResult, genOutputDir, TaskType.IMPORT);
    } catch (DevelopmentEnvironmentAutomationException | InterruptedException | IOException ex) {
      throw new GradleException("The import or task resource in development environment automation threw the following exception: ", ex);
    }
  }

  /**
   * Builds the request only from the git extension: url, git ref, branch name, and the username
   * and password pair.
   */
  private TaskResourceResult importProject(IImportResource aResource) throws DevelopmentEnvironmentAutomationException {
    GitExtension git = getGitExtension();
    VCSCredentials credentials = new VCSCredentials(git.getUsername(), git.getPassword());
    VCSInfo vcsInformation = new VCSInfo(git.getUrl(), git.getGitRef(), git.getBranchName(), credentials);
    return aResource.importProject(vcsInformation);
  }

  @Internal
  public Property<String> getWorkspaceId() {
    return this.workspaceId;
  }

  public String getOutputDir() {
    return outputDir;
  }

  @Option(option = "outputDir", description = "Set a output directory of automation task.")
  public void setOutputDir(String aOutputDir) {
    this.outputDir = aOutputDir;
  }
}
