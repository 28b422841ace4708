package com.bellarix.development.environment.automation.api.results;

/**
 * API interface for a Task Result class
 * 
 *
 */
public interface ITaskResult {
}
