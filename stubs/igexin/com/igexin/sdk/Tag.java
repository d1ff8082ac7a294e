// Stand-in for the Getui push SDK (com.igexin.sdk.*, not on Maven Central), written from the app's
// callers; payloads come from the push queue of the backend stand-in (stubs/server).
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
