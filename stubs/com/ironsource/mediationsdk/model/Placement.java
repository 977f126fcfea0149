/* Stand-in for the ironSource ad SDK, which no registry here serves: only what com.test.iron calls. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
