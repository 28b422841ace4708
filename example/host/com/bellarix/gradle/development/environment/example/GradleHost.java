package com.bellarix.gradle.development.environment.example;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gradle.BuildResult;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.GradleInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Does Gradle's part for the example, as no runnable Gradle can be had here: builds a project for
 * example/ with Gradle's ProjectBuilder, applies its build.gradle, runs the named tasks, each after
 * its dependencies, and ends the build. Started as: GradleHost [-Pname=value ...] taskName ...
 */
public class GradleHost
{
  /**
   * Runs the named tasks of example/build.gradle with the given project properties.
   *
   * @param aArgs -Pname=value project properties and task names, in any order
   */
  public static void main(
    String[] aArgs)
  {
    Project project = ProjectBuilder.builder().withProjectDir(new File("example")).build();
    List<String> taskNames = new ArrayList<>();
    for (String arg : aArgs)
    {
      if (arg.startsWith("-P"))
      {
        // The limit of 2 keeps any further '=' in the value: -Pa=b=c sets a to "b=c", and -Pflag
        // sets flag to an empty string.
        String[] property = arg.substring(2).split("=", 2);
        // These are set as extra properties before build.gradle is applied, so the script can read
        // them.
        project.getExtensions().getExtraProperties().set(property[0], property.length > 1 ? property[1] : "");
      }
      else
      {
        taskNames.add(arg);
      }
    }
    Throwable failure = null;
    try
    {
      project.apply(Map.of("from", "build.gradle"));
      // Every task is looked up first, as Gradle builds its task graph before it runs anything;
      // each task's dependencies go ahead of it, and each task runs once.
      Set<Task> tasks = new LinkedHashSet<>();
      for (String taskName : taskNames)
      {
        // An unknown task name throws here, before any task has run, and fails the build.
        addWithDependencies(project.getTasks().getByName(taskName), tasks);
      }
      for (Task task : tasks)
      {
        System.out.println("> Task :" + task.getName());
        for (Action<? super Task> action : task.getActions())
        {
          action.execute(task);
        }
      }
    }
    catch (RuntimeException ex)
    {
      // The failure is kept rather than rethrown, so build listeners still hear the end of the
      // build below.
      failure = ex;
    }
    ((GradleInternal) project.getGradle()).getBuildListenerBroadcaster().buildFinished(new BuildResult(project.getGradle(), failure));
    if (failure != null)
    {
      System.out.println("BUILD FAILED");
      // Each message of the cause chain gets its own line.
      for (Throwable cause = failure; cause != null; cause = cause.getCause())
      {
        System.out.println("> " + cause.getMessage());
      }
      System.exit(1);
    }
    System.out.println("BUILD SUCCESSFUL");
    System.exit(0);
  }

  /**
   * Adds the task to the tasks to run, after its dependencies, unless it is there already.
   *
   * @param aTask the task to add
   * @param aTasks the tasks to run, in order
   */
  private static void addWithDependencies(
    Task aTask,
    Set<Task> aTasks)
  {
    // A task reached through several others is added once, at its first place.
    if (aTasks.contains(aTask))
    {
      return;
    }
    for (Task dependency : aTask.getTaskDependencies().getDependencies(aTask))
    {
      addWithDependencies(dependency, aTasks);
    }
    aTasks.add(aTask);
  }
}
