/*
 * Stand-in for the Vungle SDK's AdConfig (com.vungle.warren): not the SDK; the project only creates it.
 */
package com.vungle.warren;

/**
 * Has no members in this stub; the Vungle SDK's AdConfig holds play options such as muting.
 */
public class AdConfig {
}
