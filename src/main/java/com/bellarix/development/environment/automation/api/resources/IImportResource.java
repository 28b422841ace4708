package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;
import com.bellarix.development.environment.automation.api.models.VCSInfo;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Interface for importing a repository into a workspace
 */
@Path("workspaces")
public interface IImportResource {
	/**
	 * Import the identified Git repository into a workspace.
	 * 
	 * @param aVCSInfo
	 *            Object contain information about the repository that should be imported
	 * @return a task result that can be used to obtain import status.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	TaskResourceResult importProject(VCSInfo aVCSInfo) throws DevelopmentEnvironmentAutomationException;
}
