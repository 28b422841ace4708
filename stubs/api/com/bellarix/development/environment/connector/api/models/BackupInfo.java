package com.bellarix.development.environment.connector.api.models;

/**
 * Stand-in for the environment connector's backup model, which no registry serves. It is named
 * only as the element type of IBackupResource.getBackups(); nothing calls a member of it.
 */
public class BackupInfo
{
}
