package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Long-running operations return a TaskResourceResult; this endpoint is how callers poll it again
 * by the uuid it carries.
 */
@Path("tasks")
public interface ITaskResource {

	/**
	 * Get the latest info for a given task
	 * 
	 * @param aTaskUUID
	 *            the id of the task
	 * @return the latest info for the given task
	 */
	@Path("{uuid}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	TaskResourceResult get(@PathParam("uuid") String aTaskUUID) throws DevelopmentEnvironmentAutomationException;
}
