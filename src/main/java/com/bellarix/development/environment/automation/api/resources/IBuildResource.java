package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.BuildInfo;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The interface for building a workspace under the "/workspaces" resource
 *
 * The class path and each method path join, so the build endpoint is
 * "workspaces/{workspaceid}/build"; the path segment is passed unchanged as the workspace id.
 */
@Path("workspaces")
public interface IBuildResource {

	/**
	 * Initiate a build for this workspace
	 * 
	 * @param aWorkspaceId
	 *            The workspace id
	 * @param aBuildInfo
	 *            Information to be included with the build.
	 * @return Task result that can be used to track the result of the build.
	 */
	@Path("{workspaceid}/build")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	TaskResourceResult buildWorkspace(@PathParam("workspaceid") String aWorkspaceId, BuildInfo aBuildInfo)
			throws DevelopmentEnvironmentAutomationException;
}
