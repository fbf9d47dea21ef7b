/*
 * Declares a Thread subclass that adds an execute method beside run.
 */
package com.velraria.adapter.task;

public class TaskThread extends Thread {
    public TaskThread() {
    }

    public void execute() {
        throw null;
    }
}
