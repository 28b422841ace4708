/*
 * Holds the state of one app install task, built by Jackson through the @JsonCreator constructor
 * and exposed as an ITaskResult. Two boolean flags report activation and failure, and
 * installResults carries a list of strings. The remaining fields identify the app, its partner and
 * its version. equals, hashCode and toString cover the same eight fields, so results from separate
 * deserializations compare equal when every field matches.
 */
package com.bellarix.development.environment.automation.api.results;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class InstallResult implements ITaskResult {
	private final boolean isActivated;
	private final boolean isFailed;
	private final List<String> installResults;
	private final String name;
	private final String partnerIdentifier;
	private final String state;
	private final String uuid;
	private final String version;

	/**
	 * The two flags are primitive booleans, so unlike the other fields they cannot be null.
	 */
	@JsonCreator
	public InstallResult(@JsonProperty("uuid") String aUuid,
			@JsonProperty("partnerIdentifier") String aPartnerIdentifier, @JsonProperty("name") String aName,
			@JsonProperty("version") String aVersion, @JsonProperty("state") String aState,
			@JsonProperty("isActivated") boolean aIsActivated, @JsonProperty("isFailed") boolean aIsFailed,
			@JsonProperty("installResults") List<String> aInstallResults) {
		uuid = aUuid;
		partnerIdentifier = aPartnerIdentifier;
		name = aName;
		version = aVersion;
		state = aState;
		isActivated = aIsActivated;
		isFailed = aIsFailed;
		installResults = aInstallResults;
	}

	/**
	 * Returns the list the constructor received, not a copy.
	 */
	public List<String> getInstallResults() {
		return installResults;
	}

	/**
	 * Keeping the Is prefix in the getter names makes Jackson expose the properties as isActivated
	 * and isFailed, matching the names the constructor reads.
	 */
	public boolean getIsActivated() {
		return isActivated;
	}

	public boolean getIsFailed() {
		return isFailed;
	}

	public String getState() {
		return state;
	}

	public String getUuid() {
		return uuid;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getPartnerIdentifier() {
		return partnerIdentifier;
	}

	@Override
	public int hashCode() {
		return Objects.hash(installResults, isActivated, isFailed, name, partnerIdentifier, state, uuid, version);
	}

	@Override
	public boolean equals(Object aOther) {
		if (this == aOther)
			return true;
		if (aOther == null)
			return false;
		if (getClass() != aOther.getClass())
			return false;
		InstallResult other = (InstallResult) aOther;
		// The flags are compared with ==, and the other fields with Objects.equals, so two results
		// with null lists and equal other fields match.
		return Objects.equals(installResults, other.installResults) && isActivated == other.isActivated
				&& isFailed == other.isFailed && Objects.equals(name, other.name)
				&& Objects.equals(partnerIdentifier, other.partnerIdentifier) && Objects.equals(state, other.state)
				&& Objects.equals(uuid, other.uuid) && Objects.equals(version, other.version);
	}

	@Override
	public String toString() {
		return "InstallResult [isActivated=" + isActivated + ", isFailed=" + isFailed + ", installResults="
				+ installResults + ", name=" + name + ", partnerIdentifier=" + partnerIdentifier + ", state=" + state
				+ ", uuid=" + uuid + ", version=" + version + "]";
	}
}
