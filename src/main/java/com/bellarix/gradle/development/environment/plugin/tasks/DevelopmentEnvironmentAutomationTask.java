/*
 * Shared base for the plugin's tasks that drive the remote automation service. It resolves the
 * project's extensions, decides per task an output directory under the project build directory,
 * keeps one build id per task instance, and polls a service task until it completes or fails.
 * Results are recorded as small id files in a shared latest-id directory, which lets one task read
 * what another wrote, such as the build task reading the workspace id written by import. They are
 * also recorded as <task description>.info files in the output directory. setupOutputDir must run
 * before anything reads getOutputDirectory.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.models.TaskStatus;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.gradle.development.environment.plugin.Constants;
import com.bellarix.gradle.development.environment.plugin.extensions.ArtifactStoreExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.BuildExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.ClientExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.GitExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.UUID;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.logging.Logger;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.Nested;

abstract class DevelopmentEnvironmentAutomationTask extends DefaultTask {

    protected static final String INFORMATION_SUFFIX = "info";
    protected static final String LOG_SUFFIX = "log";
    /**
     * Joins the task description and INFORMATION_SUFFIX into info file names.
     */
    protected static final String FILE_SEPERATOR = ".";

    /**
     * The project's logger, taken once at construction; quiet level messages appear at Gradle's
     * default log level.
     */
    protected final Logger logger;

    @Internal
    private final DirectoryProperty outputDirectory;

    /**
     * Null until getIdDir resolves it for the first time.
     */
    @Internal
    private File idDir;

    /**
     * Cached by getBuildId so every later read in the same task sees one value.
     */
    @Internal
    private String buildId;

    protected DevelopmentEnvironmentAutomationTask() {
        super();

        logger = getProject().getLogger();
        outputDirectory = getProject().getObjects().directoryProperty();
    }

    /**
     * Resolves build/latest-id once per task instance, creating it if needed; getOrCreateBuildDir
     * runs first because mkdir creates only the last path element.
     */
    public File getIdDir() {
        if (idDir == null) {
            File file = getOrCreateBuildDir().toPath().resolve("latest-id").toFile();
            if (!file.exists()) {
                file.mkdir();
            }
            this.idDir = file;
        }
        return idDir;
    }

    /**
     * Uses mkdir, so only the build directory itself is created, not any missing parents.
     */
    @Internal
    public File getOrCreateBuildDir() {
        File buildDir = getProject().getBuildDir();
        if (!buildDir.exists()) {
            buildDir.mkdir();
        }
        return buildDir;
    }

    /**
     * The first call fixes the id; without caching, a timestamp based id would differ between the
     * output directory name and the id sent to the service.
     */
    public String getBuildId() {
        if (this.buildId == null) {
            this.buildId = calculateBuildId();
        }
        return this.buildId;
    }

    /**
     * Queries the task by UUID until it reaches COMPLETED, which is returned as is, or FAILED,
     * which becomes a GradleException with the service's error message. Any other status waits
     * Constants.DURATION_BETWEEN_POLL_EVENTS and tries again, with no cap on attempts or total
     * time.
     */
    protected TaskResourceResult pollTillCompletion(ITaskResource aTaskResource, UUID aUuid)
            throws InterruptedException, DevelopmentEnvironmentAutomationException {
        while (true) {
            // Checked before each request so an interrupt set between polls stops the loop; an
            // interrupt during the sleep surfaces as InterruptedException instead.
            if (Thread.currentThread().isInterrupted()) {
                throw new GradleException("Thread for polling task is interupted.");
            }
            TaskResourceResult taskResult = aTaskResource.get(aUuid.toString());
            if (taskResult.getStatus() == TaskStatus.COMPLETED) {
                return taskResult;
            }
            if (taskResult.getStatus() == TaskStatus.FAILED) {
                throw new GradleException("The polled task with UUID: " + aUuid + " has " + TaskStatus.FAILED
                        + ". Received the following errorMessage: " + taskResult.getErrorMessage());
            }
            Thread.sleep(Constants.DURATION_BETWEEN_POLL_EVENTS.toMillis());
        }
    }

    /**
     * Chooses, in order, the build id configured in the build extension, the git ref plus a
     * timestamp, or the timestamp alone. Timestamp text contains spaces and colons, e.g.
     * 12:05:33.1, which is why callers replace ':' before using the id in a path.
     */
    protected String calculateBuildId() {
        BuildExtension build = getBuildExtension();
        GitExtension git = getGitExtension();
        if (build.getBuildId() != null && !build.getBuildId().isEmpty()) {
            return build.getBuildId();
        }
        String gitRef = git.getGitRef();
        if (gitRef != null && !gitRef.isEmpty()) {
            return gitRef + "-" + new Timestamp(System.currentTimeMillis());
        }
        return new Timestamp(System.currentTimeMillis()).toString();
    }

    /**
     * Returns the whole file decoded as US-ASCII, without trimming; read failures become a
     * GradleException naming the absolute path.
     */
    protected String readFile(File aFile) {
        try {
            return Files.readString(aFile.toPath(), StandardCharsets.US_ASCII);
        } catch (IOException ex) {
            throw new GradleException("File: " + aFile.getAbsolutePath() + " could not be read.", ex);
        }
    }

    @Nested
    public ArtifactStoreExtension getArtifactStoreExtension() {
        return getProject().getExtensions().getByType(ArtifactStoreExtension.class);
    }

    @Nested
    public PlanonExtension getPlanonExtension() {
        return getProject().getExtensions().getByType(PlanonExtension.class);
    }

    @Nested
    public GitExtension getGitExtension() {
        return getProject().getExtensions().getByType(GitExtension.class);
    }

    @Nested
    public BuildExtension getBuildExtension() {
        return getProject().getExtensions().getByType(BuildExtension.class);
    }

    @Internal
    public ClientExtension getClientExtension() {
        return getProject().getExtensions().getByType(ClientExtension.class);
    }

    /**
     * The file name comes from the task type: app.path, workspace.id, app.id, testapp.id or
     * publish.id. Earlier content is replaced by aId; the method returns true or throws, never
     * false.
     */
    protected boolean writeIdToDirectory(String aId, TaskType aTaskType, File aDir) {
        File file;
        switch (aTaskType) {
            case BUILD:
                file = aDir.toPath().resolve("app.path").toFile();
                break;
            case IMPORT:
                file = aDir.toPath().resolve("workspace.id").toFile();
                break;
            case INSTALL:
                file = aDir.toPath().resolve("app.id").toFile();
                break;
            case INTEGRATIONTEST:
                file = aDir.toPath().resolve("testapp.id").toFile();
                break;
            case PUBLISH:
                file = aDir.toPath().resolve("publish.id").toFile();
                break;
            default:
                throw new GradleException("tasktype not found.");
        }

        try {
            file.createNewFile();
            // FileWriter truncates the file, so createNewFile is not needed for correctness.
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.write(aId);
            }
            return true;
        } catch (IOException ex) {
            throw new GradleException("could not write to file at path: " + file.getAbsolutePath(), ex);
        }
    }

    /**
     * A null or empty path picks the generated <buildDir>/<kind>Results-<id> path. Either way the
     * property is set, the directory is created with its parents, and its absolute file is
     * returned.
     */
    public File setupOutputDir(String aPath, TaskType aTaskType) {
        if (aPath == null || aPath.isEmpty()) {
            String custom = generateCustomOutputDir(aTaskType);
            logger.quiet("No outputDir specified, creating custom output directory in /build directory at path: [" + custom + "]");
            setOutputDirectory(custom);
        } else {
            logger.quiet("Creating output directory at path: [" + aPath + "]");
            setOutputDirectory(aPath);
        }
        File outputDirFile = outputDirectory.get().getAsFile();
        if (!outputDirFile.exists()) {
            outputDirFile.mkdirs();
        }
        return outputDirFile.getAbsoluteFile();
    }

    /**
     * Writes result to <description>.info in the output directory, replacing earlier content; each
     * listed task type uses the same pattern and only an unlisted type throws.
     */
    protected void writeInformation(String result, File aOutputDir, TaskType aTaskType) {
        File file;
        switch (aTaskType) {
            case BUILD:
                file = aOutputDir.toPath().resolve(TaskType.BUILD.getDescription() + FILE_SEPERATOR + INFORMATION_SUFFIX).toFile();
                break;
            case IMPORT:
                file = aOutputDir.toPath().resolve(TaskType.IMPORT.getDescription() + FILE_SEPERATOR + INFORMATION_SUFFIX).toFile();
                break;
            case INSTALL:
                file = aOutputDir.toPath().resolve(TaskType.INSTALL.getDescription() + FILE_SEPERATOR + INFORMATION_SUFFIX).toFile();
                break;
            case INTEGRATIONTEST:
                file = aOutputDir.toPath().resolve(TaskType.INTEGRATIONTEST.getDescription() + FILE_SEPERATOR + INFORMATION_SUFFIX).toFile();
                break;
            case PUBLISH:
                file = aOutputDir.toPath().resolve(TaskType.PUBLISH.getDescription() + FILE_SEPERATOR + INFORMATION_SUFFIX).toFile();
                break;
            default:
                throw new GradleException("tasktype not found.");
        }

        try {
            file.createNewFile();
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.write(result);
            }
        } catch (IOException ex) {
            throw new GradleException("could not write to file at path: " + file.getAbsolutePath(), ex);
        }
    }

    /**
     * For example BUILD with build id feature/x-12:05 gives
     * <buildDir>/buildResults-feature-x-12-05 as an absolute path.
     */
    public String generateCustomOutputDir(TaskType aTaskType) {
        // Replace ':' and '/' so the build id can be used in a directory name
        String buildId = getBuildId().replace(":", "-").replace("/", "-");
        String outputDirName;
        switch (aTaskType) {
            case BUILD:
                outputDirName = "buildResults-" + buildId;
                break;
            case IMPORT:
                outputDirName = "importResults-" + buildId;
                break;
            case INSTALL:
                outputDirName = "installResults-" + buildId;
                break;
            case INTEGRATIONTEST:
                outputDirName = "integrationTestResults-" + buildId;
                break;
            case PUBLISH:
                outputDirName = "publishResults-" + buildId;
                break;
            default:
                throw new GradleException("taskStatus not found.");
        }
        return getOrCreateBuildDir().toPath().resolve(outputDirName).toFile().getAbsolutePath();
    }

    public DirectoryProperty getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * Invalid paths throw here before anything is created; valid ones are resolved against the
     * project build directory.
     */
    public void setOutputDirectory(String aPath) {
        if (isValidPath(aPath)) {
            DirectoryProperty buildDirectory = getProject().getLayout().getBuildDirectory();
            outputDirectory.set(buildDirectory.dir(aPath));
        } else {
            throw new GradleException("Given outputDir path: [" + aPath + "] is invalid. Cannot create output directory.");
        }
    }

    /**
     * Only checks that the platform can parse the string as a path, with null counting as invalid;
     * it does not check that the path exists or is writable.
     */
    public static boolean isValidPath(String path) {
        try {
            Paths.get(path);
        } catch (InvalidPathException | NullPointerException ex) {
            return false;
        }
        return true;
    }
}
