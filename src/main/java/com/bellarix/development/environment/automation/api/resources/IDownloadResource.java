/*
 * Declares a JAX-RS GET endpoint at workspaces/{workspaceid}/download that passes the path segment
 * to downloadPPK as the workspace id and returns a raw Response.
 */
package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("workspaces")
public interface IDownloadResource {

	@Path("{workspaceid}/download")
	@GET
	Response downloadPPK(@PathParam("workspaceid") String aWorkspaceId)
			throws DevelopmentEnvironmentAutomationException;

}
