/*
 * Applies the plugin by id to a fresh project before each test, points its extensions at one
 * environment shared by the whole class, and runs task actions directly through run rather than a
 * task graph. Tasks hand ids to later tasks through files under build/latest-id, so tests chain
 * import, build, install and publish in that order and read their results under build/. The
 * environment's log and state build up across tests, so log assertions look only at its tail or at
 * lines added after a recorded size.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellarix.development.environment.automation.api.models.TaskStatus;
import com.bellarix.development.environment.standin.StandInEnvironment;
import com.bellarix.gradle.development.environment.plugin.extensions.ArtifactStoreExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.BuildExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.GitExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.gradle.BuildResult;
import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.GradleInternal;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applies the plugin as a build script does and runs its tasks against the stand-in environment,
 * served under the older layout so that the client's probe does not wait.
 */
class AutomationTasksTest {

    /**
     * Must equal the key the environment was started with; its filter answers 401 to any other
     * key.
     */
    private static final String ACCESS_KEY = "test-key";
    /**
     * Static and started once, so workspaces, apps, tasks and log lines from earlier tests are
     * still there in later ones.
     */
    private static StandInEnvironment environment;

    /**
     * A new directory for each test, so latest-id files written by one test are never seen by
     * another.
     */
    @TempDir
    Path projectDir;
    private Project project;

    @BeforeAll
    static void startEnvironment() throws IOException {
        // Port 0 binds a free port; true serves the older layout.
        environment = new StandInEnvironment(0, ACCESS_KEY, true);
    }

    @AfterAll
    static void stopEnvironment() {
        environment.stop();
    }

    @BeforeEach
    void applyPlugin() {
        project = ProjectBuilder.builder().withProjectDir(projectDir.toFile()).build();
        // Applying by id must come first: getByType below throws unless the plugin has registered
        // each extension.
        project.getPluginManager().apply("com.bellarix.development.environment");
        PlanonExtension planon = project.getExtensions().getByType(PlanonExtension.class);
        planon.setUrl(environment.getUrl());
        planon.setAccessKey(ACCESS_KEY);
        GitExtension git = project.getExtensions().getByType(GitExtension.class);
        // The environment names the app after the last url segment and takes the partner
        // identifier from the one before, giving hello-app and acme, which later assertions
        // expect.
        git.setUrl("https://git.example.com/acme/hello-app.git");
        // The git ref prefixes a calculated build id, which is why build.log reads "as main-...".
        git.setGitRef("main");
        git.setBranchName("main");
        project.getExtensions().getByType(ArtifactStoreExtension.class).setUrl("https://artifacts.example.com");
    }

    private Import runImport() {
        // Creating a second task with the same name throws, so each helper runs at most once per
        // test.
        Import importTask = project.getTasks().create("importWorkspace", Import.class);
        // Relative to build/, so results land in build/import.
        importTask.setOutputDir("import");
        run(importTask);
        return importTask;
    }

    private void runImportAndBuild() {
        runImport();
        // No workspace id is set, so Build must take the one Import left in
        // latest-id/workspace.id.
        Build build = project.getTasks().create("buildWorkspace", Build.class);
        build.setOutputDir("build-results");
        run(build);
    }

    private void runInstall(String aSettings) {
        Install install = project.getTasks().create("installApp", Install.class);
        install.setOutputDir("install");
        // A null argument leaves the settings unset.
        install.setAppSettings(aSettings);
        run(install);
    }

    @Test
    void importRecordsTheWorkspaceId() throws IOException {
        Import importTask = runImport();

        // latest-id holds the id for later tasks; the task's output dir keeps its own copy.
        String workspaceId = read("latest-id/workspace.id");
        assertEquals(importTask.getWorkspaceId().get(), workspaceId);
        assertEquals(workspaceId, read("import/workspace.id"));
        // The info file is pretty-printed JSON, hence the spaces around the colon.
        assertTrue(read("import/import.info").contains("\"workspaceId\" : \"" + workspaceId + "\""));
    }

