/* Stand-in for the ironSource ad SDK, which no registry here serves: only what com.test.iron calls. */
package com.ironsource.mediationsdk.model;

/**
 * Holds no reward data, unlike the SDK's Placement.
 */
public class Placement {
}
