package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.PublishInfo;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Publishing has its own "publish" root rather than sitting under a workspace, so the request body
 * alone says what to publish.
 */
@Path("publish")
public interface IPublishResource {
	
	/**
	 * Publish the app.
	 * 
	 * @param aPublishInfo
	 *            Information about the version(s) to publish
	 * @return a task result that can be used to track the publish
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	TaskResourceResult publishApp(PublishInfo aPublishInfo) throws DevelopmentEnvironmentAutomationException;
}
