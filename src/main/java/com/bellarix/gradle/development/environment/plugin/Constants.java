package com.bellarix.gradle.development.environment.plugin;

import java.time.Duration;

/**
 * Polling limits shared by plugin tasks.
 */
public class Constants
{
  /**
   * Duration to wait between health-poll events.
   */
  public static final Duration DURATION_BETWEEN_POLL_EVENTS = Duration.ofMillis(3000);
  public static final String LOGOUT_PATH = "logout";
  /**
   * Number of poll cycles after which the Automation-client should stop polling.
   */
  public static final int MAXIMUM_POLL_CYCLES_BEFORE_ENVIRONMENT_DOWN = 40;
  public static final String HTTP_STATUS_OK = "OK";
}
