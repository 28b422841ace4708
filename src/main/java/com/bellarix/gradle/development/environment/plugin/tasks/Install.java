/*
 * Uploads a packaged app file as multipart form data to the automation "apps" endpoint of the
 * configured environment, waits for the task that the upload starts, and records the outcome. The
 * task action resolves the app file from the appPath option or from an app.path file in the id
 * directory. It posts the file, with optional JSON settings that are checked first, then polls the
 * task resource until completion and converts its result to an InstallResult. The returned uuid is
 * written to both the id directory and the output directory, followed by the pretty-printed result
 * and the install log lines. Library, IO and interruption failures are rethrown as GradleException
 * so the build fails.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationRuntimeException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.api.results.InstallResult;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.gradle.api.GradleException;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;

public class Install extends DevelopmentEnvironmentAutomationTask {

    /**
     * Null or empty means getAppPath falls back to the app.path file in the id directory.
     */
    @Option(option = "appPath", description = "Set app path for app to install.")
    private String appPath;

    /**
     * Null or empty installs the app without settings. Any other value must pass
     * isValidAppSettingsJSON, or the upload is aborted.
     */
    @Option(option = "appSettings", description = "Set app settings for app.")
    private String appSettings;

    @Input
    @Optional
    private String outputDir;

    @TaskAction
    public void installApp() throws GradleException {
        // The output directory is resolved before any upload, so a bad output location fails the
        // task before the environment is contacted.
        File outputDir = setupOutputDir(getOutputDir(), TaskType.INSTALL);
        logger.quiet("");

        try {
            File appFile = findAppFile();
            getProject().getLogger().quiet("installApp: Installing app [" + appFile.getName() + "] at planon environment [" + getPlanonExtension().getUrl() + "]");
            InstallResult installResult = installApp(appFile);
            // The same uuid goes to the id directory as well as this run's output directory, so it
            // is also kept outside this run's output.
            writeIdToDirectory(installResult.getUuid(), TaskType.INSTALL, getIdDir());
            writeIdToDirectory(installResult.getUuid(), TaskType.INSTALL, outputDir);
            String prettyJsonResult = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(installResult);
            writeInformation(prettyJsonResult, outputDir, TaskType.INSTALL);
            writeLogsToFile(installResult.getInstallResults(), outputDir);
            getProject().getLogger().quiet("");
            getProject().getLogger().quiet("installApp: App[" + installResult.getUuid() + "] with name:" + appFile.getName() + " & partner identifier: " + installResult.getPartnerIdentifier() + " successfully installed.");
        } catch (DevelopmentEnvironmentAutomationRuntimeException | DevelopmentEnvironmentAutomationException | IOException | InterruptedException ex) {
            throw new GradleException("The download resource in development environment automation threw the following exception: ", ex);
        }
    }

    private void writeLogsToFile(List<String> logs, File outputDir) throws IOException {
        // The file name is the task description, the separator and the log suffix joined, placed
        // directly inside the output directory.
        File file = outputDir.toPath().resolve(TaskType.INSTALL.getDescription() + FILE_SEPERATOR + LOG_SUFFIX).toFile();
        // createNewFile only reports whether the file was new, and the FileWriter below truncates
        // an existing file anyway, so a rerun overwrites the old log.
        file.createNewFile();
        try (FileWriter fileWriter = new FileWriter(file)) {
            for (String log : logs) {
                fileWriter.write(log + "\n");
                // Flushing after each line keeps the lines already written on disk if a later
                // write fails.
                fileWriter.flush();
            }
        }
    }

    private InstallResult installApp(File appFile) throws InterruptedException, DevelopmentEnvironmentAutomationException, IOException {
        PlanonExtension planon = getPlanonExtension();
        Client client = getClientExtension().getClient(planon);
        MultipartFormDataOutput formData = new MultipartFormDataOutput();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(appFile);
        } catch (FileNotFoundException ex) {
            throw new GradleException("Given app file: " + appFile.getName() + "could not be found.", ex);
        }
        // The stream is attached rather than read here, so it must stay open until the post has
        // sent the body. That is why it is only closed in the finally block.
        formData.addFormData("app", fileInputStream, MediaType.APPLICATION_OCTET_STREAM_TYPE);

        Response installAppResponse;
        try {
            // Settings are checked before the request is built, so invalid JSON aborts without
            // contacting the server. The finally block still closes the stream.
            if (appSettings != null && !appSettings.isEmpty()) {
                if (isValidAppSettingsJSON(appSettings)) {
                    formData.addFormData("settings", appSettings, MediaType.APPLICATION_JSON_TYPE);
                } else {
                    throw new GradleException("App settings is not in the correct json format ([{\"moduleName\": \" \",\"settings\": { }}]). Cannot install app with settings in planon.");
                }
            }
            // The URI is the environment base URL followed by the automation path and then "apps",
            // each appended as a path segment by UriBuilder.
            URI resourceUri = UriBuilder
                    .fromUri(URI.create(planon.getUrl()))
                    .path(getClientExtension().getAutomationPath())
                    .path("apps")
                    .build();
            installAppResponse = client
                    .target(resourceUri)
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .post(Entity.entity(formData, MediaType.MULTIPART_FORM_DATA_TYPE));
        } finally {
            fileInputStream.close();
        }
        // Any status outside 2xx fails the task, for example 400 or 500. The response body is read
        // as text so the server's message appears in the error.
        if (installAppResponse.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            throw new GradleException("installApp: Uploading app [" + appFile.getName() + "] failed with status " + installAppResponse.getStatus()
                    + ": " + installAppResponse.readEntity(String.class));
        }

        // A successful response only carries a task record. Its uuid is polled until the task
        // completes, and the final result holds the install details.
        TaskResourceResult installTaskResult = installAppResponse.readEntity(TaskResourceResult.class);
        ITaskResource taskResource = getClientExtension().getTaskResource(planon);
        TaskResourceResult successInstallTaskResult = pollTillCompletion(taskResource, installTaskResult.getUuid());
        // The completed task's result is generic, so Jackson maps it field by field onto
        // InstallResult.
        return new ObjectMapper().convertValue(successInstallTaskResult.getResult(), InstallResult.class);
    }

    private File findAppFile() {
        File ppk = new File(getAppPath());
        // Only existence is checked, so a directory at that path also passes here and then fails
        // when it is opened as a stream.
        if (!ppk.exists()) {
            throw new GradleException("No ppk found at given path: " + appPath + ". Make sure to build the workspace, this generates a ppk in the \\artifacts folder of your build outputDir.");
        }
        return ppk;
    }

    // Valid settings are a JSON array whose entries each have a "moduleName" and a "settings" field.
    public boolean isValidAppSettingsJSON(String json) {
        // Validity starts true and is cleared by any failing case. For example,
        // [{"moduleName":"m","settings":{}}] stays true, {} is false because it is not an array,
        // and [] is true because there are no entries to check.
        boolean valid = true;
        try {
			JsonNode node = new ObjectMapper().readTree(json);
			if (node.isArray()) {
				for (JsonNode objNode : node) {
					// Jackson's get returns null only for an absent field, so an entry with
					// "settings": null still counts as present.
					if (objNode.get("settings") == null || objNode.get("moduleName") == null) {
						valid = false;
					}
				}
			} else {
				valid = false;
			}
        } catch (Exception e) {
            // Malformed JSON makes readTree throw, and that is reported as invalid rather than as
            // an error.
            valid = false;
        }
        return valid;
    }

    @Input
    @Optional
    public String getAppPath() {
        if (appPath == null || appPath.isEmpty()) {
            File file = getIdDir().toPath().resolve("app.path").toFile();
            if (!file.exists()) {
                throw new GradleException("No appPath was supplied or could be reused from previous build task. Please add the appPath property, run the build task or use --appPath=<value>");
            } else {
                // The value read from the file is stored in the field, so later calls return it
                // without reading the file or logging again.
                appPath = readFile(file);
                getProject().getLogger().quiet("No appPath specified, using the app.path file in /" + getIdDir().getName() + " containing the most recent path to build app  [" + appPath + "]");
            }
        }
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    @Input
    @Optional
    public String getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(String appSettings) {
        this.appSettings = appSettings;
    }

    public String getOutputDir() {
        return outputDir;
    }

    @Option(option = "outputDir", description = "Set a output directory of automation task.")
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }
}
