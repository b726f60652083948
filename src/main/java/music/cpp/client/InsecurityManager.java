package music.cpp.client;

import java.security.Permission;

/**
 * Security manager that permits everything: every check returns without throwing, so installing
 * it forbids nothing the program does.
 */
public class InsecurityManager extends SecurityManager {

    public InsecurityManager() {
        super();
    }

    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }
}
