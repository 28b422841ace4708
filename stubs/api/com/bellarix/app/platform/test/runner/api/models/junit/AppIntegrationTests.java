package com.bellarix.app.platform.test.runner.api.models.junit;

/**
 * Stand-in for the app platform test runner's model, which no registry serves. It is named only in
 * IIntegrationService; nothing calls a member of it.
 */
public class AppIntegrationTests
{
}
