package com.bellarix.development.environment.automation.api.results;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * ArtifactResult provides information about a version of an artifact.
 *
 */
public class ArtifactResult {
	/**
	 * Each version part is a boxed Integer, so a part absent from the JSON stays null rather than
	 * becoming zero.
	 */
	private final Integer bugfixVersion;
	private final Integer majorVersion;
	private final Integer minorVersion;
	private final List<Integer> planonVersions;
	private final String status;

	/**
	 * The property names here must match the JSON keys, since Jackson builds the object through
	 * this constructor.
	 */
	public ArtifactResult(@JsonProperty("majorVersion") Integer aMajorVersion,
			@JsonProperty("minorVersion") Integer aMinorVersion, @JsonProperty("bugfixVersion") Integer aBugfixVersion,
			@JsonProperty("planonVersions") List<Integer> aPlanonVersions, @JsonProperty("status") String aStatus) {
		majorVersion = aMajorVersion;
		minorVersion = aMinorVersion;
		bugfixVersion = aBugfixVersion;
		planonVersions = aPlanonVersions;
		status = aStatus;
	}

	/**
	 * @return the major version of the application
	 */
	public Integer getMajorVersion() {
		return majorVersion;
	}

	/**
	 * @return the minor version of the application
	 */
	public Integer getMinorVersion() {
		return minorVersion;
	}

	/**
	 * @return the bugfix version of the application
	 */
	public Integer getBugfixVersion() {
		return bugfixVersion;
	}

	/**
	 * @return the supported Planon versions
	 */
	public List<Integer> getPlanonVersions() {
		return planonVersions;
	}

	/**
	 * @return the status of this version
	 */
	public String getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal results give equal hashes; a null
		// field hashes as zero.
		return Objects.hash(bugfixVersion, majorVersion, minorVersion, planonVersions, status);
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther)
			return true;
		if (aOther == null)
			return false;
		// An exact class match keeps equals symmetric if a subclass is ever compared.
		if (getClass() != aOther.getClass())
			return false;
		ArtifactResult other = (ArtifactResult) aOther;
		return Objects.equals(bugfixVersion, other.bugfixVersion) && Objects.equals(majorVersion, other.majorVersion)
				&& Objects.equals(minorVersion, other.minorVersion)
				&& Objects.equals(planonVersions, other.planonVersions) && Objects.equals(status, other.status);
	}
}