    @Test
    void buildUnpacksItsArtifactsAndRecordsTheAppPath() throws IOException {
        runImportAndBuild();

        // The zipped build results are unpacked under the output dir; the environment puts the PPK
        // under artifacts/.
        Path ppk = projectDir.resolve("build/build-results/artifacts/hello-app.ppk");
        assertTrue(Files.isRegularFile(ppk));
        // PLUGIN is the originator the task sends; the first build of a workspace raises the
        // version from 1.0.0 to 1.1.0.
        assertTrue(read("build-results/build.log").startsWith("Built hello-app.ppk 1.1.0 for PLUGIN as main-"));
        assertTrue(read("build-results/build.info").contains("\"artifactName\" : \"hello-app.ppk\""));
        // app.path is what Install falls back to when no appPath is given.
        assertEquals(ppk.toString(), read("latest-id/app.path"));
    }

    @Test
    void downloadWiredFromBuildSavesThePPK() throws IOException {
        // Wired before anything ran, as a build script does: the id is read when Download runs.
        Import importTask = project.getTasks().create("importWorkspace", Import.class);
        Build build = project.getTasks().create("buildWorkspace", Build.class);
        Download download = project.getTasks().create("downloadWorkspace", Download.class);
        // Passing the Build task rather than an id defers the lookup until Download runs, after
        // Build has finished.
        download.setWorkspaceId(build);
        run(importTask, build, download);

        // Saved under build/ with the name from the environment's Content-Disposition header.
        try (ZipFile ppk = new ZipFile(projectDir.resolve("build/hello-app.ppk").toFile())) {
            assertTrue(new String(ppk.getInputStream(ppk.getEntry("descriptor.properties")).readAllBytes()).contains("version=1.1.0"));
        }
    }

    @Test
    void installRecordsTheInstalledAppWithItsSettings() throws IOException {
        runImportAndBuild();
        // Each element names a module and its settings; the environment logs one "Applied
        // settings" line per element.
        runInstall("[{\"moduleName\":\"core\",\"settings\":{\"mode\":\"fast\"}}]");

        String appId = read("latest-id/app.id");
        assertEquals(appId, read("install/app.id"));
        String info = read("install/install.info");
        assertTrue(info.contains("\"uuid\" : \"" + appId + "\""));
        assertTrue(info.contains("\"partnerIdentifier\" : \"acme\""));
        // Upload and install come first, then one line per module's settings, then activation.
        assertEquals(List.of("Uploaded hello-app 1.1.0", "Installed hello-app 1.1.0",
                "Applied settings {\"mode\":\"fast\"} to module core", "Activated hello-app 1.1.0"),
                Files.readAllLines(projectDir.resolve("build/install/install.log")));
    }

    @Test
    void publishRecordsThePublishedArtifact() throws IOException {
        runImportAndBuild();
        runInstall(null);
        Publish publish = project.getTasks().create("publishApp", Publish.class);
        publish.setOutputDir("publish");
        run(publish);

        String info = read("publish/publish.info");
        // Publish must find the app uuid that Install left in latest-id/app.id.
        assertTrue(info.contains("\"appUUID\" : \"" + read("latest-id/app.id") + "\""));
        // Whitespace is stripped because the JSON is pretty-printed; version 1.1.0 is split into
        // major, minor and bugfix.
        assertTrue(info.replaceAll("\\s", "").contains("\"publishedArtifact\":{\"majorVersion\":1,\"minorVersion\":1,\"bugfixVersion\":0"));
    }

    @Test
    void restoreBackupReturnsOnceTheEnvironmentIsHealthyAgain() {
        RestoreBackup restore = project.getTasks().create("restoreBackup", RestoreBackup.class);
        // Needs no earlier task; the environment accepts any backup id.
        restore.setBackupId(3);
        run(restore);

        List<String> log = environment.getLog();
        // Restoring makes the environment fail one health check, so the restore call sits third
        // from the end, before a 503 and then a 200; the task returns only after the 200.
        assertTrue(log.get(log.size() - 3).startsWith("POST /development.environment.automation/v1/backups/3 -> 200"));
        assertEquals(List.of("GET / -> 503", "GET / -> 200"), log.subList(log.size() - 2, log.size()));
    }

    @Test
    void logoutFollowsTheFinishedBuild() {
        runImport();
        ((GradleInternal) project.getGradle()).getBuildListenerBroadcaster().buildFinished(new BuildResult(project.getGradle(), null));

        List<String> log = environment.getLog();
        assertEquals("GET /logout -> 200", log.get(log.size() - 1));
    }

    @Test
    void aTaskThatFailsOnTheServerFailsWithItsErrorMessage() {
        Build build = project.getTasks().create("buildWorkspace", Build.class);
        // This id was never imported, so the environment ends the task FAILED and the task's
        // exception carries that message.
        build.setWorkspaceId("missing");

        GradleException failure = assertThrows(GradleException.class, () -> run(build));
        assertTrue(failure.getMessage().endsWith("has FAILED. Received the following errorMessage: Workspace [missing] does not exist on this environment"));
    }

