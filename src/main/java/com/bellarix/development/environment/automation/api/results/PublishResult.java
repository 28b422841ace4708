/*
 * Describes one publish job: the app's UUID and name, plus an ArtifactResult for the published
 * version, read from JSON through the annotated constructor. Equality and hashing cover all three
 * fields and rely on ArtifactResult's own field-by-field equals and hashCode.
 */
package com.bellarix.development.environment.automation.api.results;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Publishing Results include information about a particular publish job.
 *
 */
public class PublishResult {
	private final ArtifactResult publishedArtifact;
	private final String appName;
	private final String appUUID;

	/**
	 * The artifact arrives under the JSON property "artifact" and is kept as publishedArtifact.
	 */
	public PublishResult(@JsonProperty("appUUID") String aAppUUID, @JsonProperty("appName") String aAppName,
			@JsonProperty("artifact") ArtifactResult aArtifact) {
		appUUID = aAppUUID;
		appName = aAppName;
		publishedArtifact = aArtifact;
	}

	public String getAppUUID() {
		return appUUID;
	}

	/**
	 * @return returns the name of the published app
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return returns a result that included information about published artifact
	 */
	public ArtifactResult getPublishedArtifact() {
		return publishedArtifact;
	}

	@Override
	public String toString() {
		return "PublishResult [publishedArtifact=" + publishedArtifact + ", appName=" + appName + ", appUUID="
				+ appUUID + "]";
	}

	@Override
	public int hashCode() {
		return Objects.hash(appName, appUUID, publishedArtifact);
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther)
			return true;
		if (aOther == null)
			return false;
		if (getClass() != aOther.getClass())
			return false;
		PublishResult other = (PublishResult) aOther;
		// Objects.equals treats two nulls as equal, so two results with null artifacts and the
		// same name and UUID match.
		return Objects.equals(appName, other.appName) && Objects.equals(appUUID, other.appUUID)
				&& Objects.equals(publishedArtifact, other.publishedArtifact);
	}
}
