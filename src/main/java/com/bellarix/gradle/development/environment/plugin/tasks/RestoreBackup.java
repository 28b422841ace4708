/*
 * Gradle task that sends a restore request for one backup to the environment configured in the
 * Planon extension, then waits until that environment reports healthy again. The backup id must be
 * set through the setter before the task runs, and it is a task input that Gradle tracks. Any
 * failure of the request or of the polling, and any interruption, is rethrown as a GradleException
 * so the build fails.
 */
package com.bellarix.gradle.development.environment.plugin.tasks;

import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationRuntimeException;
import com.bellarix.gradle.development.environment.plugin.extensions.ClientExtension;
import com.bellarix.gradle.development.environment.plugin.extensions.PlanonExtension;

import org.gradle.api.GradleException;
import org.gradle.api.logging.Logger;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.TaskAction;

/**
 * Gradle task to restore a backup.
 */
public class RestoreBackup extends DevelopmentEnvironmentAutomationTask {
	/**
	 * Reference to the backupId.
	 */
	private long backupId;

	@TaskAction
	public void restoreBackup() throws GradleException {
		final PlanonExtension planon = getPlanonExtension();
		final ClientExtension clientExtension = getClientExtension();
		final Logger logger = getLogger();

		try {
			logger.info("Restoring backup with id: " + this.backupId + " to environment: " + planon.getUrl());

			// The returned task result is discarded; success is judged only by the health polling
			// below.
			clientExtension
				.getBackupResource(planon)
				.restore(this.backupId);

			// A false result from pollHealth means polling ended without the environment
			// answering, which fails the task.
			if (!clientExtension.pollHealth(planon))
				throw new GradleException("Maximum amount of polling cycles reached, Cloud environment did not shut down!");

			logger.info("polling done. Environment: " + planon.getUrl() + " is back online!");
		} catch (DevelopmentEnvironmentAutomationRuntimeException | InterruptedException | DevelopmentEnvironmentAutomationException ex) {
			// Passing ex as the cause keeps the original exception in the Gradle failure output.
			throw new GradleException("Restoring of Backup Failed.", ex);
		}
	}

	/**
	 * @return the backupId.
	 */
	@Input
	public long getBackupId() {
		return this.backupId;
	}

	/**
	 * @param aBackupId
	 *            Set the backupId.
	 */
	public void setBackupId(final long aBackupId) {
		this.backupId = aBackupId;
	}
}
