package com.bellarix.development.environment.automation.api.results;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Import Result represents the returned status of the import job
 * 
 */
public class ImportResult implements ITaskResult {
	/**
	 * Every field is a String taken unchanged from the JSON; a missing key leaves it null.
	 */
	private final String gitRef;
	private final String timeStamp;
	private final String workspaceId;
	
	/**
	 * JsonCreator tells Jackson to build the object through this constructor, since the fields are
	 * final and there are no setters.
	 */
	@JsonCreator
	public ImportResult(@JsonProperty("workspaceId") String aWorkspaceId, @JsonProperty("gitRef") String aGitRef,
			@JsonProperty("timeStamp") String aTimeStamp) {
		workspaceId = aWorkspaceId;
		gitRef = aGitRef;
		timeStamp = aTimeStamp;
	}

	/**
	 * @return returns the timeStamp that represents when the operation was
	 *         completed.
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return the gitRef returned by the import process
	 */
	public String getGitRef() {
		return gitRef;
	}

	/**
	 * 
	 * @return the workspaceId associated with the import
	 */
	public String getWorkspaceId() {
		return workspaceId;
	}
}
