/*
 * Outcome of one tick of a task: still running, succeeded, or failed.
 */
package dev.solmedex.client;

enum TaskResult { RUNNING, SUCCESS, FAILED }
