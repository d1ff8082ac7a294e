// Stand-in for the Getui push SDK (com.igexin.sdk.*, not on Maven Central), written from the app's
// callers; payloads come from the push queue of the backend stand-in (stubs/server).
package com.igexin.sdk.message;

/** 通知消息；本替身只投递透传消息 */
public class GTNotificationMessage {
}
