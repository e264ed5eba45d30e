/*
 * Stand-in for the ad network's settings: only the placement that the screens name.
 */
package com.mivorio.dev623845.app680998;

final class AdSettings {

    private AdSettings() {
    }

    enum Placement {
        CONTENT
    }
}
