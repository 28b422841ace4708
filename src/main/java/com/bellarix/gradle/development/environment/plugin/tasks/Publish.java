/*
 * Asks the environment's publish resource to publish an installed app to an artifact store, then
 * waits for the task it starts. The app uuid comes from the appUuid option or from an app.id file
 * in the id directory. The artifact store URL and access key come from the artifact store
 * extension, with null replaced by an empty string. The completed task's result is converted to
 * PublishResult and written pretty-printed to the output directory. Library, IO and interruption
 * failures are rethrown as GradleException.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationRuntimeException;
import com.bellarix.development.environment.automation.api.models.PublishInfo;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.resources.IPublishResource;
import com.bellarix.development.environment.automation.api.resources.ITaskResource;
import com.bellarix.development.environment.automation.api.results.PublishResult;
import com.bellarix.gradle.development.environment.plugin.extensions.ArtifactStoreExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;
import com.bellarix.gradle.development.environment.plugin.types.TaskType;

import java.io.File;
import java.io.IOException;

import org.gradle.api.GradleException;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;

public class Publish extends DevelopmentEnvironmentAutomationTask {

    /**
     * Null or empty means getAppUuid falls back to the app.id file in the id directory.
     */
    @Option(option = "appUuid", description = "sets the appUuid")
    public String appUuid;
    @Option(option = "outputDir", description = "Set a output directory of automation task.")
    private String outputDir;

    @TaskAction
    public void publishApp() throws GradleException {
        // The output directory is resolved before publishing, so a bad location fails before any
        // remote call.
        File outputDir = setupOutputDir(getOutputDir(), TaskType.PUBLISH);
        logger.quiet("");
        try {
            PlanonExtension planon = getPlanonExtension();
            PublishResult successfulPublishResult = publishToPlanon(planon);
            String prettyJsonResult = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(successfulPublishResult);
            writeInformation(prettyJsonResult, outputDir, TaskType.PUBLISH);

            logger.quiet("");
            logger.quiet("publishApp: Publishing of app [" + getAppUuid() + "] successful.");
        } catch (DevelopmentEnvironmentAutomationRuntimeException | DevelopmentEnvironmentAutomationException | IOException | InterruptedException ex) {
            throw new GradleException("The download resource in development environment automation threw the following exception: ", ex);
        }
    }

    private PublishResult publishToPlanon(PlanonExtension planon) throws DevelopmentEnvironmentAutomationException, InterruptedException {
        IPublishResource resource = getClientExtension().getPublishResource(planon);
        // getAppUuid may read the app.id file here, or throw if neither the option nor the file
        // provides a uuid.
        PublishInfo publishInfo = new PublishInfo(getAppUuid(), calculateArtifactStoreUrl(), calculateArtifactStoreAccessKey());
        logger.quiet("publishApp: Publishing app [" + getAppUuid() + "] from planon environment [" + getPlanonExtension().getUrl() + "] to artifact store [" + getArtifactStoreExtension().getUrl() + "]");
        // The call returns only a task record. Its uuid is polled below until the publish
        // finishes, and that final result is what gets converted.
        TaskResourceResult result = resource.publishApp(publishInfo);
        ITaskResource taskResource = getClientExtension().getTaskResource(planon);
        TaskResourceResult successPublishTaskResult = pollTillCompletion(taskResource, result.getUuid());
        return new ObjectMapper().convertValue(successPublishTaskResult.getResult(), PublishResult.class);
    }

    private String calculateArtifactStoreAccessKey() {
        ArtifactStoreExtension artifactStoreExtension = getArtifactStoreExtension();
        // A missing key becomes an empty string, so PublishInfo is never built with a null key
        // from this method.
        if (artifactStoreExtension.getAccessKey() == null) {
            return "";
        } else {
            return artifactStoreExtension.getAccessKey();
        }
    }

    private String calculateArtifactStoreUrl() {
        ArtifactStoreExtension artifactStoreExtension = getArtifactStoreExtension();
        // A missing URL likewise becomes an empty string. The log line above still prints the
        // extension's raw URL, which may be null.
        if (artifactStoreExtension.getUrl() == null) {
            return "";
        } else {
            return artifactStoreExtension.getUrl();
        }
    }

    @Input
    @Optional
    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    @Input
    @Optional
    public String getAppUuid() {
        if (appUuid == null || appUuid.isEmpty()) {
            File file = getIdDir().toPath().resolve("app.id").toFile();
            if (!file.exists()) {
                throw new GradleException("no app uuid was supplied or could be reused from previous install task. please add the appUuid property, run the install task or use --appUuid=<value>");
            } else {
                // The uuid read from the file is cached in the field, so the several getAppUuid
                // calls in one run read the file and log only once.
                appUuid = readFile(file);
                getProject().getLogger().quiet("No appUuid specified, using the app.uuid file located in /" + getIdDir().getName() + " containing the most recent installed appUuid: [" + appUuid + "]");
            }
        }
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }
}
