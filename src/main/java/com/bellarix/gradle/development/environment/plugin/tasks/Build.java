/*
 * Runs a remote workspace build through the automation service and turns its result into local
 * files. buildWorkspace prepares the output directory and starts the build with a build id and an
 * originator. It polls the task resource by the returned UUID until the task completes, unpacks
 * the returned zip bytes into the output directory and writes the result as pretty JSON. Only
 * after those files exist does it fail the Gradle task on a FAILED build status, so logs and
 * reports stay available. On success the artifact path is written as app.path both to the shared
 * latest-id directory and to the output directory.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationRuntimeException;
import com.bellarix.development.environment.automation.api.models.BuildInfo;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.models.TaskStatus;
import com.bellarix.development.environment.automation.api.resources.IBuildResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.api.results.BuildResult;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.file.CopySpec;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;

public class Build extends DevelopmentEnvironmentAutomationTask {

    /**
     * Null or empty means a generated buildResults-<build id> directory under the project build
     * directory is used.
     */
    @Option(option = "outputDir", description = "Set a output directory of automation task.")
    private String outputDir;

    /**
     * Null or empty makes getWorkspaceId read the id left in workspace.id by the import task.
     */
    @Option(option = "workspaceId", description = "Sets the WorkspaceId of the build task.")
    private String workspaceId;

    @TaskAction
    public void buildWorkspace() throws GradleException {
        // Must run before checkTaskFailed, which reads the output directory property this call
        // sets; the returned file is absolute.
        File outputDir = setupOutputDir(getOutputDir(), TaskType.BUILD);
        logger.quiet("");
        PlanonExtension planon = getPlanonExtension();
        try {
            logger.quiet("buildWorkspace: Building workspace [" + getWorkspaceId() + "] at planon environment ["
                    + getPlanonExtension().getUrl() + "]");
            logger.quiet("buildWorkspace: Originator triggering this build: " + calculateBuildOriginator()
                    + " with buildId: " + getBuildId());
            IBuildResource resource = getClientExtension().getBuildResource(planon);
            // getBuildId keeps the first calculated id, so the logged id, the one sent and the
            // output directory's name agree even when the id is timestamp based.
            BuildInfo buildInfo = new BuildInfo(getBuildId(),
                    calculateBuildOriginator());
            // The service answers with a task handle, not the build result; the result arrives
            // only by polling the task resource with this handle's UUID.
            TaskResourceResult executingBuildResult = resource.buildWorkspace(getWorkspaceId(), buildInfo);
            // A task that itself ends FAILED throws a GradleException inside the poll, so a FAILED
            // status reaching checkTaskFailed is a build failure reported inside a completed task.
            BuildResult finishedBuildResult = pollUntilCompletion(executingBuildResult);
            // Unpacking and writing the info file come before checkTaskFailed so a failed build
            // still leaves its logs, reports and JSON result in the output directory.
            unpackResultsToDir(finishedBuildResult, outputDir);
            String prettyJsonResult = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(finishedBuildResult);
            writeInformation(prettyJsonResult, outputDir, TaskType.BUILD);
            checkTaskFailed(finishedBuildResult);
            // An empty string here means no artifact file was unpacked under artifacts/, and that
            // empty string is what gets written to app.path.
            String appPath = calculateAppPath(finishedBuildResult, outputDir);
            logger.quiet("buildWorkspace: Build generated artifact with name: " + finishedBuildResult.getArtifactName() + " at path [" + appPath
                    + "].");
            // Written twice: the latest-id copy is replaced by each later build, while the output
            // directory copy stays with this build's results.
            writeIdToDirectory(appPath, TaskType.BUILD, getIdDir());
            writeIdToDirectory(appPath, TaskType.BUILD, outputDir);
        } catch (DevelopmentEnvironmentAutomationRuntimeException | DevelopmentEnvironmentAutomationException | InterruptedException
                | IOException ex) {
            // Service, interruption and file errors all surface as one GradleException carrying
            // the cause; GradleExceptions thrown inside, such as a failed build, are not in the
            // catch list and pass through unchanged.
            throw new GradleException(
                    "The build or task resource in development environment automation threw the following exception: ", ex);
        }
    }

    /**
     * Expects the unpacked zip to hold the artifact at artifacts/<artifact name>; for example
     * output dir /w/build/buildResults-7 and artifact app.jar give
     * /w/build/buildResults-7/artifacts/app.jar. A missing file yields an empty string rather than
     * an error.
     */
    private String calculateAppPath(BuildResult finishedBuildResult, File outputDir) {
        File generatedAppFile = outputDir.toPath().resolve("artifacts").resolve(finishedBuildResult.getArtifactName()).toFile();
        String appPath = "";
        if (generatedAppFile.exists()) {
            appPath = generatedAppFile.getPath();
        }
        return appPath;
    }

    /**
     * On a FAILED status the artifact name carries the failure kind instead of a file name. Any
     * failure kind other than the three known ones throws with that kind in its message.
     */
    private void checkTaskFailed(BuildResult aFinishedBuildResult) {
        if (aFinishedBuildResult.getBuildStatus().equals(TaskStatus.FAILED)) {
            String failureType = aFinishedBuildResult.getArtifactName();
            String message;
            if (failureType.equals("testFailure")) {
                // Finds the first index.html anywhere under the output directory; without one the
                // message leaves the test reports out.
                File indexHtmlFile = searchFile(getOutputDirectory().get().getAsFile(), "index.html");
                message = "buildWorkspace: Workspace [" + getWorkspaceId() + "] at planon environment [" + getPlanonExtension().getUrl()
                        + "] has failing unit test(s). Please check the logs located in [" + getOutputDirectory().get().getAsFile().getPath()
                        + "]";
                if (indexHtmlFile != null) {
                    // Backslashes become forward slashes so the report path prints the same way on
                    // every platform.
                    message += " and test reports at: [" + indexHtmlFile.getPath().replace("\\", "/") + "]";
                }
            } else if (failureType.equals("compileTestFailure")) {
                message = "buildWorkspace: Workspace [" + getWorkspaceId() + "] at planon environment [" + getPlanonExtension().getUrl()
                        + "] cannot compile the test(s). Please check the logs located in [" + getOutputDirectory().get().getAsFile().getPath()
                        + "]";
            } else if (failureType.equals("compileFailure")) {
                message = "buildWorkspace: Workspace [" + getWorkspaceId() + "] at planon environment [" + getPlanonExtension().getUrl()
                        + "] cannot compile source code. Please check the logs located in [" + getOutputDirectory().get().getAsFile().getPath()
                        + "]";
            } else {
                message = "buildWorkspace: Workspace [" + getWorkspaceId() + "] at planon environment [" + getPlanonExtension().getUrl()
                        + "] failed to build (" + failureType + "). Please check the logs located in [" + getOutputDirectory().get().getAsFile().getPath()
                        + "]";
            }
            throw new GradleException(message);
        }
    }

    /**
     * Depth-first search that returns the first file named exactly search, or null when there is
     * none. Siblings are visited in listFiles order, which is not sorted, so with several matches
     * the winner is not fixed. A plain file passed in is returned itself when its name matches,
     * and directories are never returned even with a matching name.
     */
    public static File searchFile(File file, String search) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                File found = searchFile(f, search);
                if (found != null) {
                    return found;
                }
            }
        } else if (file.getName().equals(search)) {
            return file;
        }
        return null;
    }

    /**
     * The task resource returns the result as an untyped value; Jackson's convertValue maps it
     * onto BuildResult, so its field names must match that class.
     */
    private BuildResult pollUntilCompletion(TaskResourceResult aBuildResult) throws InterruptedException, DevelopmentEnvironmentAutomationException {
        PlanonExtension planon = getPlanonExtension();
        ITaskResource taskResource = getClientExtension().getTaskResource(planon);
        TaskResourceResult buildTaskResult = pollTillCompletion(taskResource, aBuildResult.getUuid());
        return new ObjectMapper().convertValue(buildTaskResult.getResult(), BuildResult.class);
    }

    /**
     * An originator configured in the build extension wins; null or empty falls back to PLUGIN.
     */
    private String calculateBuildOriginator() {
        String buildOriginator = getBuildExtension().getBuildOriginator();
        if (buildOriginator != null && !buildOriginator.isEmpty()) {
            return buildOriginator;
        }
        return "PLUGIN";
    }

    private void unpackResultsToDir(BuildResult aFinishedBuildResult, File aOutputDir) throws IOException, FileNotFoundException {
        // Replace ':' and '/' so the build id can be used in a file name
        String buildId = aFinishedBuildResult.getBuildId().replace(":", "-").replace("/", "-");
        // For example a build id feature/x-12:05 becomes buildresults-feature-x-12-05.zip in the
        // project build directory.
        String buildResultsZipName = "buildresults-" + buildId + ".zip";
        File buildResultsZip = getOrCreateBuildDir().toPath().resolve(buildResultsZipName).toFile();
        // The bytes go to a real file because Gradle's zipTree reads from a file; the stream below
        // replaces any earlier content of a same-named zip.
        buildResultsZip.createNewFile();
        try (OutputStream os = new FileOutputStream(buildResultsZip)) {
            os.write(aFinishedBuildResult.getBuildResults());
        }
        // Copies every entry of the zip, empty directories included, into the output directory
        // given to this method.
        getProject().copy(new Action<CopySpec>() {
            @Override
            public void execute(CopySpec copySpec) {
                copySpec.from(getProject().zipTree(buildResultsZip));
                copySpec.into(aOutputDir);
                copySpec.setIncludeEmptyDirs(true);
            }
        });
        logger.quiet("");
        logger.quiet("buildWorkspace: Build finished with status: " + aFinishedBuildResult.getBuildStatus().getCode() + " ("
                + aFinishedBuildResult.getBuildStatus().getDescription() + ")");
        // A zip that can't be removed is left behind; the unpacked results are what the task uses.
        buildResultsZip.delete();
    }

    @Input
    @Optional
    public String getWorkspaceId() {
        // A missing or empty id is resolved once and cached in the field, so the file is read and
        // the message logged only on the first call.
        if (workspaceId == null || workspaceId.isEmpty()) {
            File file = getIdDir().toPath().resolve("workspace.id").toFile();
            if (file.exists()) {
                // The whole file content becomes the id, untrimmed.
                workspaceId = readFile(file);
                getProject().getLogger()
                        .quiet("No workspaceId specified, using the workspace.id file in /" + getIdDir().getName()
                                + " containing the most recent imported workspaceId [" + workspaceId + "]");
            } else {
                // Throws rather than returning null, so the build request is never sent without a
                // workspace id.
                throw new GradleException("no workspaceId was supplied or could be reused from previous import task. "
                        + "Please add the workspaceId property, run the import task or use --workspaceId=<value>");
            }
        }
        return workspaceId;
    }

    public void setWorkspaceId(String aWorkspaceId) {
        workspaceId = aWorkspaceId;
    }

    @Input
    @Optional
    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String aOutputDir) {
        outputDir = aOutputDir;
    }
}
