/*
 * Stand-in for the engine's task made from a task description: a properties resource on the class
 * path that names the task (TaskID) and its server class (ServerClass). The server is made and
 * activated, then runs on a daemon thread of its own; the task is known by its id.
 */
package com.syrerio.twg.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TWGDefaultTask extends TWGTask {

    private final String id;

    public TWGDefaultTask(String resource) throws TWGTaskCreationException {
        Properties description = new Properties();
        try (InputStream in = TWGDefaultTask.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new TWGTaskCreationException("No task description " + resource);
            }
            description.load(in);
        } catch (IOException e) {
            throw new TWGTaskCreationException("Cannot read the task description " + resource, e);
        }
        id = description.getProperty("TaskID");
        String serverClass = description.getProperty("ServerClass");
        if (id == null || serverClass == null) {
            throw new TWGTaskCreationException(resource + " names no TaskID or no ServerClass");
        }
        TWGTaskServer server;
        try {
            server = (TWGTaskServer) Class.forName(serverClass).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new TWGTaskCreationException("Cannot make the task server " + serverClass, e);
        }
        if (!server.serverActivate(this)) {
            throw new TWGTaskCreationException("The task server " + serverClass + " did not activate");
        }
        if (!register(id)) {
            server.serverDeactivate();
            throw new TWGTaskCreationException("A task " + id + " exists already");
        }
        Thread thread = new Thread(server, id);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public String toString() {
        return "Task " + id;
    }
}