    @Test
    void idsNotGivenAndNotLeftByAnEarlierTaskFail() {
        // Each task runs with no id given, and the new temp dir holds no latest-id file to reuse.
        assertEquals("no workspaceId was supplied or could be reused from previous import task. "
                + "Please add the workspaceId property, run the import task or use --workspaceId=<value>",
                assertThrows(GradleException.class, () -> run(project.getTasks().create("buildWorkspace", Build.class))).getMessage());
        assertTrue(assertThrows(GradleException.class, () -> run(project.getTasks().create("installApp", Install.class)))
                .getMessage().startsWith("No appPath was supplied or could be reused from previous build task."));
        assertTrue(assertThrows(GradleException.class, () -> run(project.getTasks().create("publishApp", Publish.class)))
                .getMessage().startsWith("no app uuid was supplied or could be reused from previous install task."));
    }

    @Test
    void appSettingsMustBeAnArrayOfModulesWithSettings() throws IOException {
        Install install = project.getTasks().create("installApp", Install.class);
        assertTrue(install.isValidAppSettingsJSON("[{\"moduleName\":\"m\",\"settings\":{}}]"));
        assertTrue(install.isValidAppSettingsJSON("[]"));
        // A bare object, an element without settings and non-JSON all fail: the value must be an
        // array of objects with both fields.
        assertFalse(install.isValidAppSettingsJSON("{\"moduleName\":\"m\",\"settings\":{}}"));
        assertFalse(install.isValidAppSettingsJSON("[{\"moduleName\":\"m\"}]"));
        assertFalse(install.isValidAppSettingsJSON("not json"));

        // A one-byte file gives the task an app path, so only the settings are left to fail.
        Path app = Files.write(projectDir.resolve("app.ppk"), new byte[] {1});
        install.setAppPath(app.toString());
        install.setAppSettings("[{\"settings\":{}}]");
        // The log is shared, so only lines added after this size belong to this run; none may
        // reach /apps.
        int before = environment.getLog().size();
        GradleException failure = assertThrows(GradleException.class, () -> run(install));
        assertTrue(failure.getMessage().startsWith("App settings is not in the correct json format"));
        assertTrue(environment.getLog().subList(before, environment.getLog().size()).stream().noneMatch(line -> line.contains("/apps ")));
    }

    @Test
    void buildIdIsTheGivenIdElseTheGitRefWithATimestampElseATimestamp() {
        Build build = project.getTasks().create("buildWorkspace", Build.class);
        BuildExtension buildExtension = project.getExtensions().getByType(BuildExtension.class);
        buildExtension.setBuildId("release-7");
        // A non-empty build id is used as given.
        assertEquals("release-7", build.calculateBuildId());

        buildExtension.setBuildId("");
        // An empty id counts as unset: the git ref plus "-" and a timestamp is used.
        assertTrue(build.calculateBuildId().matches("main-\\d{4}-\\d{2}-\\d{2} [\\d:.]+"));

        project.getExtensions().getByType(GitExtension.class).setGitRef(null);
        // With no git ref either, only the timestamp is left.
        assertTrue(build.calculateBuildId().matches("\\d{4}-\\d{2}-\\d{2} [\\d:.]+"));
    }

    @Test
    void statusAndTypeNeedTheirCodeAndDescriptionToMatch() {
        assertEquals(TaskStatus.COMPLETED, TaskStatus.forValues(1, "Completed"));
        // Code 1 is COMPLETED, so a mismatched description gives null rather than a status.
        assertNull(TaskStatus.forValues(1, "Failed"));
        assertEquals(TaskType.BUILD, TaskType.forValues(1, "build"));
        assertNull(TaskType.forValues(1, "install"));
    }

    /**
     * Runs each task's actions in the order given, with no dependency resolution; exceptions reach
     * the caller, so assertThrows can see them.
     */
    private static void run(Task... aTasks) {
        for (Task task : aTasks) {
            for (Action<? super Task> action : task.getActions()) {
                action.execute(task);
            }
        }
    }

    private String read(String aPath) throws IOException {
        // Every task writes under the project's build directory.
        return Files.readString(projectDir.resolve("build").resolve(aPath));
    }
}
