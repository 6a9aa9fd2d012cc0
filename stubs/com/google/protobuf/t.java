/*
 * Stand-in for com.google.protobuf.t, the obfuscated protobuf class bundled with the Yumi SDK: not
 * protobuf. It is present only for YumiVideoPlatform's Class.forName probe; nothing calls it.
 */
package com.google.protobuf;

public class t {
}
