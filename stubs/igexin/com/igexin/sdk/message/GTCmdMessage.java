// Stand-in for the Getui push SDK (com.igexin.sdk.*, not on Maven Central), written from the app's
// callers; payloads come from the push queue of the backend stand-in (stubs/server).
package com.igexin.sdk.message;

/** 命令结果（绑定别名、设标签等）；本替身不回报命令结果 */
public class GTCmdMessage {
}
