/*
 * Declares JAX-RS endpoints under "apps". A POST accepts a multipart or JSON upload and returns a
 * task result for the queued install. A GET looks up one app by partner identifier and app name.
 */
package com.bellarix.development.environment.automation.api.resources;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.models.AppResourceResult;
import com.bellarix.development.environment.automation.api.models.TaskResourceResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@Path("apps")
public interface IInstallResource {

	/**
	 * @param aInput
	 *            the multipart upload to install
	 * @return the task id of our newly queued install
	 * @throws DevelopmentEnvironmentAutomationException
	 *             when the install cannot be started
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({ MediaType.MULTIPART_FORM_DATA, MediaType.APPLICATION_JSON })
	TaskResourceResult installPPK(MultipartFormDataInput aInput) throws DevelopmentEnvironmentAutomationException;

	@Path("{partnerIdentifier}/{appName}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	AppResourceResult get(@PathParam("partnerIdentifier") String aPartnerIdentifier,
			@PathParam("appName") String aAppName) throws DevelopmentEnvironmentAutomationException;
}
