/*
 * Starts two local environments on free ports, one serving the older layout and one the newer, and
 * checks what the client's probe settles on for each: the path that layout uses, the unauthorized
 * message when the key is wrong, and the probe's failure when no layout answers under the base
 * url. Both are stopped in the finally block, so a failed assertion leaves no server listening.
 */
package com.bellarix.development.environment.automation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellarix.development.environment.standin.StandInEnvironment;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The client picks the automation path by how the environment answers its probe.
 */
class DevelopmentAutomationClientTest
{
  @Test
  void probeFindsTheLayoutOrSaysWhyNot()
    throws IOException
  {
    StandInEnvironment oldLayout = new StandInEnvironment(0, "key", true);
    StandInEnvironment newLayout = new StandInEnvironment(0, "key", false);
    try
    {
      assertEquals(DevelopmentAutomationClient.OLD_API_PATH, new DevelopmentAutomationClient(oldLayout.getUrl(), "key").verifyAutomationPath());
      assertEquals(DevelopmentAutomationClient.API_PATH, new DevelopmentAutomationClient(newLayout.getUrl(), "key").verifyAutomationPath());
      // The environment's filter answers 401 to any request whose key differs, so the constructor
      // already fails while probing.
      assertTrue(assertThrows(RuntimeException.class, () -> new DevelopmentAutomationClient(oldLayout.getUrl(), "wrong"))
                   .getMessage().contains("is unauthorized to access this endpoint"));
      // Any path outside the API context reaches the environment's own handler, which answers 404
      // to all but the root and logout, so neither layout is found under this url.
      assertTrue(assertThrows(RuntimeException.class, () -> new DevelopmentAutomationClient(newLayout.getUrl() + "elsewhere/", "key"))
                   .getMessage().startsWith("Failed to determine valid automation path."));
    }
    finally
    {
      oldLayout.stop();
      newLayout.stop();
    }
  }
}
