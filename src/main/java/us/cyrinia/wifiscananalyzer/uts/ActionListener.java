/*
 * Single-method callback interface for running code when an action fires.
 */
package us.cyrinia.wifiscananalyzer.uts;

public interface ActionListener {
    void onAction();
}
