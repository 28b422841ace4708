/*
 * Holds one build job in final fields, filled by Jackson through the @JsonProperty-annotated
 * constructor and typed as an ITaskResult. It carries the built artifact bytes alongside
 * identifying strings and a TaskStatus. equals, hashCode and toString read the byte array through
 * Arrays helpers, so two results whose distinct arrays hold equal bytes still match.
 */
package com.bellarix.development.environment.automation.api.results;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellarix.development.environment.automation.api.models.TaskStatus;

import java.util.Arrays;
import java.util.Objects;

/**
 * Build Results include information about a particular build job.
 *
 */
public class BuildResult implements ITaskResult {
	/**
	 * The constructor stores the array it receives and getBuildResults returns that same
	 * reference, not a copy.
	 */
	private final byte[] buildResults;
	private final String artifactName;
	private final String buildId;
	private final String buildOriginator;
	private final String timeStamp;
	private final String workspaceId;
	private final TaskStatus buildStatus;

	/**
	 * The parameter order differs from the field order; Jackson matches by property name, but
	 * direct callers must follow the parameter list: workspaceId, buildOriginator, buildId,
	 * buildStatus, artifactName, timeStamp, buildResults.
	 */
	public BuildResult(@JsonProperty("workspaceId") String aWorkspaceId,
			@JsonProperty("buildOriginator") String aBuildOriginator, @JsonProperty("buildId") String aBuildId,
			@JsonProperty("buildStatus") TaskStatus aBuildStatus, @JsonProperty("artifactName") String aArtifactName,
			@JsonProperty("timeStamp") String aTimeStamp,
			@JsonProperty("buildResults") byte[] aBuildResults) {
		buildStatus = aBuildStatus;
		buildResults = aBuildResults;
		timeStamp = aTimeStamp;
		workspaceId = aWorkspaceId;
		buildOriginator = aBuildOriginator;
		buildId = aBuildId;
		artifactName = aArtifactName;
	}

	/**
	 * @return The name of the built artifact.
	 */
	public String getArtifactName() {
		return artifactName;
	}

	/**
	 * @return Status of the build task.
	 */
	public TaskStatus getBuildStatus() {
		return buildStatus;
	}

	/**
	 * @return The identifier associated with the build.
	 */
	public String getBuildId() {
		return buildId;
	}

	/**
	 * @return The originator of this build.
	 */
	public String getBuildOriginator() {
		return buildOriginator;
	}

	/**
	 * @return When the build was started
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	public String getWorkspaceId() {
		return workspaceId;
	}

	/**
	 * @return The built artifact content.
	 */
	public byte[] getBuildResults() {
		return buildResults;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The array's content hash A and the remaining fields' hash F are mixed with the
		// multiplier 31, giving 31 * (31 + A) + F.
		result = prime * result + Arrays.hashCode(buildResults);
		result = prime * result
				+ Objects.hash(artifactName, buildId, buildOriginator, buildStatus, timeStamp, workspaceId);
		return result;
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther)
			return true;
		if (aOther == null)
			return false;
		if (getClass() != aOther.getClass())
			return false;
		BuildResult other = (BuildResult) aOther;
		// buildStatus is compared by reference with ==, the bytes with Arrays.equals, and the
		// other fields with Objects.equals, which treats two nulls as equal.
		return Objects.equals(artifactName, other.artifactName) && Objects.equals(buildId, other.buildId)
				&& Objects.equals(buildOriginator, other.buildOriginator)
				&& Arrays.equals(buildResults, other.buildResults) && buildStatus == other.buildStatus
				&& Objects.equals(timeStamp, other.timeStamp) && Objects.equals(workspaceId, other.workspaceId);
	}

	@Override
	public String toString() {
		// Arrays.toString prints every byte, so the string grows with the artifact size.
		return "BuildResult [buildResults=" + Arrays.toString(buildResults) + ", artifactName=" + artifactName
				+ ", buildId=" + buildId + ", buildOriginator=" + buildOriginator + ", timeStamp=" + timeStamp
				+ ", workspaceId=" + workspaceId + ", buildStatus=" + buildStatus + "]";
	}

}
