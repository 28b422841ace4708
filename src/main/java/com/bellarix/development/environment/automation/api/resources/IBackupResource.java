/*
 * Declares the JAX-RS contract for backups under the path "backups": a POST to backups/{backupId}
 * restores the backup whose id is bound from that path segment, and a GET lists the available
 * backups; both answer with JSON and may throw the checked automation exception.
 */
package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.connector.api.models.BackupInfo;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("backups")
public interface IBackupResource {
    @POST
    @Path("{backupId}")
    @Produces(MediaType.APPLICATION_JSON)
    TaskResourceResult restore(@PathParam("backupId") final long aBackUpId)
            throws DevelopmentEnvironmentAutomationException;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<BackupInfo> getBackups() throws DevelopmentEnvironmentAutomationException;
}
