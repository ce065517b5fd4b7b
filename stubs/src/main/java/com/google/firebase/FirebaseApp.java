// Stand-in for com.google.firebase's FirebaseApp.
package com.google.firebase;

public class FirebaseApp {
    private final String name;

    public FirebaseApp(String name) {
        this.name = name;
    }

    /**
     * Returns the name without the deleted-app check that the library's getName makes.
     */
    public String getName() {
        return name;
    }
}
