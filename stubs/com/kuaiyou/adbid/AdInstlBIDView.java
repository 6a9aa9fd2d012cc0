/*
 * Stand-in for the Adview ad SDK (com.kuaiyou): not the SDK. The project only probes that this
 * class exists (Class.forName), so it has no members yet.
 */
package com.kuaiyou.adbid;

public class AdInstlBIDView {
}
