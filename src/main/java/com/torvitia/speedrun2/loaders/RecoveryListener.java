/*
 * Callback for recovery; success is false when level 1040's request fails.
 */
package com.torvitia.speedrun2.loaders;

public interface RecoveryListener {
    void recoveryCompleted(boolean success);
}
