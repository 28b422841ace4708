package com.bellarix.development.environment.automation.api.services;

import com.bellarix.app.platform.test.runner.api.models.junit.AppIntegrationTests;
import com.bellarix.development.environment.automation.api.exceptions.DevelopmentEnvironmentAutomationException;

import java.util.concurrent.Future;

/**
 * Contract for running integration tests against a built archive; callers get a Future so they can
 * wait on or cancel the run instead of blocking here.
 */
public interface IIntegrationService
{
  /**
   * Execute a set of integration tests against the provided build artifacts.
   *
   * @param aArchive          Containing build artifacts
   * @param aIntegrationTests Integration test cases
   * @return execution Future of the integration tests
   * @throws DevelopmentEnvironmentAutomationException when the integration tests could not be executed
   */
  public Future<Void> executeIntegrationTests(
    byte[] aArchive,
    AppIntegrationTests aIntegrationTests)
  throws DevelopmentEnvironmentAutomationException;

}
